/*
 * Receives, with the request id, the error, response body, progress, start and finish events that
 * BaseStringCallback forwards.
 */
package com.dravavex.im.okhttp;

import okhttp3.Call;
import okhttp3.Request;

 // 接收BaseStringCallback转发的回调，
 // 实现者必须重写所有方法

public interface BaseStringCallbackInterface {
    void onError(Call call, Exception e, int id);
    void onResponse(String response, int id);
    void inProgress(float progress, long total, int id);
    void onBefore(Request request, int id);
    void onAfter(int id);
}
