package com.dravavex.im.ui.model.notice;

/**
 * One kind of notice in the notice list: its name, unread count and genre ("10" friend requests,
 * "20" groups, "30" temporary chats, "40" chat rooms, "45" station mail, "50" system).
 */
public class NoticeListEntity {
    private String name;
    /**
     * A primitive, so an unset count reads 0, the same as having no unread notices.
     */
    private int count;
    /**
     * Kept as text, so match it with equals, not numerically.
     */
    private String genre;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }
}
