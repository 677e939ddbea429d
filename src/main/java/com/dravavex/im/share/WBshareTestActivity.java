/*
 * Activity that shares a Weibo message when the tv_onclick view is tapped. doBusiness creates and
 * registers a WbShareHandler, and setListener routes the click to widgetClick. ShareWB then wraps
 * the TextObject from getTextObj in a WeiboMultiMessage and hands it to that handler. When Weibo
 * returns to this activity, onNewIntent passes the result intent to a MyWbShareCallback. The
 * network callback methods that BaseActivity requires do nothing here.
 */
package com.dravavex.im.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;

import okhttp3.Call;
import okhttp3.Request;

public class WBshareTestActivity extends BaseActivity {
    /**
     * Set up and registered in doBusiness, and ShareWB uses it, so a share must only be started
     * after doBusiness has run.
     */
    WbShareHandler shareHander;
    private TextView tv_onclick;


    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_main;

    }

    @Override
    public void initView(final View view) {
        tv_onclick = $(R.id.tv_onclick);

    }

    @Override
    public void doBusiness(final Context mContext) {
        shareHander = new WbShareHandler(this);
        shareHander.registerApp();
    }

    @Override
    public void setListener() {
        tv_onclick.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        ShareWB();
    }

    private void ShareWB() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        // The message carries only the text object; no image or other media object is attached.
        shareHander.shareMessage(weiboMessage, false);
    }

    private TextObject getTextObj() {
        TextObject textObject = new TextObject();

        return textObject;
    }

    /**
     * Receives the success, cancel or failure outcome that doResultIntent reads from the returning
     * intent.
     */
    public class MyWbShareCallback implements WbShareCallback {

        //分享成功调用
        @Override
        public void onWbShareSuccess() {
        }

        //分享取消
        @Override
        public void onWbShareCancel() {
        }

        //分享失败
        @Override
        public void onWbShareFail() {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new handler is built here only to read the result intent; the field set in doBusiness
        // is not used for this.
        WbShareHandler shareHander = new WbShareHandler(this);
        shareHander.doResultIntent(intent, new MyWbShareCallback());
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(String response, int id) {

    }

    @Override
    public void inProgress(float progress, long total, int id) {

    }

    // 请求之前的方法
    @Override
    public void onBefore(Request request, int id) {

    }

    @Override
    public void onAfter(int id) {

    }
}
