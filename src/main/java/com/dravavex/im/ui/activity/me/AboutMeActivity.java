/*
 * Shows the installed version, opens web pages from three rows, and asks the server for the latest
 * release as soon as doBusiness runs. The request goes out with id 99 through BaseRequest and
 * comes back through BaseStringCallback to onResponse. That method stores a download path and
 * hands the reported version to UpdateManager. The other network callbacks are left empty.
 */
package com.dravavex.im.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.dravavex.im.utils.UpdateManager;
import com.dravavex.im.utils.VersionUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class AboutMeActivity extends BaseActivity {

    RelativeLayout explainAndHelp;
    RelativeLayout aboutMe;
    TextView nowVersion;
    TextView tv_xuke;
    /**
     * Latest version reported by the server; it is set only when the check answer says success.
     */
    String newVersion;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_about_me;
    }

    @Override
    public void initView(View view) {
        explainAndHelp =  $(R.id.explain_and_help);
        aboutMe = $(R.id.about_me);
        nowVersion = $(R.id.now_version);
        tv_xuke = $(R.id.tv_xuke);
        // Reading the version name can throw; the exception is only printed, so the label then
        // keeps its layout text.
        try {
            nowVersion.setText("版本 "+ VersionUtil.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doBusiness(Context mContext) {
        tv_head_title.setText("关于我们");
        // The check needs no user action and runs on every doBusiness call.
        versionChecking();
    }

    @Override
    public void setListener() {
        explainAndHelp.setOnClickListener(this);
        aboutMe.setOnClickListener(this);
        tv_xuke.setOnClickListener(this);
    }



    @Override
    public void widgetClick(View v) {
        // All three rows open the same WebViewActivity and differ only in the value stored under
        // the key "title", so a new page needs one more case with its own title.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.explain_and_help: //说明与帮助
                bundle.putString("title","说明与帮助");
                startActivity(WebViewActivity.class,bundle);
                break;
            case R.id.about_me: //关于我们
                bundle.putString("title","关于我们");
                startActivity(WebViewActivity.class,bundle);
                break;
            case R.id.tv_xuke:
                bundle.putString("title","软件协议说明");
                startActivity(WebViewActivity.class,bundle);
                break;

        }
    }

    @Override
    public void onBefore(Request request, int id) {

    }

    @Override
    public void onAfter(int id) {

    }

    @Override
    public void inProgress(float progress, long total, int id) {

    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(String response, int id) {
        // Only id 99, the id versionChecking sends, is handled.
        switch (id) {
            case 99: {
                try {
                    JSONObject obj = new JSONObject(response);
                    // On success the data object must hold both "versions" and "file"; otherwise
                    // getString throws, and the empty catch drops the answer without storing a
                    // path, checking for updates or logging.
                    if (obj.getBoolean("success")) {
                        JSONObject data = obj.getJSONObject("data");
                        newVersion = data.getString("versions");
                        String appUrl = data.getString("file");
                        // The "file" value is appended to a fixed base address, and the result is
                        // saved before checkUpdateInfo runs, so the path is already stored during
                        // the update check.
                        SharePreferenceUtil.setApppath("https://assets.imapp.example/zxupl" + appUrl);
                        UpdateManager.getInstance().checkUpdateInfo(this, newVersion);
                    }
                    LogUtils.e("获取版本信息="+response);
                } catch (Exception e) {

                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 检测新版本
     */
    private void versionChecking() {
        Map<String, String> paras = new HashMap<>();
        BaseRequest.get("https://api.imapp.example/im/apk/latest.json", 99, paras, new BaseStringCallback(AboutMeActivity.this));
    }


}
