/*
 * Sends an HTTP method given by name, with a body that was built beforehand.
 */
package com.dravavex.im.okhttp.netrequest.request;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 其他方法的请求（如 HEAD）：请求体为 requestBody（参数 content 不用）
 */
public class OtherRequest extends OkHttpRequest {
    private final RequestBody requestBody;
    private final String method;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
        this.requestBody = requestBody;
        this.method = method;
    }

    @Override
    protected RequestBody buildRequestBody() {
        return requestBody;
    }

    @Override
    protected Request buildRequest(Request.Builder builder, RequestBody requestBody) {
        // OkHttp checks the pair: a method such as POST or PUT needs a non-null body, GET and HEAD
        // must have none, and any other mismatch makes method throw IllegalArgumentException.
        return builder.method(method, requestBody).build();
    }
}
