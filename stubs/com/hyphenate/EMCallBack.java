/** Stand-in for the chat SDK's operation callback (no server can be had here): told on the calling thread. */
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
