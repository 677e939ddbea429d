/*
 * Loads a local image file as a reduced bitmap. It decodes with subsampling, shrinks large results
 * further, then round-trips the pixels through JPEG compression.
 */
package com.dravavex.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 展示本地图片
 */

public class ShowLocalImageUtil {

    public static Bitmap getPhoto(String path)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Tells the decoder to keep every fourth pixel in each direction, so the result has about
        // a sixteenth of the full pixel count.
        options.inSampleSize = 4;

        // 获取这个图片的宽和高
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int outW = (int) (options.outWidth / 1.8);
        int outH = (int) (options.outHeight / 1.8);
        // For example, a reported 1200x900 image exceeds 1000 in width and is scaled to 666x500.
        if (options.outWidth > 1000 || options.outHeight > 1000) {
            bitmap = Bitmap.createScaledBitmap(bitmap, outW, outH, true);
        }

        //压缩图片类型
        if (bitmap != null) {
            byte[] data = Bitmap2Bytes(bitmap);
            if (data.length != 0) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } else {
                bitmap = null;
            }
        }


        return bitmap;
    }

    /**
     * bitmap类型转成Byte类型
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 75, baos);
        return baos.toByteArray();
    }


}
