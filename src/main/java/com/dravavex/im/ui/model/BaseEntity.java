package com.dravavex.im.ui.model;

import java.io.Serializable;

/**
 * Common part of every server response: success flag and message.
 */
public class BaseEntity implements Serializable {
    /**
     * This is false unless something sets it, so a response without the flag reads as a failure.
     */
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
