/*
 * Downloads an image over HTTP with the app's shared OkHttp client and decodes it into a Bitmap.
 * The call blocks the calling thread until the body has been read, and it returns null on any
 * failure.
 */
package com.dravavex.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravavex.im.okhttp.netrequest.OkHttpUtils;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络图片读取(如图形验证码)。须在后台线程调用。
 */
public class ZipBitmapUtil {

    /**
     * 同步下载并解码图片；带上与其它请求相同的会话 Cookie，使验证码与本次会话对应。失败返回 null。
     */
    public static Bitmap getInternetPicture(String url) {
        Request request = new Request.Builder().url(url)
                .addHeader("Cookie", "SESSION=" + SharePreferenceUtil.getToken()).build();
        Response response = null;
        try {
            response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
            // A status outside 2xx returns null without reading the body.
            if (!response.isSuccessful()) {
                return null;
            }
            // decodeStream can also return null when the body is not an image it can decode.
            return BitmapFactory.decodeStream(response.body().byteStream());
        } catch (Exception e) {
            LogUtils.e("图片下载失败=" + e.toString());
            return null;
        } finally {
            // The response is closed on every path, including after a successful decode, so the
            // connection is released.
            if (response != null) {
                response.close();
            }
        }
    }
}
