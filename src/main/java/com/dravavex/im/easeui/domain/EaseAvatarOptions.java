package com.dravavex.im.easeui.domain;

/**
 * 头像显示设置，由 EaseUI.setAvatarOptions 设置。
 * avatarShape: 0 默认(方形)，1 圆形，2 圆角矩形。
 */
public class EaseAvatarOptions {
    /**
     * Defaults to 0, the square shape, until set.
     */
    private int avatarShape;

    public int getAvatarShape() {
        return avatarShape;
    }

    public void setAvatarShape(int avatarShape) {
        this.avatarShape = avatarShape;
    }
}
