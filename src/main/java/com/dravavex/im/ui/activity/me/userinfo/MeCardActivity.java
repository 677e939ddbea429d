/*
 * Profile card screen that shows the cached user profile and lets the user edit it. Real name,
 * company and position are edited in separate screens started for a result, and the returned text
 * goes straight into the cached profile and the labels. Age comes from a 0–100 picker and the
 * card's openness from a switch. Each of these two posts its value, and the cached profile changes
 * only on a successful reply. The fields Age and mCard carry the chosen value from the request to
 * the reply handler, so a newer choice made before the reply arrives is the value that gets
 * stored.
 */
package com.dravavex.im.ui.activity.me.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.base.ImApplication;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.model.UserInfoEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.widget.UISwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MeCardActivity extends BaseActivity {
    /**
     * SET_AGE and SET_MCARD are the request ids matched in onResponse. The IN_ values are the
     * request codes of the edit screens, matched in onActivityResult.
     */
    private static final int IN_EDIT_REAL_NAME = 1;
    private static final int IN_EDIT_ME_TEL = 2;
    private static final int IN_MODIFY_COMPANY = 3;
    private static final int IN_MODIFY_POSITION = 4;
    private static final int SET_AGE = 5;
    private static final int SET_MCARD = 6;
    private RelativeLayout rl_real_name_ui;
    private RelativeLayout rl_me_age_ui;
    private RelativeLayout rl_me_inc_ui;
    private RelativeLayout rl_me_pos_ui;
    private TextView tv_me_age;
    private TextView tv_me_inc;
    private TextView tv_me_pos;
    private TextView tv_real_name;
    private TextView tv_nickname;
    UISwitchButton sb_is_open;
    private ImageView iv_avatar;
    /**
     * Holds the latest picker choice. upAge sends it, and case SET_AGE copies it into the cached
     * profile.
     */
    private String Age = "";
    /**
     * 1 means open and 0 means closed. Case SET_MCARD stores whatever this holds when the reply
     * arrives.
     */
    private int mCard;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_me_card;
    }

    /**
     * Built once in initAgeData; widgetClick checks for null, so a tap that comes before it is
     * built does nothing.
     */
    private OptionsPickerView pvOptions;

    @Override
    public void initView(View view) {
        rl_real_name_ui = $(R.id.rl_real_name_ui);
        rl_me_age_ui = $(R.id.rl_me_age_ui);
        rl_me_inc_ui = $(R.id.rl_me_inc_ui);
        rl_me_pos_ui = $(R.id.rl_me_pos_ui);
        sb_is_open = $(R.id.sb_is_open);
        tv_real_name = $(R.id.tv_real_name);
        tv_nickname = $(R.id.tv_nickname);
        tv_me_inc = $(R.id.tv_me_inc);
        tv_me_pos = $(R.id.tv_me_pos);
        tv_me_age = $(R.id.tv_me_age);

        iv_avatar = $(R.id.iv_avatar);

    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("我的名片");
        initAgeData();
        setUserInfo();
    }

    @Override
    public void setListener() {
        rl_real_name_ui.setOnClickListener(this);
        rl_me_age_ui.setOnClickListener(this);
        rl_me_inc_ui.setOnClickListener(this);
        rl_me_pos_ui.setOnClickListener(this);
        sb_is_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // mCard is set before isCard runs, because isCard sends it and case SET_MCARD
                // reads it again when the reply arrives.
                if (isChecked) {
                    LogUtils.i("打开");
                    mCard = 1;
                    isCard();
                } else {
                    LogUtils.i("关闭");
                    mCard = 0;
                    isCard();
                }
            }

        });
    }

    @Override
    public void widgetClick(View v) {
        // A fresh bundle per click carries the label's current text into the edit screen.
        Bundle bundle = new Bundle();
        switch (v.getId()) {

            case R.id.rl_real_name_ui:
                bundle.putString("realname", tv_real_name.getText().toString());
                // The request code and the "realname" extra key must match case IN_EDIT_REAL_NAME
                // in onActivityResult. The same applies to company and position.
                startActivityForResult(ModifyRealNameActivity.class, bundle, IN_EDIT_REAL_NAME);
                break;
            case R.id.rl_me_age_ui:
                if (pvOptions != null) {
                    // The picker opens on its own current position, index 0 at first as set in
                    // initAgeData, not on the profile's stored age.
                    pvOptions.show();
                }
                break;
            case R.id.rl_me_inc_ui:
                bundle.putString("company", tv_me_inc.getText().toString());
                startActivityForResult(ModifyCompanyActivity.class, bundle, IN_MODIFY_COMPANY);
                break;
            case R.id.rl_me_pos_ui:
                bundle.putString("position", tv_me_pos.getText().toString());
                startActivityForResult(ModifyPositionActivity.class, bundle, IN_MODIFY_POSITION);
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public void onResponse(String response, int id) {
        switch (id) {
            case SET_AGE:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws JSONException when "success" is missing or cannot be read
                    // as a boolean; that exception is only printed, so no toast appears.
                    if (jsonObject.getBoolean("success")) {

                        // The label was already set when the picker closed. Only a success copies
                        // Age into the cached profile, so on failure the label shows the picked
                        // age while the cache keeps the old one.
                        tv_me_age.setText(Age);
                        ImApplication.getInstance().userInfo.getData().setAge(Age);

                    } else {
                        showToast("修改失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case SET_MCARD:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        // Stores mCard as it stands when the reply comes in. On failure the switch
                        // keeps its new position while the cache keeps the old value.
                        ImApplication.getInstance().userInfo.getData().setOpenable(mCard);
                    } else {
                        showToast("修改失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned value is written to the cached profile and label; no request is sent from
        // here.
        if (resultCode == RESULT_OK) {
            UserInfoEntity.DataBean user = ImApplication.getInstance().userInfo.getData();
            switch (requestCode) {
                case IN_EDIT_REAL_NAME:
                    user.setName(data.getStringExtra("realname"));
                    tv_real_name.setText(data.getStringExtra("realname"));
                    break;
                case IN_MODIFY_COMPANY:
                    user.setInc(data.getStringExtra("company"));
                    tv_me_inc.setText(data.getStringExtra("company"));
                    break;
                case IN_MODIFY_POSITION:
                    user.setPosition(data.getStringExtra("position"));
                    tv_me_pos.setText(data.getStringExtra("position"));
                    break;
            }
        }

    }

    private void setUserInfo() {
        // The cached profile must already be loaded, because getData() is dereferenced without a
        // check.
        UserInfoEntity.DataBean user = ImApplication.getInstance().userInfo.getData();
        tv_nickname.setText(user.getNickname());
        tv_me_age.setText(user.getAge());
        tv_me_inc.setText(user.getInc());
        tv_me_pos.setText(user.getPosition());
        tv_real_name.setText(user.getName());
        // Only openable 1 checks the switch. The block below sets it again for 1 and 0, so any
        // other value leaves it unchecked as set here.
        sb_is_open.setChecked(user.getOpenable() == 1);
        // The stored avatar path is appended to a fixed base address. The current drawable serves
        // as the placeholder, and default_head is shown if loading fails.
        Glide.with(this).load("http://assets.chatapp.example/zxupl" + user.getAvatar())
                .placeholder(iv_avatar.getDrawable()).error(R.mipmap.default_head).into(iv_avatar);
        if (user.getOpenable() == 1) {
            sb_is_open.setChecked(true);
        } else if (user.getOpenable() == 0) {
            sb_is_open.setChecked(false);
        }
    }

    private void upAge() {
        Map<String, String> parms = new HashMap<>();
        // Sends the picked string, a decimal from "0" to "100", and the reply comes to onResponse
        // under SET_AGE.
        parms.put("age", Age);
        BaseRequest.post("http://api.chatapp.example/im/user/set/age.json", SET_AGE, parms, null, new BaseStringCallback(this));
    }

    private void isCard() {
        Map parms = new HashMap<>();
        // mCard is sent as "1" or "0", matching the values the switch listener sets.
        parms.put("openable", mCard + "");
        BaseRequest.post("http://api.chatapp.example/im/user/set/openable.json", SET_MCARD, parms, null, new BaseStringCallback(this));
    }

    private void initAgeData() {
        //选项选择器
        ArrayList<String> list = new ArrayList<>();
        // 101 entries, indices 0 to 100, so the picked index equals the age: index 25 gives "25".
        for (int i = 0; i < 101; i++) {
            list.add(String.valueOf(i));
        }
        pvOptions = new OptionsPickerView(this);
        pvOptions.setPicker(list);
        //设置选择的单位
        pvOptions.setLabels("");
        // No wheel wraps around, so scrolling stops at 0 and at 100.
        pvOptions.setCyclic(false, false, false);
        //设置默认选中的项目

        pvOptions.setSelectOptions(0, 0, 0);
        //监听确定选择按钮
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                //返回的分别是三个级别的选中位置
                Age = list.get(options1);
                tv_me_age.setText(Age);
                upAge();
            }
        });
    }
}
