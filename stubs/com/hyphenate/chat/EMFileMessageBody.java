/**
 * Stand-in for the chat SDK's file body (no server can be had here). There is no file server: the sent file stays
 * where it is, so its remote url is its local path, and the receiver in this process reads the same file.
 */
package com.hyphenate.chat;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {

    private String localUrl;
    private String remoteUrl;
    private String fileName;

    EMFileMessageBody(File file) {
        localUrl = file.getPath();
        remoteUrl = localUrl;
        fileName = file.getName();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getFileName() {
        return fileName;
    }
}
