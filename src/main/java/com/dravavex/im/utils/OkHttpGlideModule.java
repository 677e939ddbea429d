package com.dravavex.im.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.module.GlideModule;
import com.dravavex.im.okhttp.netrequest.OkHttpUtils;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Glide 模块(清单中登记)：网络图片也用应用的 OkHttpClient(OkHttpUtils) 下载，与接口请求走同一个客户端。
 */
public class OkHttpGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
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
                                    throw new IOException("图片下载失败, code " + response.code());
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
        });
    }
}
