/*
 * An OkHttp interceptor that writes two debug log lines for each request under the tag it is
 * given.
 */
package com.dravavex.im.okhttp.netrequest.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 打印每个请求的方法、url，以及应答的状态码和耗时
 */
public class LoggerInterceptor implements Interceptor {
    private final String tag;

    public LoggerInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(tag, "request: " + request.method() + " " + request.url());
        // The elapsed time covers everything after this interceptor in the chain; if proceed
        // throws, only the request line is logged.
        long start = System.currentTimeMillis();
        Response response = chain.proceed(request);
        Log.d(tag, "response: " + response.code() + " " + request.url() + " (" + (System.currentTimeMillis() - start) + "ms)");
        return response;
    }
}
