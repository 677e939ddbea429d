/*
 * Offers an app update when a given version string is newer than the installed one, then downloads
 * and installs it. checkUpdateInfo shows a confirm dialog only for a strictly higher version. Its
 * positive button calls downloadApk, which shows a progress dialog and hands the transfer to
 * DownloadUtil. Each download callback arrives off the main thread and is posted through mHandler,
 * which updates or dismisses the dialog and, on success, opens the installer on the saved file.
 */
package com.dravavex.im.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravavex.im.R;

import java.io.File;

/**
 * 版本更新：服务器版本比当前版本新时提示更新，确认后下载安装包(地址见 SharePreferenceUtil.getApppath)并打开安装。
 */
public class UpdateManager {
    private static UpdateManager instance;
    /**
     * Bound to the main looper so callbacks from the download thread can touch dialogs and toasts.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void checkUpdateInfo(final Context context, final String newVersion) {
        String current;
        try {
            current = VersionUtil.getVersionName(context);
        } catch (Exception e) {
            // If the installed version cannot be read, no prompt is shown.
            return;
        }
        // Equal or older versions return silently; server 1.10 against installed 1.9 compares 10
        // with 9 and prompts.
        if (TextUtils.isEmpty(newVersion) || compareVersion(newVersion, current) <= 0) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("最新版本 " + newVersion + "，当前版本 " + current + "，是否立即更新？")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(context);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void downloadApk(final Context context) {
        // The address is read from preferences when the button is tapped, not when the prompt
        // appeared.
        final String url = SharePreferenceUtil.getApppath();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "下载地址无效", Toast.LENGTH_SHORT).show();
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("正在下载");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        final String saveDir = context.getString(R.string.app_name);
        // A fixed name means each update overwrites the previous package in the same folder.
        final String fileName = "update.apk";
        DownloadUtil.get().download(url, saveDir, fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // Rebuilds the path DownloadUtil wrote to: the external storage root, then
                        // saveDir, then fileName.
                        installApk(context, new File(new File(Environment.getExternalStorageDirectory(), saveDir), fileName));
                    }
                });
            }

            @Override
            public void onDownloading(final int progress) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(progress);
                    }
                });
            }

            @Override
            public void onDownloadFailed() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void installApk(Context context, File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e("安装失败=" + e.toString());
            // The package stays on disk, and its path is shown so it can be installed by hand.
            Toast.makeText(context, "安装失败，安装包在" + apk.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
    }

    /** 按"."分段逐段比较数字，例 1.10 > 1.9；非数字段按字符串比较 */
    private static int compareVersion(String v1, String v2) {
        String[] a = v1.trim().split("\\.");
        // A null current version splits to nothing and counts as all zeros, so any version with a
        // nonzero segment wins.
        String[] b = v2 == null ? new String[0] : v2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing segments count as 0, so 1.2 equals 1.2.0 and 1.2.1 beats 1.2.
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int c;
            try {
                long lx = Long.parseLong(x);
                long ly = Long.parseLong(y);
                c = lx < ly ? -1 : (lx == ly ? 0 : 1);
            } catch (NumberFormatException e) {
                // A non-numeric segment falls back to string order: 2b against 2a gives a positive
                // result, so 1.2b beats 1.2a.
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
