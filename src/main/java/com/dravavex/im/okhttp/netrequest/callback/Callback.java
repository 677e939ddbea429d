/*
 * Receives the result of one request. RequestCall calls onBefore before enqueueing; OkHttpUtils
 * calls parseNetworkResponse on a worker thread, then posts onError or onResponse, followed by
 * onAfter, to the main thread.
 */
package com.dravavex.im.okhttp.netrequest.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求回调：onBefore 在发出前调用，其余方法都在主线程调用。
 */
public abstract class Callback<T> {

    /** 请求发出之前（调用方线程） */
    public void onBefore(Request request, int id) {
    }

    /** 请求结束之后（成功或失败都会调用） */
    public void onAfter(int id) {
    }

    /** 上传/下载进度 */
    public void inProgress(float progress, long total, int id) {
    }

    /** 在子线程中把应答解析成结果 */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
