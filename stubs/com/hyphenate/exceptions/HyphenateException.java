/** Stand-in for the chat SDK's checked exception (no server can be had here). */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    public HyphenateException(int errorCode, String description) {
        // The error code is dropped here, unlike the SDK's exception, which keeps it for
        // getErrorCode.
        super(description);
    }
}
