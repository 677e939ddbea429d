/*
 * Holds what one request needs and, through generateRequest, turns it into an OkHttp Request;
 * subclasses supply only the body and the method.
 */
package com.dravavex.im.okhttp.netrequest.request;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 一次请求的内容：url、tag、参数、请求头和 id；子类给出请求体和方法
 */
public abstract class OkHttpRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected int id;

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
    }

    protected abstract RequestBody buildRequestBody();

    protected abstract Request buildRequest(Request.Builder builder, RequestBody requestBody);

    /**
     * Only wraps this object; no Request or Call exists until RequestCall.execute calls
     * generateRequest.
     */
    public RequestCall build() {
        return new RequestCall(this);
    }

    /** 生成 okhttp 的 Request（带上 url、tag 和请求头） */
    public Request generateRequest() {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // addHeader keeps earlier values for the same name rather than replacing them.
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // The body is built first and passed in, so each subclass's buildRequest only has to set
        // the method.
        return buildRequest(builder, buildRequestBody());
    }

    public int getId() {
        return id;
    }
}
