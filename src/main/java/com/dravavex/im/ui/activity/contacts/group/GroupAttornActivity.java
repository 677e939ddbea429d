/*
 * Shows a group's members in a pinyin-sorted list with a letter sidebar and a sticky section
 * title, so the user can pick a member to hand group ownership to. doBusiness requests all members
 * as request 1. onResponse then drops the first member whose membership is "10", assigns sort
 * letters, sorts, binds the adapter and only then attaches the scroll, click and sidebar
 * listeners. Tapping a row stores that member's id in userId and opens a popup. groupAttorn posts
 * the transfer as request 2, and a successful reply returns RESULT_OK and closes the screen. A
 * search header occupies list position 0, so list position p maps to arrayData index p-1
 * throughout.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.model.GroupAttornEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.PopuUtils;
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

public class GroupAttornActivity extends BaseActivity implements SideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener,AbsListView.OnScrollListener {

    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SidebarAdapter adapter;
    private CharacterParser characterParser;
    /**
     * Sorted member list shared by the adapter, onScroll, onItemClick and the section helpers;
     * index i is shown at list position i+1 because of the header.
     */
    List<GroupMemberBean> arrayData;
    private PinyinComparator pinyinComparator;
    /**
     * Starts at -1, so the first onScroll with a non-zero first item always refreshes the title
     * text; later it holds the value stored at the end of onScroll.
     */
    private int lastFirstVisibleItem = -1;
    private LinearLayout titleLayout;
    private TextView title;
    String groupId;
    /**
     * Member chosen in onItemClick and sent by groupAttorn; it is null until a row is tapped.
     */
    private String userId;

    @Override
    public void initParms(Bundle parms) {
        if (parms != null)
            groupId = parms.getString("groupId");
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
        // The inflated search frame becomes list position 0, which is why every data row is offset
        // by one elsewhere in this class.
        View header = LayoutInflater.from(this).inflate(R.layout.search_frame_ui,null);
        sortListView.addHeaderView(header);
        registerForContextMenu(sortListView);

    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("群主转让");

        // The parser and comparator must exist before the member response arrives, because
        // filledData and the sort use them; getGroupMember is therefore called last.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar.setTextView(dialog);
        getGroupMember();


    }

    @Override
    public void setListener() {

    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("群成员  错误 id="+id+"---" + e.toString());

    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("群成员 id="+id+"---" + response);
        // The request id picks the handler: 1 is the member list from getGroupMember, 2 is the
        // transfer result from groupAttorn.
        switch (id) {
            case 1:
                try{
                    GroupAttornEntity entity = new Gson().fromJson(response, GroupAttornEntity.class);
                    if (entity.isSuccess()) {
                        if (entity.getData() != null) {
                            arrayData = entity.getData().getContent();
                            // Because of the break, only the first member with membership "10" is
                            // removed; e.g. with two such members, the second stays in the list.
                            for (int i= 0;i<arrayData.size();i++){
                                if(arrayData.get(i).getMembership().equals("10")){
                                    arrayData.remove(i);
                                    break;
                                }
                            }
                            // Assigns each member's sort letter, which the sidebar lookup and the
                            // sticky title read later.
                            filledData(arrayData);
                            // 根据a-z进行排序源数据
                            Collections.sort(arrayData, pinyinComparator);
                            adapter = new SidebarAdapter(this, arrayData);
                            sortListView.setAdapter(adapter);
                        } else {
                            // A success reply without data still binds an empty list, so later
                            // code indexes a non-null arrayData.
                            arrayData = new ArrayList<GroupMemberBean>();
                            adapter = new SidebarAdapter(this, arrayData);
                            sortListView.setAdapter(adapter);
                        }
                        // Listeners are attached only after a successful parse; on failure or an
                        // unsuccessful reply the list and sidebar stay without them.
                        sortListView.setOnScrollListener(this);
                        sortListView.setOnItemClickListener(this);
                        sideBar.setOnTouchingLetterChangedListener(this);
                    }
                }catch (Exception e){
                    // Any failure, such as malformed JSON or a null field in a member, is only
                    // logged and leaves the list unbound.
                    LogUtils.e("解析错误" + e.toString());
                }

                break;


            case 2:
                try {
                    // The transfer reply is read by hand: a boolean "success", and on failure a
                    // "message" string shown to the user.
                    JSONObject obj = new JSONObject(response);
                    boolean success = obj.getBoolean("success");
                    if (success) {
                        showToast("转让成功");
                        // An empty intent with RESULT_OK is the only signal the caller gets that
                        // ownership moved.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } else {
                        String msg = obj.getString("message");
                        showToast(msg);
                    }
                } catch (Exception e) {
                    LogUtils.e("解析错误" + e.toString());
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
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position 0 is the search header, so no section title is shown while it is at the top.
        if (firstVisibleItem == 0) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            // firstVisibleItem-1 converts the top list position to an arrayData index. Both
            // sections are char codes of sort letters, and nextSection belongs to the row just
            // below the top row.
            int section = getSectionForPosition(firstVisibleItem - 1);
            int nextSection = getSectionForPosition(firstVisibleItem);
            int nextSecPosition = getPositionForSection(nextSection);
            if (firstVisibleItem != lastFirstVisibleItem) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                params.topMargin = 0;
                titleLayout.setLayoutParams(params);
                title.setText(arrayData.get(getPositionForSection(section))
                        .getSortLetters());
            }
            // True when the row below the top row starts a new section, i.e. the top row is the
            // last of its letter, so the sticky title may need pushing up.
            if (nextSecPosition == firstVisibleItem) {
                View childView = view.getChildAt(0);
                if (childView != null) {
                    int titleHeight = titleLayout.getHeight();
                    int bottom = childView.getBottom();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                            .getLayoutParams();
                    // For example, with a title height of 60 and a top-row bottom of 20, topMargin
                    // becomes -40, sliding the title up as the next section's first row reaches
                    // it.
                    if (bottom < titleHeight) {
                        float pushedDistance = bottom - titleHeight;
                        params.topMargin = (int) pushedDistance;
                        titleLayout.setLayoutParams(params);
                    } else {
                        // The margin is restored only when it was changed, avoiding a layout pass
                        // on every scroll event.
                        if (params.topMargin != 0) {
                            params.topMargin = 0;
                            titleLayout.setLayoutParams(params);
                        }
                    }
                }
            }
            lastFirstVisibleItem = firstVisibleItem -1;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the search header, not a member.
        if (position == 0){
            showToast("点击的搜索框");
        }else {
            // position-1 maps the list row back to its arrayData index.
            userId = arrayData.get(position-1).getId();
            // The popup is built with this activity; groupAttorn later sends the userId set just
            // above.
            PopuUtils.initGroupAttornPopu(this);

        }

    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // 该字母首次出现的位置
        int position = adapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            sortListView.setSelection(position + 1);
        }
    }

    /**
     * Takes the first character of the nickname's pinyin and uppercases it, keeping A-Z and using
     * "#" otherwise; e.g. "zhangsan" gives "Z" and "123" gives "#". It writes into arrayData at
     * the same index it reads from data, so it expects data to be arrayData. An empty pinyin
     * string makes substring throw, and onResponse's catch logs that.
     */
    private void filledData(List<GroupMemberBean> data) {
        for (int i = 0; i < data.size(); i++) {
            LogUtils.e("汉字转换成拼音="+data.get(i).getNickname());
            String pinyin = characterParser.getSelling(data.get(i).getNickname());
            LogUtils.e("拼音="+pinyin);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                arrayData.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                arrayData.get(i).setSortLetters("#");
            }
        }
    }



    /**
     * Returns the sort letter as a char code, e.g. "B" gives 66, matching what
     * getPositionForSection compares against.
     */
    public int getSectionForPosition(int position) {
        return arrayData.get(position).getSortLetters().charAt(0);
    }

    /**
     * Linear scan for the first arrayData index whose uppercased letter equals the char code; it
     * returns -1 when no member has that letter.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < arrayData.size(); i++) {
            String sortStr = arrayData.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Requests page 1 with a page size of 5000, so a single response is expected to hold the whole
     * member list; orgId is sent empty.
     */
    private void getGroupMember() {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        map.put("orgId", "");
        map.put("sPageNoTR", "1");
        map.put("sPageSizeTR", "5000");
        BaseRequest.get("http://api.im-server.example/im/group/member/all.json", 1, map, new BaseStringCallback(this));
    }

    /**
     * Request id 2 routes the reply to the transfer branch of onResponse.
     */
    public void groupAttorn() {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        map.put("memberId", userId);
        BaseRequest.post("http://api.im-server.example/im/group/member/transfer.json", 2, map, null, new BaseStringCallback(this));
    }
}
