/*
 * Shows a web page in a WebView under a title passed in the launch bundle. initParms reads "title"
 * and "noticeUrl", and doBusiness sets the header text and then picks the page by title. The HTTP
 * callbacks only log, and this screen sends no request of its own.
 */
package com.dravavex.im.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.utils.LogUtils;

import okhttp3.Call;
import okhttp3.Request;

//webview 主页面
public class WebViewActivity extends BaseActivity {

    WebView webview;

    String title;
    String noticeUrl;

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("web界面请求  失败 id="+id+"------"+e.toString());   }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("web界面请求  成功 id="+id+"------"+response); }

    @Override
    public void inProgress(float progress, long total, int id) {

    }

    @Override
    public void onBefore(Request request, int id) {

    }

    @Override
    public void onAfter(int id) {

    }

    @Override
    public void initParms(Bundle parms) {
        // Callers must pass a bundle with "title", because getAboutMe calls equals on it.
        if (parms != null) {
            title = parms.getString("title");
            noticeUrl = parms.getString("noticeUrl");

        }

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView(View view) {
        webview = $(R.id.webview);

    }

    @Override
    public void doBusiness(Context mContext) {

        tv_head_title.setText(title);
        getAboutMe();

    }

    @Override
    public void setListener() {

    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * Three fixed titles map to fixed pages. "系统通知" and any other title load noticeUrl, so callers
     * using those titles must also supply "noticeUrl".
     */
    private void getAboutMe() {
        if (title.equals("关于我们")) {
            webview.loadUrl("http://assets.chatapp.example/zxapi/cms/html/aboutus.html");
        } else if (title.equals("说明与帮助")) {
            webview.loadUrl("http://assets.chatapp.example/zxapi/cms/html/helptext.html");
        } else if (title.equals("系统通知")) {
            webview.loadUrl(noticeUrl);
        } else if (title.equals("软件协议说明")) {
            webview.loadUrl("http://assets.chatapp.example/zxapi/cms/html/license.html");
        }else {
            webview.loadUrl(noticeUrl);
        }

    }


}
