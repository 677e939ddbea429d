/*
 * Lets the user pick one of four mute durations and returns the choice to the calling screen.
 * Tapping a row sets index to a value from 1 to 4. setIs then highlights that row's indicator,
 * turns the confirm label white and registers the header click. Confirming returns RESULT_OK with
 * the int extra "index" and closes the screen. The HTTP callback overrides do nothing.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;

import okhttp3.Call;
import okhttp3.Request;

public class GroupBannedChatActivity extends BaseActivity {
    /**
     * Tappable rows, one per duration; each sets index in widgetClick.
     */
    LinearLayout ll_five_minute,ll_Semih,ll_An_hour,ll_permanent;
    /**
     * Indicators whose background marks the selected duration.
     */
    TextView tv_is_five,tv_is_Semih,tv_is_An_hour,tv_is_permanent;
    /**
     * -1 means nothing chosen; 1 to 4 are five minutes, half an hour, one hour and permanent,
     * matching the cases in setIs.
     */
    private int index = -1;
    private TextView tv;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_banned_chat;
    }

    @Override
    public void initView(View view) {
        ll_five_minute = $(R.id.ll_five_minute);
        ll_Semih = $(R.id.ll_Semih);
        ll_An_hour = $(R.id.ll_An_hour);
        ll_permanent = $(R.id.ll_permanent);
        tv_is_five = $(R.id.tv_is_five);
        tv_is_Semih = $(R.id.tv_is_Semih);
        tv_is_An_hour = $(R.id.tv_is_An_hour);
        tv_is_permanent = $(R.id.tv_is_permanent);
        ll_head_right_ui = $(R.id.ll_right_ui);
        initRightUi();
    }

    private void initRightUi() {
        // Kept in a field so setIs can recolor it; it starts in user_text_69 and turns white once
        // a duration is picked.
        tv = new TextView(this);
        tv.setText("确定");
        tv.setTextColor(getResources().getColor(R.color.user_text_69));
        tv.setTextSize(14);
        ll_head_right_ui.addView(tv);
        ll_head_right_ui.setVisibility(View.VISIBLE);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("禁言时长");
    }

    @Override
    public void setListener() {
        // The header button is not registered here; setIs registers it, so it does nothing until a
        // row is tapped.
        ll_five_minute.setOnClickListener(this);
        ll_Semih.setOnClickListener(this);
        ll_An_hour.setOnClickListener(this);
        ll_permanent.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.ll_five_minute:
                index = 1;
                setIs(index);
                break;

            case R.id.ll_Semih:
                index = 2;
                setIs(index);
                break;

            case R.id.ll_An_hour:
                index = 3;
                setIs(index);
                break;

            case R.id.ll_permanent:
                index = 4;
                setIs(index);
                break;

            case R.id.ll_right_ui:
                // Every row click sets index before setIs attaches the header listener, so this
                // guard only matters if the listener is attached some other way. Without a choice
                // the screen closes with no result.
                if(index!=-1){
                    // The caller reads the int extra "index" to learn which duration was chosen.
                    setResult(RESULT_OK, new Intent().putExtra("index", index));
                }
                finish();
                break;

            default:
                break;
        }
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

    /**
     * Exactly one indicator gets user_text_blue and the other three get the plain background; e.g.
     * i=3 highlights only tv_is_An_hour. Registering the same listener again on repeat taps has no
     * further effect. Any other value leaves the highlights unchanged, but the label still turns
     * white and the header becomes clickable.
     */
    private void setIs(int i) {
        tv.setTextColor(getResources().getColor(R.color.white));
        ll_head_right_ui.setOnClickListener(this);
        switch (i) {
            case 1://五分钟
                tv_is_five.setBackgroundResource(R.color.user_text_blue);
                tv_is_Semih.setBackgroundResource(R.color.background);
                tv_is_An_hour.setBackgroundResource(R.color.background);
                tv_is_permanent.setBackgroundResource(R.color.background);
                break;

            case 2://半小时
                tv_is_five.setBackgroundResource(R.color.background);
                tv_is_Semih.setBackgroundResource(R.color.user_text_blue);
                tv_is_An_hour.setBackgroundResource(R.color.background);
                tv_is_permanent.setBackgroundResource(R.color.background);
                break;

            case 3://一小时
                tv_is_five.setBackgroundResource(R.color.background);
                tv_is_Semih.setBackgroundResource(R.color.background);
                tv_is_An_hour.setBackgroundResource(R.color.user_text_blue);
                tv_is_permanent.setBackgroundResource(R.color.background);
                break;

            case 4://永久
                tv_is_five.setBackgroundResource(R.color.background);
                tv_is_Semih.setBackgroundResource(R.color.background);
                tv_is_An_hour.setBackgroundResource(R.color.background);
                tv_is_permanent.setBackgroundResource(R.color.user_text_blue);
                break;

            default:
                break;
        }
    }
}
