/*
 * A Glide transformation that blurs a bitmap. It runs a horizontal box blur and then a vertical
 * one, three times over, which approximates a Gaussian blur. transform copies the pixels into an
 * int array and swaps that array with a temp buffer between passes. boxBlur does one direction at
 * a time, with clamp repeating the edge pixels and index turning line and position into an array
 * offset. The result goes into a pooled or new ARGB_8888 bitmap the size of the source.
 */
package com.dravavex.im.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 图片变换：模糊(三次盒式模糊，近似高斯模糊)。radius 为模糊半径(像素)。
 */
public class FastBlur extends BitmapTransformation {
    private final int radius;

    public FastBlur(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        int[] pixels = new int[w * h];
        toTransform.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // Each pass blurs pixels into temp horizontally, then temp back into pixels vertically, so
        // after the loop pixels holds the final image.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, radius, true);
            boxBlur(temp, pixels, w, h, radius, false);
        }
        // setPixels below fills the whole w by h area, so a bitmap taken from the pool needs no
        // clearing first.
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** 沿一个方向做滑动窗口平均，边缘取边界像素 */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        // In horizontal mode each line is a row of length w; in vertical mode each line is a
        // column of length h.
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            // The running sums start as the window centred on position 0, covering indices -r..r,
            // with negative indices clamped to the first pixel. For example, r=2 adds pixel 0
            // three times plus pixels 1 and 2.
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = src[index(line, clamp(i, len), w, horizontal)];
                // The unsigned shift reads alpha as 0..255 instead of sign-extending the top byte.
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Each channel is averaged on its own, so every result stays within 0..255 and can
                // be shifted back into place without overlapping the others.
                dst[index(line, i, w, horizontal)] = ((a / window) << 24) | ((red / window) << 16) | ((g / window) << 8) | (b / window);
                // Moves the window one step: the pixel at i-r leaves and the one at i+r+1 enters,
                // both clamped to the line ends, so each output pixel costs the same whatever r
                // is.
                int out = src[index(line, clamp(i - r, len), w, horizontal)];
                int in = src[index(line, clamp(i + r + 1, len), w, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    /**
     * Keeps an index within 0..len-1, so positions past either end read the nearest edge pixel.
     */
    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        // Maps a line and a position into the row-major array. For a column, line is the x and i
        // is the y.
        return horizontal ? line * w + i : i * w + line;
    }

    @Override
    public String getId() {
        // The radius is part of the cache id, so different radii are cached apart.
        return "FastBlur(radius=" + radius + ")";
    }
}
