/*
 * Immutable pairing of a group's tab icon with its emoji list. The list passed in is stored as the
 * same object, so later changes to it show through getEmojiconList.
 */
package com.dravavex.im.easeui.domain;

import java.util.List;

/**
 * 一组表情，对应表情面板里的一页(底部一个图标)。
 */
public class EaseEmojiconGroupEntity {
    private final int icon;
    private final List<EaseEmojicon> emojiconList;

    public EaseEmojiconGroupEntity(int icon, List<EaseEmojicon> emojiconList) {
        this.icon = icon;
        this.emojiconList = emojiconList;
    }

    public int getIcon() {
        return icon;
    }

    public List<EaseEmojicon> getEmojiconList() {
        return emojiconList;
    }
}
