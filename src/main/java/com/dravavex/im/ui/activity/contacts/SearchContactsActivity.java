/*
 * Filters a contact list handed in by the caller without any network use, since onResponse and
 * onError only log. The Bundle's "data" list is kept as oldData. Each Enter press rebuilds mDatas
 * from the entries whose nickname contains the trimmed keyword, then either shows them in a new
 * SidebarAdapter or shows the no-data text. Tapping a result opens UserInfoActivity for that
 * member's id, and the cancel text closes the screen.
 */
package com.dravavex.im.ui.activity.contacts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.widget.sidebar.adapter.SidebarAdapter;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class SearchContactsActivity extends BaseActivity {

    private LinearLayout ll_search_ui;
    private TextView tv_qx;
    private EditText ed_search;
    private TextView tv_no_data_text;
    private ListView lv_search;
    /**
     * Full list from the caller, read but never changed here.
     */
    private List<GroupMemberBean> oldData;
    /**
     * Results of the latest search, rebuilt as a new list on every search so the click listener
     * reads the current one.
     */
    private List<GroupMemberBean> mDatas;
    private SidebarAdapter mAdapter;


    @Override
    public void initParms(Bundle parms) {
        LogUtils.e("数据传递");
        if (parms != null) {
            // Unchecked cast, so the caller must put a serializable List of GroupMemberBean under
            // "data".
            oldData = (List<GroupMemberBean>) parms.getSerializable("data");
            LogUtils.e(oldData.size() + "数据传递");
        }

    }

    @Override
    public int bindLayout() {
        return R.layout.search_act_ui;
    }

    @Override
    public void initView(View view) {
        ll_search_ui = $(R.id.ll_search_ui);
        tv_qx = $(R.id.tv_qx);
        ed_search = $(R.id.ed_search);
        tv_no_data_text = $(R.id.tv_no_data_text);
        lv_search = $(R.id.lv_search);
    }

    @Override
    public void doBusiness(Context mContext) {
        ll_search_ui.setVisibility(View.VISIBLE);
    }

    @Override
    public void setListener() {
        tv_qx.setOnClickListener(this);

        ed_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers, so one press runs one search.
                // Returning true consumes Enter, while other keys return false and reach the
                // EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String keyStr = ed_search.getText().toString().trim();
                    // Blank or all-space input only shows a toast, and the previous results stay
                    // on screen.
                    if (TextUtils.isEmpty(keyStr)) {
                        showToast("请输入关键字");
                        return true;
                    }else{
                        mDatas = new ArrayList<>();
                       // Without a passed list, the views stay as they were, though Enter is still
                       // consumed.
                       if (oldData != null){
                           for (int i = 0; i < oldData.size();i++){
                               // Case-sensitive substring test on the nickname: the keyword "an"
                               // matches "Dan" but not "AN".
                               if (oldData.get(i).getNickname().contains(keyStr)){
                                   mDatas.add(oldData.get(i));
                               }
                           }

                           if (mDatas != null & mDatas.size()>0){
                               lv_search.setVisibility(View.VISIBLE);
                               tv_no_data_text.setVisibility(View.GONE);
                               mAdapter = new SidebarAdapter(SearchContactsActivity.this, mDatas);
                               mAdapter.setShowTitle(false);
                               lv_search.setAdapter(mAdapter);
                               lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                   @Override
                                   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                       Bundle bundle = new Bundle();
                                       // Position indexes mDatas, the same list handed to the
                                       // adapter above.
                                       bundle.putString("userId", mDatas.get(position).getId());
                                       startActivity(UserInfoActivity.class,bundle);
                                   }
                               });

                           }else{
                               lv_search.setVisibility(View.GONE);
                               tv_no_data_text.setVisibility(View.VISIBLE);
                           }
                       }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qx:
                // Keyboard is hidden before the screen closes.
                hideInput();
                finish();
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("首页搜索界面   错误=" + e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("首页搜索界面=" + response);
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
