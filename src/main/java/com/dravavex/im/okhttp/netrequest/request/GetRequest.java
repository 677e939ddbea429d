/*
 * Issues a GET with no body; the query parameters are already part of the url.
 */
package com.dravavex.im.okhttp.netrequest.request;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * GET 请求（参数已由 GetBuilder 拼到 url 上）
 */
public class GetRequest extends OkHttpRequest {

    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
    }

    @Override
    protected RequestBody buildRequestBody() {
        // OkHttp rejects a GET that carries a body, so none is built, and params play no part
        // here.
        return null;
    }

    @Override
    protected Request buildRequest(Request.Builder builder, RequestBody requestBody) {
        return builder.get().build();
    }
}
