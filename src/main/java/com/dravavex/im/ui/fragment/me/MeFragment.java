package com.dravavex.im.ui.fragment.me;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dravavex.im.MainActivity;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseFragment;
import com.dravavex.im.base.ImApplication;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.share.WXShareUtil;
import com.dravavex.im.ui.activity.me.MemberBindingActivity;
import com.dravavex.im.ui.activity.me.MyCollectionActivity;
import com.dravavex.im.ui.activity.me.QRcodeActivity;
import com.dravavex.im.ui.activity.me.SetingActivity;
import com.dravavex.im.ui.activity.me.userinfo.MeInfoActivity;
import com.dravavex.im.ui.model.UserInfoEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.widget.CustomPopupWindow;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 我的页面
 */
public class MeFragment extends BaseFragment {

    private TextView tv_head_title, tv_my_nick_name;

    private RelativeLayout rl_qrcode, rl_my_colle, rl_seting, rl_avatar, rl_memberbinding,
            rl_invitation_wx, rl_vip_platform, rl_shop_platform;
    private LinearLayout ll_back_ui, ll_me_main;
    private ImageView iv_avatar;

    /**
     * Runs when this page is swiped into view; mView is null until the layout is inflated, so an
     * early call skips the text refresh.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mView != null) {

            setUserText();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Local text comes first from cached user info, so the page shows something before the
        // network reply.
        setUserText();
        MainActivity mainActivity = ((MainActivity) getActivity());

        // Fetches fresh user info only while the main pager is on item 3. On any other tab,
        // resuming just redraws from the cache.
        if (mainActivity.getMainViewPager().getCurrentItem() == 3) {

            getUserInfo();
        }
    }

    @Override
    protected int bindLayoutID() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initViews() {
        rl_seting = (RelativeLayout) mView.findViewById(R.id.rl_seting);
        rl_qrcode = (RelativeLayout) mView.findViewById(R.id.rl_qrcode);
        rl_my_colle = (RelativeLayout) mView.findViewById(R.id.rl_my_colle);
        rl_avatar = (RelativeLayout) mView.findViewById(R.id.rl_avatar);
        rl_memberbinding = (RelativeLayout) mView.findViewById(R.id.rl_memberbinding);
        ll_back_ui = (LinearLayout) mView.findViewById(R.id.ll_back_ui);
        ll_me_main = (LinearLayout) mView.findViewById(R.id.ll_me_main);
        tv_head_title = (TextView) mView.findViewById(R.id.tv_head_title);
        tv_my_nick_name = (TextView) mView.findViewById(R.id.tv_my_nick_name);
        iv_avatar = (ImageView) mView.findViewById(R.id.iv_avatar);
        rl_invitation_wx = (RelativeLayout) mView.findViewById(R.id.rl_invitation_wx);

        rl_vip_platform = (RelativeLayout) mView.findViewById(R.id.rl_vip_platform);
        rl_shop_platform = (RelativeLayout) mView.findViewById(R.id.rl_shop_platform);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.rl_seting:
                startActivity(SetingActivity.class);
                break;
            case R.id.rl_avatar:
                startActivity(MeInfoActivity.class);
                break;
            case R.id.rl_qrcode:
                startActivity(QRcodeActivity.class);
                break;

            case R.id.rl_my_colle:
                startActivity(MyCollectionActivity.class);
                break;
            case R.id.rl_memberbinding:
                startActivity(MemberBindingActivity.class);
                break;
            case R.id.rl_invitation_wx:

                // Menu id 0 shares an invite link to a WeChat friend; any other id does nothing.
                CustomPopupWindow.getInstance().showPopupWindow(getActivity(), ll_me_main, true, new CustomPopupWindow.OnMenuClickListener() {

                    @Override
                    public void onMenuClick(int id) {

                        switch (id) {
                            case 0:
                                // The app logo is decoded here as the thumbnail for the share
                                // card.
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo);
                                WXShareUtil.WxUrlShare("http://www.imapp.example", ImApplication.getInstance().getApplicationContext().getString(R.string.app_name), "惠众通享邀您一起分享", bitmap, WXShareUtil.WECHAT_FRIEND);
                                break;
                            default:
                                break;
                        }

                    }
                });
                break;

            case R.id.rl_vip_platform://公众创益
                openApp("com.lodei.mrgzcy", "请先安装公众创益app");
                break;
            case R.id.rl_shop_platform://明日众购
                openApp("com.mingrzg.bbcmrzg", "请先安装明日众购app");
                break;
        }
    }

    @Override
    public void doBusiness(Context mContext) {

        ll_back_ui.setVisibility(View.GONE);
        tv_head_title.setText("我");


    }

    @Override
    protected void setListener() {
        rl_qrcode.setOnClickListener(this);
        rl_my_colle.setOnClickListener(this);
        rl_avatar.setOnClickListener(this);
        rl_seting.setOnClickListener(this);
        rl_memberbinding.setOnClickListener(this);
        rl_invitation_wx.setOnClickListener(this);
        rl_vip_platform.setOnClickListener(this);
        rl_shop_platform.setOnClickListener(this);
    }

    @Override
    public void onBefore(Request request, int id) {

    }

    @Override
    public void onAfter(int id) {

    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // A failed user-info request is only logged; the page keeps the cached values.
        LogUtils.e("请求错误=" + e.toString());

    }

    @Override
    public void onResponse(String response, int id) {

        switch (id) {
            // Matches the request id 3 passed in getUserInfo.
            case 3:
                LogUtils.e("获取用户数据接口=" + response);
                try {
                    UserInfoEntity userInfoEntity = new Gson().fromJson(response, UserInfoEntity.class);
                    // Cache and database are updated only on a successful reply, so a failed or
                    // unparsable response leaves the previous user in place.
                    if (userInfoEntity.isSuccess()) {
                        ImApplication.getInstance().setUserInfo(userInfoEntity);
                        DBUtils.insertUser(userInfoEntity.getData());
                    }
                } catch (Exception e) {
                    LogUtils.i("gson解析错误=" + e.toString());
                }


                break;
        }

    }

    @Override
    public void inProgress(float progress, long total, int id) {

    }

    private void getUserInfo() {
        BaseRequest.get("https://api.imapp.example/im/user/info.json", 3, new HashMap<String, String>(), new BaseStringCallback(this));
    }

    /**
     * Any exception, such as no user info loaded yet, is swallowed and leaves the views unchanged.
     */
    private void setUserText() {
        try {
            UserInfoEntity.DataBean user = ImApplication.getInstance().userInfo.getData();
            tv_my_nick_name.setText(user.getNickname());
            // The server gives a relative avatar path that is appended to the asset host. The
            // current drawable is the placeholder, so a reload does not flash blank, and a failed
            // load shows the default head.
            Glide.with(getActivity())
                    .load("http://assets.imapp.example/zxupl" + user.getAvatar())
                    .placeholder(iv_avatar.getDrawable())
                    .error(R.mipmap.default_head)
                    .into(iv_avatar);
        } catch (Exception e) {

        }
    }

    /**
     * Opens another installed app by package name through its launcher activity, or shows msg when
     * it cannot be started.
     */
    private void openApp(String appPackage, String msg) {
        PackageInfo packageinfo = null;
        try {
            packageinfo = getActivity().getPackageManager().getPackageInfo(appPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            showToast(msg);
        }
        // A missing package leaves packageinfo null, which is treated here as not installed.
        if (packageinfo == null) {
            showToast(msg);
        } else {
            // Restricts a MAIN/LAUNCHER query to the target package to find its entry activity.
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            resolveIntent.setPackage(packageinfo.packageName);

            List<ResolveInfo> resolveinfoList = getActivity().getPackageManager()
                    .queryIntentActivities(resolveIntent, 0);

            // Only the first launcher match is used. An empty list means the package is installed
            // but has no launchable activity.
            ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
            if (resolveinfo != null) {
                String packageName = resolveinfo.activityInfo.packageName;
                String className = resolveinfo.activityInfo.name;
                // An explicit component starts that exact activity rather than going through a
                // chooser.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packageName, className);

                intent.setComponent(cn);

                startActivity(intent);
            } else {
                showToast(msg);
            }
        }
    }
}
