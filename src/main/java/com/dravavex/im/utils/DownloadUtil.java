/*
 * Downloads a URL into a folder under external storage through the shared OkHttp client. download
 * builds and enqueues the request, then streams the body to the file in 4 KB chunks, reporting
 * whole-percent progress. A successful transfer reports onDownloading(100) and then
 * onDownloadSuccess; a failed one deletes the partial file and reports onDownloadFailed. Callbacks
 * run on OkHttp's thread, except that a malformed URL fails at once on the caller's thread, so UI
 * work must be posted to the main thread, as UpdateManager does.
 */
package com.dravavex.im.utils;

import android.os.Environment;

import com.dravavex.im.okhttp.netrequest.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载：用应用的 OkHttpClient 在后台下载到外部存储的 saveDir 目录，回调在下载线程中执行。
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;

    public interface OnDownloadListener {
        void onDownloadSuccess();

        /** @param progress 0-100 */
        void onDownloading(int progress);

        void onDownloadFailed();
    }

    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /** 文件名取 url 的最后一段 */
    public void download(String url, String saveDir, OnDownloadListener listener) {
        download(url, saveDir, getNameFromUrl(url), listener);
    }

    public void download(String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        Request request;
        try {
            // url() throws IllegalArgumentException for a malformed URL or unknown scheme; that is
            // reported as a failure at once, before anything is enqueued.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onDownloadFailed();
            return;
        }
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = null;
                try {
                    // Non-2xx replies fail before any file is opened, so an error page is never
                    // saved.
                    if (!response.isSuccessful()) {
                        throw new IOException("download failed, code " + response.code());
                    }
                    File dir = new File(Environment.getExternalStorageDirectory(), saveDir);
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    file = new File(dir, fileName);
                    // contentLength is -1 when the length is unknown; progress below 100 is then
                    // never reported.
                    long total = response.body().contentLength();
                    InputStream is = response.body().byteStream();
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[4096];
                        long sum = 0;
                        int len;
                        int last = -1;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            if (total > 0) {
                                // Computed in long so large files do not overflow: 2048 of 8192
                                // bytes gives 25.
                                int progress = (int) (sum * 100 / total);
                                // Each percent is sent once, and 100 is held back until the stream
                                // is flushed and closed, so 100 means the file is complete.
                                if (progress != last && progress < 100) {
                                    last = progress;
                                    listener.onDownloading(progress);
                                }
                            }
                        }
                        fos.flush();
                    } finally {
                        fos.close();
                        is.close();
                    }
                    listener.onDownloading(100);
                    listener.onDownloadSuccess();
                } catch (Exception e) {
                    LogUtils.e("下载失败=" + e.toString());
                    if (file != null) {
                        file.delete();
                    }
                    listener.onDownloadFailed();
                } finally {
                    response.close();
                }
            }
        });
    }

    private static String getNameFromUrl(String url) {
        String path = url;
        // The query string is cut first, so a path ending in app.apk?v=2 gives app.apk; a URL
        // ending in a slash gives an empty name.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
