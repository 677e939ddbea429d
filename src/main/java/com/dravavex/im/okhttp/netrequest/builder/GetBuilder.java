/*
 * Turns the accumulated params into URL query parameters, then creates a GetRequest from the
 * rewritten url.
 */
package com.dravavex.im.okhttp.netrequest.builder;

import com.dravavex.im.okhttp.netrequest.request.GetRequest;
import com.dravavex.im.okhttp.netrequest.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;

/**
 * GET 请求：参数拼接到 url 的查询串中
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> implements HasParamsable {

    @Override
    public RequestCall build() {
        if (params != null && !params.isEmpty()) {
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addQueryParameter percent-encodes key and value, so a url ending in /p with a=1
                // and b=x y becomes /p?a=1&b=x%20y, in map iteration order.
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            url = builder.build().toString();
        }
        return new GetRequest(url, tag, params, headers, id).build();
    }
}
