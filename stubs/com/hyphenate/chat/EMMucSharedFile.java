/** Stand-in for the chat SDK's group shared file (no server can be had here). */
package com.hyphenate.chat;

public class EMMucSharedFile {

    private final String fileId;
    private final String fileName;
    private final String fileOwner;
    private final long fileSize;
    private final long fileUpdateTime;

    public EMMucSharedFile(String fileId, String fileName, String fileOwner, long fileSize, long fileUpdateTime) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.fileOwner = fileOwner;
        this.fileSize = fileSize;
        this.fileUpdateTime = fileUpdateTime;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileOwner() {
        return fileOwner;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getFileUpdateTime() {
        return fileUpdateTime;
    }
}
