/*
 * Adapts the StringCallback of OkHttpUtils to a BaseStringCallbackInterface, forwarding each of
 * the five callbacks with its request id to the wrapped object. It keeps no state beyond that
 * target.
 */
package com.dravavex.im.okhttp;

import com.dravavex.im.okhttp.netrequest.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

/**
 *
 * 对OKHTTP底层的处理
 * 将OkhttpUtils的Callback中的回调方法转发到接口BaseStringCallbackInterface.java中
 * 实现该接口时必须重写所有方法
 *
 * */

public class BaseStringCallback extends StringCallback {
  
    /**
     * Set once in the constructor; if it is null, every callback throws a NullPointerException.
     */
    private BaseStringCallbackInterface mBaseStringCallbackInterface;
    
    public BaseStringCallback(BaseStringCallbackInterface baseStringCallbackInterface) {
        mBaseStringCallbackInterface = baseStringCallbackInterface;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        mBaseStringCallbackInterface.onError(call, e, id);
    }

    @Override
    public void onResponse(String response, int id) {
        mBaseStringCallbackInterface.onResponse(response, id);
    }

    @Override
    public void inProgress(float progress, long total, int id) {
        mBaseStringCallbackInterface.inProgress(progress, total, id);
    }

    @Override
    public void onBefore(Request request, int id) {
        // The superclass hook runs before forwarding, so its work happens ahead of the interface's
        // onBefore and onAfter.
        super.onBefore(request, id);
        mBaseStringCallbackInterface.onBefore(request, id);
    }

    @Override
    public void onAfter(int id) {
        super.onAfter(id);
        mBaseStringCallbackInterface.onAfter(id);
    }
}
