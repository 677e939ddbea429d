/**
 * Stand-in wiring for the app's image hosts: Glide fetches network images (avatars, QR codes, ...) through the
 * current OkHttpUtils client, so they reach the backend stand-in the same way the app's requests do. The hosts in
 * the code are placeholders that resolve nowhere; the app's code is not changed for this.
 */
package com.dravavex.im.backend;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.dravavex.im.okhttp.netrequest.OkHttpUtils;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

final class BackendImages implements ModelLoaderFactory<GlideUrl, InputStream> {

    private BackendImages() {
    }

    static void install(Context context) {
        Glide.get(context).register(GlideUrl.class, InputStream.class, new BackendImages());
    }

    @Override
    public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
        return new StreamModelLoader<GlideUrl>() {
            @Override
            public DataFetcher<InputStream> getResourceFetcher(final GlideUrl url, int width, int height) {
                return new DataFetcher<InputStream>() {
                    private Response response;

                    @Override
                    public InputStream loadData(Priority priority) throws Exception {
                        response = OkHttpUtils.getInstance().getOkHttpClient()
                                .newCall(new Request.Builder().url(url.toStringUrl()).build()).execute();
                        if (!response.isSuccessful()) {
                            throw new IOException("image " + url + ": " + response.code());
                        }
                        return response.body().byteStream();
                    }

                    @Override
                    public void cleanup() {
                        if (response != null) {
                            response.close();
                        }
                    }

                    @Override
                    public String getId() {
                        return url.getCacheKey();
                    }

                    @Override
                    public void cancel() {
                    }
                };
            }
        };
    }

    @Override
    public void teardown() {
    }
}
