/*
 * Shows the signed-in user's profile from the application-wide user record and lets the user
 * change nickname, signature, sex and city. Nickname and signature are edited in child screens
 * started for a result. Sex and city are posted from here, and the shared record is updated only
 * when the server replies with "success" true. Province/city picker data is read from
 * SharedPreferences when cached; otherwise a version request (id 19) leads to a full-data request
 * (id 18) that caches the JSON and builds the picker. Every network reply lands in onResponse and
 * is routed by the integer id given to its request.
 */
package com.dravavex.im.ui.activity.me.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.base.ImApplication;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.model.ProvinceNameEntity;
import com.dravavex.im.ui.model.UserInfoEntity;
import com.dravavex.im.ui.model.notice.InviteMessageEntity;
import com.dravavex.im.utils.ChoiceListener.SexChoiceListener;
import com.dravavex.im.utils.ChoiceSexAndImgUtils;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.NetStatusUtil;
import com.dravavex.im.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/*
* 个人资料
* */
public class MeInfoActivity extends BaseActivity implements SexChoiceListener {
    private RelativeLayout rl_avatar_ui, rl_nickname_ui, rl_sex_ui, rl_addr_ui, rl_sign_ui, rl_me_card_ui;
    private ImageView iv_avatar;
    private TextView tv_sex, tv_nickname, tv_sign, tv_addr_city, tv_me_card_status;
    /**
     * Holds the chosen label between onSexChoice and the server reply; onResponse writes it back
     * to tv_sex on success.
     */
    private String mSex = "";//用来视图显示
    /**
     * "1" when the chosen label is "男", "0" for anything else; it is copied into the shared user
     * record only after a successful reply.
     */
    private String mSexCode = ""; //段性别返回码

    private ArrayList<ProvinceNameEntity.ProvinceBean> provinceList;        //省级
    private ArrayList<ProvinceNameEntity.ChildrenBean> cityList;            //市级
    /**
     * proName and cityItems are parallel lists: index i is a province name and cityItems.get(i)
     * holds its city names. The picker's two wheels and the selection callback depend on this
     * alignment.
     */
    private ArrayList<String> proName = new ArrayList<>();                        //省名

    private ArrayList<ArrayList<String>> cityItems = new ArrayList<>();                //市名

    private OptionsPickerView pvOptions;                                            //选择器
    /**
     * Set from the id 19 reply and written to preferences only in the id 18 success branch, so the
     * stored version always travels with the stored data.
     */
    private String cityVer;                                                         //城市数据版本, 与全部省市数据一起保存
    //请求码
    private static final int IN_MODIFY_NICKNAME = 1;     //进入修改昵称的请求码
    private static final int IN_MODIFY_SIGN = 2;         //进入修改个性签名的请求码
    private static final int SET_SEX = 1;         //设置性别
    private static final int SET_CITY = 2;         //设置城市


