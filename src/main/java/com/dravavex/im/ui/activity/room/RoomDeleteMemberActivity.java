/*
 * Lets the user pick members of a chat room and remove them through the HTTP service. doBusiness
 * reads the room's member and admin ids from the Hyphenate chat-room manager, and getRoomMember
 * requests the member details. onResponse keeps only records with those ids, gives each a pinyin
 * sort letter, sorts them and fills the alphabetic list, whose header row toggles select-all. Each
 * selection change keeps the selected flags in arrayData and the chips in horDatas in step, and
 * setW then resizes the chip strip and updates the delete button and the select-all icon. The
 * delete button posts the chosen ids as one comma-separated string and, on success, returns
 * RESULT_OK and finishes.
 */
package com.dravavex.im.ui.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.adapter.msg.NewGroupGalleryAdapter;
import com.dravavex.im.ui.model.GroupMember;
import com.dravavex.im.utils.ButtontimeUtil;
import com.dravavex.im.utils.DpAndPxToUtils;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.NetStatusUtil;
import com.dravavex.im.utils.SharePreferenceUtil;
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
 * Acts as its own listener for sidebar letters, list taps and list scrolling. widgetClick handles
 * the click ids registered in setListener, and onResponse handles HTTP replies by request id: 1
 * for loading members and 3 for removing them.
 */
