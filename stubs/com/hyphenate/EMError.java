/** Stand-in for the chat SDK's error codes (no server can be had here): the codes its in-memory client reports. */
package com.hyphenate;

public class EMError {
    public static final int INVALID_USER_NAME_OR_PASSWORD = 2;
    public static final int USER_NOT_LOGIN = 3;
    public static final int INVALID_ID = 4;
    public static final int ATTRIBUTE_NOT_FOUND = 5;
    public static final int USER_BLOCKED = 6;
    public static final int USER_MUTED = 7;
    public static final int CALL_BUSY = 8;
    public static final int NO_ACTIVE_CALL = 9;
}
