package com.dravavex.im.ui.model;

/**
 * One rank color choice: its background image, its code "0".."9" and whether it is picked.
 */
public class RankColorEntity {
    private int img;
    /**
     * This is one of "0".."9", the same codes as GroupOrgEntity's color. Compare them with equals.
     */
    private String id;
    /**
     * The constructor sets the picked state, and setShow changes it when the pick moves.
     */
    private boolean show;

    public RankColorEntity(int img, String id, boolean show) {
        this.img = img;
        this.id = id;
        this.show = show;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
