/*
 * Pairs an OkHttpRequest with the OkHttp Call made from it, and starts that call.
 */
package com.dravavex.im.okhttp.netrequest.request;

import com.dravavex.im.okhttp.netrequest.OkHttpUtils;
import com.dravavex.im.okhttp.netrequest.callback.Callback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * build() 的结果：execute 发出请求，结果交给 Callback
 */
public class RequestCall {
    private final OkHttpRequest okHttpRequest;
    private Call call;

    public RequestCall(OkHttpRequest okHttpRequest) {
        this.okHttpRequest = okHttpRequest;
    }

    public void execute(Callback callback) {
        // Order matters: the Call is created and stored before OkHttpUtils.execute reads it
        // through getCall, and onBefore runs on the calling thread before enqueueing.
        Request request = okHttpRequest.generateRequest();
        call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        callback.onBefore(request, okHttpRequest.getId());
        OkHttpUtils.getInstance().execute(this, callback);
    }

    public Call getCall() {
        // Null until execute runs; each execute replaces it with a new Call.
        return call;
    }

    public OkHttpRequest getOkHttpRequest() {
        return okHttpRequest;
    }
}