    @Override
    public int bindLayout() {
        return R.layout.activity_me_info;
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void initView(View view) {
        rl_avatar_ui = $(R.id.rl_avatar_ui);
        rl_nickname_ui = $(R.id.rl_nickname_ui);
        rl_sex_ui = $(R.id.rl_sex_ui);
        rl_addr_ui = $(R.id.rl_addr_ui);
        rl_sign_ui = $(R.id.rl_sign_ui);
        rl_me_card_ui = $(R.id.rl_me_card_ui);
        iv_avatar = $(R.id.iv_avatar);
        tv_sex = $(R.id.tv_sex);
        tv_nickname = $(R.id.tv_nickname);
        tv_sign = $(R.id.tv_sign);
        tv_addr_city = $(R.id.tv_addr_city);
        tv_me_card_status = $(R.id.tv_me_card_status);
    }

    @Override
    public void setListener() {
        rl_avatar_ui.setOnClickListener(this);
        rl_nickname_ui.setOnClickListener(this);
        rl_sex_ui.setOnClickListener(this);
        rl_addr_ui.setOnClickListener(this);
        rl_sign_ui.setOnClickListener(this);
        rl_me_card_ui.setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("个人信息");
        //本地存有省市信息
        if (!TextUtils.isEmpty(SharePreferenceUtil.getAllCity())) {
            initCityData(SharePreferenceUtil.getAllCity());
        } else {
            Map<String, String> version = new HashMap<>();
            // The reply arrives in onResponse with id 19.
            BaseRequest.get("http://api.imapp.example/sys/area/ver.json", 19, version, new BaseStringCallback(this));
        }

        // Only logs the reason of each stored invite message; it has no effect on the screen.
        List<InviteMessageEntity> noticeList = DBUtils.loadAllInviteMessage();
        for (int i = 0; i < noticeList.size(); i++) {
            LogUtils.e("-----------存进去了--"+ noticeList.get(i).getReason());
        }

    }


    @Override
    public void widgetClick(View v) {
        // One Bundle serves every branch; only the nickname and signature branches fill it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.rl_nickname_ui:
                //修改昵称
                bundle.putString("nickname", tv_nickname.getText().toString());
                startActivityForResult(ModifyNickNameActivity.class, bundle, IN_MODIFY_NICKNAME);

                break;
            case R.id.rl_avatar_ui:
                //头像查看
                startActivity(MyheadActivity.class);
                break;
            case R.id.rl_sex_ui:
                ChoiceSexAndImgUtils.sexChoice(this, this);

                break;
            case R.id.rl_addr_ui:
                // pvOptions stays null until city data has been parsed, so a tap before then does
                // nothing.
                if (pvOptions != null) {
                    pvOptions.show();
                }
                break;
            case R.id.rl_sign_ui:
                //个性签名
                bundle.putString("sign", tv_sign.getText().toString());
                startActivityForResult(ModifySignActivity.class, bundle, IN_MODIFY_SIGN);

                break;
            case R.id.rl_me_card_ui:
                //去我的二维码
                startActivity(MeCardActivity.class);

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
        // Only sex-update failures are logged; errors for every other id are ignored.
        switch (id) {

            case SET_SEX:
                LogUtils.i("修改性别 错误=" + e.toString());
                break;
            default:
                break;
        }

    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("用户信息修改  id=" + id + "---=" + response);
        try {
            JSONObject jsonObject;
            switch (id) {
                case SET_SEX:
                    //修改性别
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        tv_sex.setText(mSex);
                        // On failure tv_sex keeps the label set in onSexChoice until setUserInfo
                        // runs again in onResume.
                        ImApplication.getInstance().userInfo.getData().setSex(mSexCode);

                    } else {
                        showToast("修改失败");
                    }

                    break;
                case SET_CITY:
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        // Stores the displayed "province city" text as the areaId. The picker
                        // callback set the same text before uploading it.
                        ImApplication.getInstance().userInfo.getData().setAreaId(tv_addr_city.getText().toString());
                    } else {
                        showToast("修改失败");
                    }
                    break;

                case 19:
                    //城市数据版本
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        // A reply whose version matches the stored one fetches nothing further.
                        if (!jsonObject.getString("data").equals(SharePreferenceUtil.getCityVer())) {
                            cityVer = jsonObject.getString("data");
                            //本地存储的城市版本不一样或者无版本
                            Map<String, String> city = new HashMap<>();
                            BaseRequest.get("http://api.imapp.example/sys/area/all.json", 18, city, new BaseStringCallback(this));
                        }
                    }
                    break;
                case 18:
                    //全部省市数据
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        // The raw response is saved as is, so the next doBusiness can parse it
                        // with initCityData and skip the network.
                        SharePreferenceUtil.setAllCity(response);
                        SharePreferenceUtil.setCityVer(cityVer);
                        initCityData(response);
                    }
                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so values the child screens wrote into the shared record appear
        // here. An exception, such as a null sex field, is swallowed and leaves the views as they
        // were.
        try {
            setUserInfo();
        } catch (Exception e) {

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; leaving a child screen with back keeps the current text.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IN_MODIFY_NICKNAME:
                    tv_nickname.setText(data.getStringExtra("nickname"));
                    break;
                case IN_MODIFY_SIGN:
                    tv_sign.setText(data.getStringExtra("sign"));
                    break;
            }
        }
    }

    /**
     * 性别选择的回调
     */
    @Override
    public void onSexChoice(String sex) {
        // Without a network the method returns before mSex or mSexCode change.
        if (!NetStatusUtil.getStatus()) {
            showToast("无网络连接,请检查网络");
            return;
        }
        // Example: "男" gives "1" and "女" gives "0"; any other label also maps to "0".
        if (sex.equals("男")) {
            mSexCode = "1";
        } else {
            mSexCode = "0";
        }
        mSex = sex;
        upSex();
        // The label is shown before the reply arrives.
        tv_sex.setText(sex);
    }


    /**
     * 上传性别
     */
    private void upSex() {
        Map<String, String> map = new HashMap<>();
        map.put("sex", mSexCode);
        BaseRequest.post("http://api.imapp.example/im/user/set/sex.json", SET_SEX, map, null, new BaseStringCallback(this));
    }

    /**
     * 设置城市
     */
    private void upCity(String city) {
        Map<String, String> map = new HashMap<>();
        map.put("areaId", city);
        BaseRequest.post("http://api.imapp.example/im/user/set/area.json", SET_CITY, map, null, new BaseStringCallback(this));
    }

    /**
     * 设置用户信息
     */
    private void setUserInfo() {
        UserInfoEntity.DataBean user = ImApplication.getInstance().userInfo.getData();
        tv_nickname.setText(user.getNickname());
        // "1" shows 男, "0" shows 女, and any other code shows 保密.
        if (user.getSex().equals("1")) {
            tv_sex.setText("男");
        } else if (user.getSex().equals("0")) {
            tv_sex.setText("女");
        } else {
            tv_sex.setText("保密");
        }
        tv_sign.setText(user.getSignature());
        // An openable value other than 0 or 1 leaves the previous text unchanged.
        if (user.getOpenable() == 1) {
            tv_me_card_status.setText("公开");

        } else if (user.getOpenable() == 0) {
            tv_me_card_status.setText("保密");
        }
        tv_addr_city.setText(user.getAreaId());

        // The avatar path is appended to the asset host. The current drawable serves as the
        // placeholder to avoid a blank frame, and default_head is shown if loading fails.
        Glide.with(this).load("http://assets.imapp.example/zxupl" + user.getAvatar())
                .placeholder(iv_avatar.getDrawable())
                .error(R.mipmap.default_head)
                .into(iv_avatar);
    }

    /**
     * Parses the province JSON and flattens it into proName and cityItems, then builds a two-level
     * linked picker whose selection is shown and uploaded.
     */
    private void initCityData(String addrData) {
        Gson gson = new Gson();
        ProvinceNameEntity entity = gson.fromJson(addrData, ProvinceNameEntity.class);
        // An unsuccessful or empty payload leaves pvOptions null, so the address row stays inert.
        if (entity.isSuccess() && entity.getData() != null && entity.getData().size() > 0) {
            provinceList = (ArrayList<ProvinceNameEntity.ProvinceBean>) entity.getData();
            for (int i = 0; i < provinceList.size(); i++) {
                String name = provinceList.get(i).getName();
                cityList = (ArrayList<ProvinceNameEntity.ChildrenBean>) provinceList.get(i).getChildren();
                //添加
                proName.add(name);
                ArrayList<String> c = new ArrayList<>();
                for (int j = 0; j < cityList.size(); j++) {
                    String cName = cityList.get(j).getName();
                    c.add(cName);
                }
                cityItems.add(c);
            }
            //设置点击事件

            pvOptions = new OptionsPickerView(this);
            // The true flag links the wheels, so the second wheel lists the cities of the selected
            // province.
            pvOptions.setPicker(proName, cityItems, true);
            pvOptions.setLabels("", "");
            pvOptions.setCyclic(false, false, false);
            // The picker opens on the first province and its first city.
            pvOptions.setSelectOptions(0, 0, 0);
            pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3) {
                    //返回的分别是三个级别的选中位置
                    String provinceName = proName.get(options1);
                    String city = "";
                    // Example: for a province with 3 cities and options2 = 5, the size check is
                    // true and the first city is used.
                    if (cityItems.get(options1).size() < options2) {
                        city = cityItems.get(options1).get(0);
                    } else {
                        city = cityItems.get(options1).get(options2);
                    }
                    // The same "province city" string is both shown and sent as areaId.
                    tv_addr_city.setText(provinceName + " " + city);
                    upCity(provinceName + " " + city);
                }
            });
        }
    }
}
