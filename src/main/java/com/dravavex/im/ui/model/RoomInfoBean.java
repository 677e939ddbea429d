package com.dravavex.im.ui.model;

/**
 * A chat room in a list. openable 1 public, 0 private; membership "10" owner, "20" admin,
 * "00" not a member; status of the user's application "20" waiting, "30" passed, "40" refused.
 */
public class RoomInfoBean {
    private String id;
    private String name;
    /**
     * openable is an int code, unlike the text codes below.
     */
    private int openable;
    /**
     * These must stay String: "00" and "10" keep their leading digits only as text. Compare them
     * with equals.
     */
    private String membership;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOpenable() {
        return openable;
    }

    public void setOpenable(int openable) {
        this.openable = openable;
    }

    public String getMembership() {
        return membership;
    }

    public void setMembership(String membership) {
        this.membership = membership;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
