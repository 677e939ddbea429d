/*
 * Base for fluent request builders. The type parameter T is the concrete builder, so each setter
 * returns the subclass and chained calls keep access to its extra methods; build turns the
 * collected values into a RequestCall.
 */
package com.dravavex.im.okhttp.netrequest.builder;

import com.dravavex.im.okhttp.netrequest.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求构建器的基类：url、tag、请求头、参数和请求 id
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected int id;

    @SuppressWarnings("unchecked")
    public T id(int id) {
        this.id = id;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addHeader(String key, String val) {
        if (this.headers == null) {
            // The headers map is created lazily as a LinkedHashMap, so headers are sent in the
            // order added, and a repeated key keeps only its last value.
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T params(Map<String, String> params) {
        // Stores the caller's map as it is, replacing any params added earlier; later addParams
        // calls then write into that same map.
        this.params = params;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addParams(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return (T) this;
    }

    public abstract RequestCall build();
}
