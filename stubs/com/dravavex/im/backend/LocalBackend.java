/**
 * Stand-in wiring for the app's server: starts the backend stand-in once per process and hands the
 * app's own HTTP client, rebuilt with one interceptor that sends every request to the stand-in on
 * 127.0.0.1 (same path and query), to OkHttpUtils, and has Glide load images through that client. The hosts in
 * the code are placeholders that resolve nowhere; the app's code is not changed for this.
 */
package com.dravavex.im.backend;

import com.dravavex.im.base.ImApplication;
import com.dravavex.im.okhttp.netrequest.OkHttpUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

public final class LocalBackend {

    private static BackendServer server;

    private LocalBackend() {
    }

    /**
     * Starts the stand-in (first call only) and points the current OkHttpUtils client at it. Call it
     * again after the application is created anew, since ImApplication installs a fresh client.
     */
    public static synchronized BackendServer start() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        final int port = server.port();
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        HttpUrl url = chain.request().url().newBuilder()
                                .scheme("http").host("127.0.0.1").port(port).build();
                        return chain.proceed(chain.request().newBuilder().url(url).build());
                    }
                })
                .build());
        BackendImages.install(ImApplication.getInstance());
        return server;
    }
}
