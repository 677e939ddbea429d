/*
 * Lets the user pick one group member to make an administrator. doBusiness fetches the group's
 * members as request id 1; onResponse keeps only members whose membership is "30", gives each a
 * sort letter from the pinyin of its nickname, sorts them, fills the list and only then wires the
 * scroll, click and side-bar listeners. Choosing a member, from the list or from the nickname
 * search overlay, posts request id 2. On success the admin role is also set through the Hyphenate
 * client on a background thread, and the activity finishes with RESULT_OK. arrayData is shared by
 * the list, the search, the floating letter header and the side-bar lookups.
 */
package com.dravavex.im.ui.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.model.GroupAttornEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.widget.sidebar.PinyinComparator;
import com.dravavex.im.widget.sidebar.View.SideBar;
import com.dravavex.im.widget.sidebar.adapter.SidebarAdapter;
import com.dravavex.im.widget.sidebar.bean.CharacterParser;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 设置管理员
 */
public class ChoiceGroupMemberActivity extends BaseActivity implements SideBar.OnTouchingLetterChangedListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Read from the "groupId" extra and used by both requests and by the Hyphenate call; it stays
     * null if the bundle has no such key.
     */
    String   groupId;

    private       ListView    sortListView;
    private       SidebarAdapter adapter;
    private SideBar sideBar;
    private TextView dialog;
    private CharacterParser characterParser;

    private PinyinComparator pinyinComparator;
    /**
     * Filtered and sorted members. List position p maps to index p - 1 here, because the search
     * frame is header row 0. Null until the id 1 response arrives.
     */
    List<GroupMemberBean> arrayData;

    private TextView title;
    private LinearLayout titleLayout;
    /**
     * Starts at -1, so the first scroll callback past the header always rewrites the floating
     * title text.
     */
    private int lastFirstVisibleItem = -1;
    /**
     * Id of the member last chosen. It is kept in a field because the id 2 response passes it to
     * the background Hyphenate call.
     */
    private             String   groupUserId;

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            groupId = parms.getString("groupId");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_mobile_contact;
    }

    @Override
    public void initView(View view) {

        sortListView = $(R.id.blacklist);
        sideBar = $(R.id.sidrbar);
        dialog = $(R.id.dialog);

        titleLayout = $(R.id.title_layout);
        title = $(R.id.title_layout_catalog);

        // The search frame becomes list position 0, so onItemClick, onScroll and
        // onTouchingLetterChanged each shift positions by one to skip it.
        View header = LayoutInflater.from(this).inflate(R.layout.search_frame_ui, null);
        sortListView.addHeaderView(header);

        registerForContextMenu(sortListView);

        ll_search_ui = $(R.id.ll_search_ui);
        tv_no_data_text = $(R.id.tv_no_data_text);
        tv_qx = $(R.id.tv_qx);
        lv_search = $(R.id.lv_search);
        ed_search = $(R.id.ed_search);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("设置管理员");
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        sideBar.setTextView(dialog);

        // The adapter and all list listeners are set only when the member response arrives.
        getGroupMember();
    }

    @Override
    public void setListener() {
        tv_qx.setOnClickListener(this);
        ll_search_ui.setOnClickListener(this);
        ed_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Only the key-down half of Enter runs the search, so one press searches once.
                // Enter is consumed whether or not a keyword was typed; other keys return false
                // and pass through.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN){
                    final String keyStr = ed_search.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyStr)) {
                        //按昵称搜索成员
                        mSearchDatas = new ArrayList<>();

                        // Case-sensitive substring match on nickname over the filtered members;
                        // sort letters and pinyin play no part here.
                        for (int i = 0; i < arrayData.size(); i++) {
                            if (arrayData.get(i).getNickname().contains(keyStr)) {
                                mSearchDatas.add(arrayData.get(i));
                            }
                        }
                        if (mSearchDatas != null && mSearchDatas.size() > 0) {
                            lv_search.setVisibility(View.VISIBLE);
                            tv_no_data_text.setVisibility(View.GONE);

                            // A new adapter with section titles turned off is built for each
                            // search, since results are not grouped by letter.
                            mSearchAdapter = new SidebarAdapter(ChoiceGroupMemberActivity.this, mSearchDatas);
                            mSearchAdapter.setShowTitle(false);
                            lv_search.setAdapter(mSearchAdapter);
                            lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    hideInput();
                                    ll_search_ui.setVisibility(View.GONE);
                                    // The result list has no header row, so position indexes
                                    // mSearchDatas directly.
                                    groupUserId = mSearchDatas.get(position).getId();
                                    addGroupAdmin(groupUserId);
                                }
                            });
                        } else {
                            lv_search.setVisibility(View.GONE);
                            tv_no_data_text.setVisibility(View.VISIBLE);
                        }

                        flag = true;
                    } else {
                        showToast("请输入关键字");
                        flag = true;
                    }
                }
                return flag;
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qx:
                hideInput();
                ll_search_ui.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    List<GroupMemberBean> mSearchDatas;
    private SidebarAdapter mSearchAdapter;
    LinearLayout ll_search_ui;
    private TextView tv_no_data_text;
    TextView tv_qx;
    ListView lv_search;
    private EditText ed_search;

    @Override
    public void onError(Call call, Exception e,int id) {
        // Failures of either request are only logged, with no toast. After a failed id 1 call, no
        // adapter or list listeners are installed.
        LogUtils.e("群成员  错误 id=" + id + "---" + e.toString());
    }

    @Override
    public void onResponse(String response,int id) {
        LogUtils.e("群成员 id=" + id + "---" + response);
        try {
            switch (id) {
                case 1:
                    // Any exception from parsing, filtering or sorting below is caught at the end
                    // of this method and only logged.
                    GroupAttornEntity attornEntity = new Gson().fromJson(response, GroupAttornEntity.class);
                    if (attornEntity.isSuccess()) {
                        if (null != attornEntity.getData()) {
                            arrayData = attornEntity.getData().getContent();
                            // Drops each member whose membership is not "30". The i-- after remove
                            // makes the loop recheck the element that shifted into slot i.
                            // Example: memberships [30, 10, 20, 30] remove index 1, recheck index
                            // 1 (now 20) and remove it, leaving the two "30" entries.
                            for(int i=0;i<arrayData.size();i++){
                                if(!arrayData.get(i).getMembership().equals("30")){
                                    arrayData.remove(i);
                                    i--;
                                }
                            }
                            //根据a-z进行排序源数据
                            filledData(arrayData);

                            Collections.sort(arrayData, pinyinComparator);
                            //为ListView填充数据
                            adapter = new SidebarAdapter(this, arrayData);
                            sortListView.setAdapter(adapter);
                        } else {
                            // A successful reply with no data still installs an empty adapter, so
                            // the listeners below are set up as well.
                            arrayData = new ArrayList<GroupMemberBean>();
                            //为ListView填充数据
                            adapter = new SidebarAdapter(this, arrayData);
                            sortListView.setAdapter(adapter);
                        }

                        //滚动监听器
                        sortListView.setOnScrollListener(this);
                        //设置ListView的Item点击事件
                        sortListView.setOnItemClickListener(this);
                        //设置右侧触摸监听
                        sideBar.setOnTouchingLetterChangedListener(this);
                    }
                    break;

                case 2:
                    JSONObject obj = new JSONObject(response);
                    // getBoolean throws if "success" is absent, and the outer catch then only logs
                    // it.
                    if (obj.getBoolean("success")) {
                            // The Hyphenate call blocks on the network, so it runs on a new
                            // thread. The toast, result and finish happen at once without waiting
                            // for it, and its failure is only printed.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        EMClient.getInstance().groupManager().addGroupAdmin(groupId, groupUserId);
                                    } catch (HyphenateException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            showToast("设置成功");
                            setResult(RESULT_OK, new Intent());
                            finish();
                    } else {
                        showToast(obj.getString("message"));
                    }
                    break;

            }

        } catch (Exception e) {
            LogUtils.e("解析错误" + e.toString());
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
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem在设计中指的是我们看到的item的前一个
        if (firstVisibleItem == 0) {
            // Position 0 is the search header, so no floating letter title is shown while it is at
            // the top.
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);

            // The top row at list position firstVisibleItem is data index firstVisibleItem - 1.
            // section is that member's letter, and nextSection is the letter of the row below it.
            int section = getSectionForPosition(firstVisibleItem - 1);
            int nextSection = getSectionForPosition(firstVisibleItem);// next section important for pushing the header
            int nextSecPosition = getPositionForSection(+nextSection);
            if (firstVisibleItem != lastFirstVisibleItem) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                        .getLayoutParams();
                params.topMargin = 0;
                titleLayout.setLayoutParams(params);
                title.setText(arrayData.get(getPositionForSection(section))
                        .getSortLetters());

            }
            // nextSecPosition equals firstVisibleItem when the second visible row is the first
            // member of its letter, meaning a new group starts right under the top row.
            if (nextSecPosition == firstVisibleItem) {
                View childView = view.getChildAt(0);
                if (childView != null) {
                    int titleHeight = titleLayout.getHeight();
                    int bottom = childView.getBottom();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                            .getLayoutParams();
                    if (bottom < titleHeight) {
                        // Negative margin slides the title up with the top row. Example:
                        // titleHeight 40 and bottom 25 give topMargin -15, so the title's lower
                        // edge meets that row's bottom.
                        float pushedDistance = bottom - titleHeight;
                        params.topMargin = (int) pushedDistance;
                        titleLayout.setLayoutParams(params);
                    } else {
                        if (params.topMargin != 0) {
                            params.topMargin = 0;
                            titleLayout.setLayoutParams(params);
                        }
                    }
                }
            }
            lastFirstVisibleItem = firstVisibleItem - 1;

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the search header opens the overlay with an empty query and the result list
        // hidden.
        if (position == 0) {
            //显示搜索框
            lv_search.setVisibility(View.GONE);
            ed_search.setText("");
            ll_search_ui.setVisibility(View.VISIBLE);

        } else {
            // Subtract one for the header row to index arrayData.
            groupUserId = arrayData.get(position - 1).getId();
            addGroupAdmin(groupUserId);
        }


    }

    @Override
    public void onTouchingLetterChanged(String s) {
        //该字母首次出现的位置
        int position = adapter.getPositionForSection(s.charAt(0));
        // -1 means no member has that letter. Otherwise +1 skips the header row when jumping the
        // list.
        if (position != -1) {
            sortListView.setSelection(position + 1);

        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the search overlay and leaves the activity only when the overlay is
        // already hidden.
        if (ll_search_ui.getVisibility() == View.VISIBLE) {
            ll_search_ui.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 为数据填充排序用的首字母
     */
    private void filledData(List<GroupMemberBean> list) {


        for (int i = 0; i < list.size(); i++) {

            LogUtils.e("汉字转换成拼音=" + list.get(i).getNickname());

            String pinyin = characterParser.getSelling(list.get(i).getNickname());

            LogUtils.e("拼音=" + pinyin);
            // Only the first pinyin character decides the group. A letter becomes the upper-case
            // group letter, for example pinyin "zhang" gives "Z"; a digit or symbol gives "#". Any
            // exception here reaches onResponse's catch.
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                arrayData.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                arrayData.get(i).setSortLetters("#");
            }
        }

    }


    //获取该位置数据的首字母
    public int getSectionForPosition(int position) {
        // Returns the sort letter's char code, for example 'B' gives 66, so it compares directly
        // with getPositionForSection's argument.
        return arrayData.get(position).getSortLetters().charAt(0);
    }

    //获取第一次出现该首字母的位置
    public int getPositionForSection(int section) {
        // Linear scan for the first member with that letter. Because arrayData is sorted, this hit
        // is where the group starts. Returns -1 when no member has the letter.
        for (int i = 0; i < arrayData.size(); i++) {
            String sortStr = arrayData.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    private void getGroupMember() {

        Map<String,String> map = new HashMap<>();
        map.put("groupId",groupId);
        map.put("orgId","");
        // Page 1 with page size 5000 requests the members in a single page; the reply comes back
        // to onResponse as id 1.
        map.put("sPageNoTR","1");
        map.put("sPageSizeTR","5000");

        BaseRequest.get("http://api.chatapp.example/im/group/member/find.json",1,map,new BaseStringCallback(this));
    }

    private void addGroupAdmin(String userId){
        Map<String,String> map = new HashMap<>();
        map.put("groupId",groupId);
        // One member id is sent as memberIds. The reply is handled in onResponse as id 2, which
        // then makes the Hyphenate call with groupUserId.
        map.put("memberIds",userId);
        BaseRequest.post("http://api.chatapp.example/im/group/member/set/admin.json",2,map
                ,null,new BaseStringCallback(this));
    }

}
