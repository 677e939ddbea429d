/*
 * Hosts a single ChatFragment that gets the activity's intent extras as its arguments, and passes
 * the back key to that fragment. It also offers two share helpers that open the system chooser:
 * one for plain text, and one for a bitmap that is first saved to the media store.
 */
package com.dravavex.im.ui.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.ui.activity.chat.fragment.ChatFragment;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 聊天界面：放一个 ChatFragment，启动参数原样交给它(userId、chatType、isTemporary、msgIndex)。
 * 还提供消息的"分享-更多"：用系统分享发出文字或图片。
 */
public class ChatActivity extends BaseActivity {

    private ChatFragment chatFragment;

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_chat;
    }

    @Override
    public void initView(View view) {
        chatFragment = new ChatFragment();
        // The extras are handed over unchanged, so the fragment reads the launch parameters
        // itself.
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    @Override
    public void setListener() {
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity does not close here; whether back leaves the screen
        // is up to the fragment.
        chatFragment.onBackPressed();
    }

    /** 用系统分享发出文字 */
    public void sharText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, "分享到"));
    }

    /** 把图片存进相册后用系统分享发出 */
    public void sharImg(Bitmap bitmap) {
        // insertImage adds the bitmap to the device's image collection under the title share and
        // returns its content URI as a string, or null on failure; the saved image stays there
        // after sharing.
        String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "share", null);
        if (url == null) {
            showToast("分享失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The receiving app gets the image through EXTRA_STREAM as the content URI that
        // insertImage returned.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
        startActivity(Intent.createChooser(intent, "分享到"));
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

    @Override
    public void onBefore(Request request, int id) {
    }

    @Override
    public void onAfter(int id) {
    }
}
