/*
 * Loads images into ImageViews with Glide, and shows a fallback image while loading and when
 * loading fails.
 */
package com.dravavex.im.utils.ui;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dravavex.im.R;

public class ImageViewInitDataUtil {
    /**
     * 显示服务器头像
     *
     * @param context
     * @param url
     * @param imageView
     */
    public static void setImg(Context context, String url, ImageView imageView) {
        // The url is a server path that is appended to a fixed upload base address, and
        // default_head covers both loading and failure.
        Glide.with(context).load("http://assets.chatapp.example/upload" + url).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(imageView);

    }

    /**
     * 显示本地图片
     */
    public static void setResourcesImg(Context context, int resId, ImageView imageView) {
        // The resource serves as its own placeholder and error image.
        Glide.with(context).load(resId).placeholder(resId).error(resId).into(imageView);
    }

    /**
     * Loads the url exactly as given, with errImg shown while loading and on failure.
     */
    public static void setImg(Context context, String url, ImageView imageView, int errImg) {
        Glide.with(context).load(url).placeholder(errImg).error(errImg).into(imageView);
    }
}
