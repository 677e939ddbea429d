/*
 * Holds one conversation's target id, message id, message text, time and genre for the server.
 * toString turns these five fields into JSON through Gson, so the field names are the JSON keys.
 */
package com.dravavex.im.ui.model;

import com.google.gson.Gson;

/**
 * One conversation sent to the server's conversation list; toString gives its JSON object.
 */
public class AddConversationEntity {
    /**
     * chatAt is a long, so Gson writes it as a number, and it is 0 when never set.
     */
    private long chatAt;
    private String destId;
    private String msgId;
    private String genre;       //10 好友, 20 群, 30 临时会话
    private String msgContent;

    public long getChatAt() {
        return chatAt;
    }

    public void setChatAt(long chatAt) {
        this.chatAt = chatAt;
    }

    public String getDestId() {
        return destId;
    }

    public void setDestId(String destId) {
        this.destId = destId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    @Override
    public String toString() {
        // A new Gson is built on each call. Renaming a field changes its key in the output, and
        // Gson's default settings leave out String fields that are null.
        return new Gson().toJson(this);
    }
}