public class RoomDeleteMemberActivity extends BaseActivity implements SideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SidebarAdapter adapter;
    private TextView title;
    private TextView tvDetermine;
    ImageView tv_is_all;
    /**
     * Rebuilt on each delete as the comma-joined ids of the chips in horDatas.
     */
    private String userIds = "";

    /**
     * Stays empty unless initParms finds a bundle, and is used for the chat-room lookup and as the
     * roomId parameter of both requests.
     */
    private String roomId = "";

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            roomId = parms.getString("roomId");
        }
    }

    private CharacterParser characterParser;
    /**
     * Members shown in the main list, in sorted order. List row n (after the header at row 0) is
     * index n-1 here. Null until the first load reply is parsed.
     */
    List<GroupMemberBean> arrayData;
    private PinyinComparator pinyinComparator;
    private RecyclerView id_recyclerview_horizontal;

    /**
     * Set by the header-row toggle and by search picks, and read by the next header tap to decide
     * between selecting and clearing everything.
     */
    boolean is_all = false;

    private EMChatRoom mEMChatRoom;

    @Override
    public int bindLayout() {
        return R.layout.activity_new_group;
    }

    @Override
    public void initView(View view) {
        sortListView = $(R.id.blacklist);
        sideBar = $(R.id.sidrbar);
        dialog = $(R.id.dialog);
        titleLayout = $(R.id.title_layout);
        rl_search_but = $(R.id.rl_search_but);
        title = $(R.id.title_layout_catalog);
        id_recyclerview_horizontal = $(R.id.id_recyclerview_horizontal);

        // The confirm label is built in code and put into the right header slot. The slot starts
        // disabled, and setW relabels it with the selection count as soon as bindHorListview runs.
        ll_head_right_ui = $(R.id.ll_right_ui);
        tvDetermine = new TextView(this);
        tvDetermine.setText("确定(0)");
        tvDetermine.setTextColor(getResources().getColor(R.color.background));
        tvDetermine.setTextSize(14);
        ll_head_right_ui.addView(tvDetermine);
        ll_head_right_ui.setVisibility(View.VISIBLE);
        ll_head_right_ui.setEnabled(false);

        ll_search_ui = $(R.id.ll_search_ui);
        tv_qx = $(R.id.tv_qx);
        tv_no_data_text = $(R.id.tv_no_data_text);
        lv_search = $(R.id.lv_search);
        ed_search = $(R.id.ed_search);


        sideBar.setTextView(dialog);

        // The header becomes list position 0, so every click position and scroll position in the
        // main list is one more than the matching arrayData index.
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_delete_group_member_head, null);
        tv_is_all = headerView.findViewById(R.id.tv_is_all);
        sortListView.addHeaderView(headerView);

        registerForContextMenu(sortListView);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("删除成员");

        // Member ids and admin ids both go into memberIdList, and filledData later drops any
        // server record whose id is not among them.
        mEMChatRoom = EMClient.getInstance().chatroomManager().getChatRoom(roomId);

        memberIdList.addAll(mEMChatRoom.getMemberList());
        memberIdList.addAll(mEMChatRoom.getAdminList());

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        // This only sends the request; the list is filled later in onResponse.
        getRoomMember();

        // Must run here because it creates horDatas and horizontalAdapter, which the click
        // handlers and setW use. setW tolerates arrayData still being null at this point.
        bindHorListview();
    }

    @Override
    public void setListener() {
        sideBar.setOnTouchingLetterChangedListener(this);
        sortListView.setOnItemClickListener(this);

        rl_search_but.setOnClickListener(this);
        ll_head_right_ui.setOnClickListener(this);
        ll_search_ui.setOnClickListener(this);
        tv_qx.setOnClickListener(this);

        // Enter on key-down runs the search and consumes the key. Other keys return false so
        // normal typing still reaches the field.
        ed_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                    String tel = ed_search.getText().toString().trim();

                    if (TextUtils.isEmpty(tel)) {
                        showToast("请输入关键字");
                    } else {
                        findKeyToUser(tel);
                    }
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qx:
                hideSearchUi();
                break;
            case R.id.rl_search_but:
                ll_search_ui.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_right_ui:
                // ButtontimeUtil filters rapid repeat taps so a double tap does not send the kick
                // request twice.
                if (!ButtontimeUtil.isFastDoubleClick()) {
                    delMember();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("获取群成员  错误 id= " + id + "----=" + e.toString());
    }

    @Override
    public void onResponse(String response, int id) {
        try {
            switch (id) {
                case 1:
                    LogUtils.e("获取群成员 =" + response);
                    GroupMember groupMember = new Gson().fromJson(response, GroupMember.class);
                    if (groupMember.isSuccess()) {
                        // Null or empty content still gets an adapter over an empty list, so the
                        // later notifyDataSetChanged calls on adapter have a target.
                        if (groupMember.getData().getContent() != null && groupMember.getData().getContent().size() > 0) {
                            arrayData = groupMember.getData().getContent();
                            // filledData replaces the arrayData field with the filtered list, so
                            // the sort and the adapter below work on the filtered members, not the
                            // raw server list.
                            filledData(arrayData);
                            Collections.sort(arrayData, pinyinComparator);
                            adapter = new SidebarAdapter(this, arrayData);
                            sortListView.setAdapter(adapter);
                        } else {
                            arrayData = new ArrayList<>();
                            adapter = new SidebarAdapter(this, arrayData);
                            sortListView.setAdapter(adapter);
                        }
                        adapter.setShow(true);
                        // The scroll listener is attached only after arrayData exists, because
                        // onScroll indexes into it.
                        sortListView.setOnScrollListener(this);
                    }
                    break;
                case 3:
                    LogUtils.e("群组 删除成员 =" + response);
                    JSONObject object = new JSONObject(response);
                    // Only a true success flag closes the screen with RESULT_OK. Any other reply
                    // leaves the selection in place.
                    if (object.getBoolean("success")) {
                        showToast("删除成功");
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // A parse failure, such as a missing success field or a throw from filledData, is only
            // logged and the screen keeps its current state.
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

    /**
     * Set at the end of each onScroll to the data index of the top row, which is firstVisibleItem
     * - 1.
     */
    private int lastFirstVisibleItem = -1;
    List<GroupMemberBean> searchData = new ArrayList<>();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position 0 is the select-all header, which has no letter, so the floating group title is
        // hidden.
        if (firstVisibleItem == 0) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            // firstVisibleItem - 1 is the data index of the top row. firstVisibleItem indexes the
            // row just below it, which decides whether a new letter group is about to reach the
            // title.
            int section = getSectionForPosition(firstVisibleItem - 1);
            int nextSection = getSectionForPosition(firstVisibleItem);
            int nextSecPosition = getPositionForSection(nextSection);
            if (firstVisibleItem != lastFirstVisibleItem) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                        titleLayout.getLayoutParams();
                params.topMargin = 0;
                titleLayout.setLayoutParams(params);
                title.setText(arrayData.get(getPositionForSection(section)).getSortLetters());
            }
            // When the row below the top one starts a new group, the title slides up by the amount
            // the top row's bottom edge is short of the title height. For example, a 48 px title
            // with the child bottom at 30 px gives a topMargin of -18, so the next group appears
            // to push the title out.
            if (nextSecPosition == firstVisibleItem) {
                View childView = view.getChildAt(0);
                if (childView != null) {
                    int titleHeight = titleLayout.getHeight();
                    int bottom = childView.getBottom();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                            titleLayout.getLayoutParams();
                    if (bottom < titleHeight) {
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
        // The header row toggles select-all. Clearing empties horDatas outright, while selecting
        // adds only the members not already chosen.
        if (position == 0) {
            if (is_all) {
                is_all = false;
                for (int i = 0; i < arrayData.size(); i++) {
                    arrayData.get(i).setSelected(false);
                }
                horDatas.clear();
                horizontalAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                setW();
                tv_is_all.setImageResource(R.mipmap.icon_chose_gray);
            } else {
                is_all = true;
                for (int i = 0; i < arrayData.size(); i++) {

                    // Skipping already selected members keeps members picked earlier from entering
                    // horDatas twice.
                    if (!arrayData.get(i).isSelected()) {
                        horDatas.add(arrayData.get(i));
                    }
                    arrayData.get(i).setSelected(true);


                }
                horizontalAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                setW();
                tv_is_all.setImageResource(R.mipmap.icon_chose_blue);
            }
        } else {
            // position - 1 maps the tapped row back to arrayData, past the header.
            if (arrayData.get(position - 1).isSelected()) {
                arrayData.get(position - 1).setSelected(false);
                // The chip is found by id, and only the first match is removed.
                for (int i = 0; i < horDatas.size(); i++) {
                    if (arrayData.get(position - 1).getId().equals(horDatas.get(i).getId())) {
                        horDatas.remove(i);
                        break;
                    }
                }
                horizontalAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                setW();
            } else {
                arrayData.get(position - 1).setSelected(true);
                horDatas.add(arrayData.get(position - 1));
                horizontalAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                setW();
            }
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (adapter != null) {
            // Adding 1 skips the header row. A result of -1 means no member has that letter, so
            // the list does not move.
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                sortListView.setSelection(position + 1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open search panel is closed first, and only a second back press leaves the screen.
        if (ll_search_ui.getVisibility() == View.VISIBLE) {
            hideSearchUi();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Rebuilds arrayData in memberIdList order, keeping for each id the first server record with
     * that id. It then sets each member's sort letter from the first character of getSelling's
     * result on the nickname, upper-cased. A letter A–Z is kept and anything else becomes "#". An
     * empty getSelling result makes substring throw, which the catch in onResponse logs, so no
     * adapter is set.
     */
    private void filledData(List<GroupMemberBean> data) {

        List<GroupMemberBean> newData = new ArrayList<>();
        for (int i = 0; i < memberIdList.size(); i++) {
            String id = memberIdList.get(i);
            for (int j = 0; j < data.size(); j++) {
                if (id.equals(data.get(j).getId())) {
                    newData.add(data.get(j));
                    break;
                }
            }
        }
        arrayData = newData;

        for (int i = 0; i < arrayData.size(); i++) {
            LogUtils.e("汉字转换成拼音=" + arrayData.get(i).getNickname());
            String pinyin = characterParser.getSelling(arrayData.get(i).getNickname());
            LogUtils.e("拼音=" + pinyin);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                arrayData.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                arrayData.get(i).setSortLetters("#");
            }
        }
    }

    /**
     * Returns the sort letter as a char code, the same form getPositionForSection compares
     * against.
     */
    public int getSectionForPosition(int position) {
        return arrayData.get(position).getSortLetters().charAt(0);
    }

    /**
     * Scans linearly for the first member with that letter. For sort letters A, A, B, the section
     * 'B' gives 2, and a letter no member has gives -1.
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


    private NewGroupGalleryAdapter horizontalAdapter;
    private LinearLayout titleLayout;
    private List<GroupMemberBean> horDatas;

    private void bindHorListview() {

        horDatas = new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        id_recyclerview_horizontal.setLayoutManager(linearLayoutManager);

        LogUtils.e("宽度 =" + id_recyclerview_horizontal.getWidth());

        horizontalAdapter = new NewGroupGalleryAdapter(this, horDatas);
        id_recyclerview_horizontal.setAdapter(horizontalAdapter);

        // Tapping a chip clears the matching member's flag by id in the main list, then removes
        // the chip by its strip position.
        horizontalAdapter.setOnItemClickLitener(new NewGroupGalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                for (int i = 0; i < arrayData.size(); i++) {
                    if (arrayData.get(i).getId().equals(horDatas.get(position).getId())) {
                        arrayData.get(i).setSelected(false);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                horDatas.remove(position);
                horizontalAdapter.notifyDataSetChanged();
                setW();
            }
        });

        setW();
    }

    /**
     * Sizes the chip strip from the chip count using 30 dp per chip plus 2 dp spacing each. For
     * example, 4 chips give 120 dp + 8 dp = 128 dp. The strip is held at 260 dp instead once that
     * total exceeds the stored width PW minus 110 dp. It then refreshes the delete button and the
     * select-all icon.
     */
    private void setW() {

        int itemW = DpAndPxToUtils.dip2px(30, this) * horDatas.size();
        int sousuoW = DpAndPxToUtils.dip2px(110, this);

        int shuipingW = DpAndPxToUtils.dip2px(260, this);

        int jianjuW = DpAndPxToUtils.dip2px(2, this) * horDatas.size();

        int PW = SharePreferenceUtil.getWidth();

        LogUtils.e(" itemW=" + itemW);
        LogUtils.e("sousuoW =" + sousuoW);
        LogUtils.e("shuipingW =" + shuipingW);
        LogUtils.e("PW =" + PW);

        LogUtils.e("itemW*horDatas.size() =" + itemW);
        LogUtils.e("PW-jianjuW-sousuoW =" + (PW - sousuoW));

        if (itemW + jianjuW > PW - sousuoW) {
            ViewGroup.LayoutParams lp = id_recyclerview_horizontal.getLayoutParams();
            lp.width = shuipingW;
            id_recyclerview_horizontal.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = id_recyclerview_horizontal.getLayoutParams();
            lp.width = itemW + (horDatas.size() == 0 ? 0 : jianjuW);
            id_recyclerview_horizontal.setLayoutParams(lp);
        }
        // Keeps the newest chip in view; with no chips it scrolls to position 0.
        id_recyclerview_horizontal.scrollToPosition(horDatas.size() != 0 ? horDatas.size() - 1 : 0);

        isClickDetermine(horDatas.size());

        // The icon turns gray at the first unselected member and stops; it stays blue only if
        // every member is selected. An empty or null arrayData leaves the icon unchanged.
        if (arrayData != null) {
            for (int i = 0; i < arrayData.size(); i++) {
                if (!arrayData.get(i).isSelected()) {
                    tv_is_all.setImageResource(R.mipmap.icon_chose_gray);
                    break;
                } else {
                    tv_is_all.setImageResource(R.mipmap.icon_chose_blue);
                }
            }
        }
    }


    /**
     * Shows the chip count on the delete label and enables the button only when at least one
     * member is chosen, so delMember never runs with an empty selection through this button.
     */
    private void isClickDetermine(int size) {
        tvDetermine.setText("删除（" + size + "）");
        if (size == 0) {
            ll_head_right_ui.setEnabled(false);
            tvDetermine.setTextColor(getResources().getColor(R.color.user_text_69));
        } else {
            ll_head_right_ui.setEnabled(true);
            tvDetermine.setTextColor(getResources().getColor(R.color.white));
        }
    }

    LinearLayout ll_search_ui;
    TextView tv_qx;
    EditText ed_search;
    ListView lv_search;
    RelativeLayout rl_search_but;
    TextView tv_no_data_text;


    private SidebarAdapter searchAdapter;


    /**
     * Does a case-sensitive substring match on nickname over arrayData and builds a new searchData
     * list and adapter on each search. The matches are the same objects held in arrayData, so the
     * selected flag they show is the main list's flag.
     */
    private void findKeyToUser(String key) {
        searchData = new ArrayList<>();
        for (int i = 0; i < arrayData.size(); i++) {
            if (arrayData.get(i).getNickname().contains(key)) {
                searchData.add(arrayData.get(i));
            }
        }

        searchAdapter = new SidebarAdapter(this, searchData);
        searchAdapter.setShow(true);
        searchAdapter.setShowTitle(false);
        lv_search.setAdapter(searchAdapter);

        if (searchData.size() == 0) {
            tv_no_data_text.setVisibility(View.VISIBLE);
        } else {
            tv_no_data_text.setVisibility(View.GONE);
        }

        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked member is added to or removed from horDatas according to its current
                // flag, and its flag in arrayData is then flipped by id. Because search results
                // share objects with arrayData, the flag read here is the one flipped below.
                if (searchData.get(position).isSelected()) {
                    horDatas.remove(searchData.get(position));
                } else {
                    horDatas.add(searchData.get(position));
                }
                for (int i = 0; i < arrayData.size(); i++) {
                    if (arrayData.get(i).getId().equals(searchData.get(position).getId())) {
                        if (arrayData.get(i).isSelected()) {
                            arrayData.get(i).setSelected(false);
                        } else {
                            arrayData.get(i).setSelected(true);
                        }
                        break;
                    }
                }
                for (int i = 0; i < arrayData.size(); i++) {
                    if (!horDatas.contains(arrayData.get(i))) {
                        is_all = false;
                    } else {
                        is_all = true;
                    }
                }
                if(is_all){
                    tv_is_all.setImageResource(R.mipmap.icon_chose_blue);
                }else{
                    tv_is_all.setImageResource(R.mipmap.icon_chose_gray);
                }
                // After a single pick, both lists refresh and the search panel closes, so each
                // search chooses one member.
                adapter.notifyDataSetChanged();
                horizontalAdapter.notifyDataSetChanged();
                setW();
                hideSearchUi();
            }
        });
    }

    /**
     * Clearing searchData empties the list the search adapter holds, because findKeyToUser builds
     * the adapter over that same list. Cancel, back press and a search pick all come through here.
     */
    private void hideSearchUi() {
        ed_search.setText("");
        tv_no_data_text.setVisibility(View.GONE);
        if (searchAdapter != null) {
            searchData.clear();
            searchAdapter.notifyDataSetChanged();
        }
        ll_search_ui.setVisibility(View.GONE);
    }


    /**
     * Request id 1 routes the reply to the loading branch of onResponse.
     */
    private void getRoomMember() {
        Map<String, String> map = new HashMap<>();
        map.put("roomId", roomId);
        BaseRequest.get("http://api.im-service.example/im/room/member/find.json", 1, map, new BaseStringCallback(this));
    }

    /**
     * Nothing is sent without a network connection. The ids are joined with commas and no trailing
     * comma, so chips a, b, c give "a,b,c". Request id 3 routes the reply to the removal branch of
     * onResponse.
     */
    private void delMember() {
        if (!NetStatusUtil.getStatus()) {
            showToast("无网络连接,请检查网络");
            return;
        }


        userIds = "";
        for (int i = 0; i < horDatas.size(); i++) {
            if (i == horDatas.size() - 1) {
                userIds = userIds + horDatas.get(i).getId();
            } else {
                userIds = userIds + horDatas.get(i).getId() + ",";
            }
        }

        Map<String, String> map = new HashMap<>();
        map.put("roomId", roomId);

        map.put("memberIds", userIds);
        BaseRequest.post("http://api.im-service.example/im/room/member/kick.json", 3, map, null, new BaseStringCallback(this));
    }

    /**
     * Filled once in doBusiness with member ids followed by admin ids. filledData takes both the
     * order and the membership of the shown list from it.
     */
    private List<String> memberIdList = Collections.synchronizedList(new ArrayList<String>());
}
