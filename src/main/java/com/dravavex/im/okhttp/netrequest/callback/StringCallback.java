/*
 * Reads the whole response body into one String; the body can be consumed only once.
 */
package com.dravavex.im.okhttp.netrequest.callback;

import java.io.IOException;

import okhttp3.Response;

/**
 * 把应答体作为字符串交给 onResponse
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        return response.body().string();
    }
}
