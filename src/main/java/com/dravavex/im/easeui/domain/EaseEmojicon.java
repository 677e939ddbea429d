/*
 * Value holder for one emoji. Icon, text code and type are fixed in the constructor. Big icon,
 * name and identity code are filled in later by setters, as the big-expression group data does.
 */
package com.dravavex.im.easeui.domain;

/**
 * 一个表情。NORMAL 为文字表情(输入框里插入 emojiText，由 EaseSmileUtils 显示成图片)，
 * BIG_EXPRESSION 为大表情(以 identityCode 作为消息扩展 em_expression_id 发送，显示 bigIcon)。
 */
public class EaseEmojicon {

    public enum Type {
        NORMAL,
        BIG_EXPRESSION
    }

    private final int icon;
    private final String emojiText;
    private final Type type;
    /**
     * Stays 0, meaning no big image, unless setBigIcon is called.
     */
    private int bigIcon;
    private String name;
    /**
     * Null until setIdentityCode is called, so an emoji built only through the constructor has no
     * code.
     */
    private String identityCode;

    public EaseEmojicon(int icon, String emojiText, Type type) {
        this.icon = icon;
        this.emojiText = emojiText;
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    /** 大表情图片资源 id，0 表示没有 */
    public int getBigIcon() {
        return bigIcon;
    }

    public void setBigIcon(int bigIcon) {
        this.bigIcon = bigIcon;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }
}
