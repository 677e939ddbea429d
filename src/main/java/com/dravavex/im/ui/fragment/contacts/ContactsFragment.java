/*
 * Shows the user's contacts as a letter-grouped ListView under a header of shortcut rows, with a
 * side bar of letters for jumping and a floating section title that follows the scroll position.
 * The contact list is fetched by a POST with request id 1, whose reply lands in onResponse or
 * onError. A successful reply fills arrayData, tags each contact with a sort letter taken from its
 * nickname's pinyin, and sorts the list with PinyinComparator. The fetch runs in doBusiness, each
 * time the fragment becomes visible once its view exists, and on each refresh_contacts_data
 * broadcast. Since the header occupies list position 0, each contact's list position is its
 * arrayData index plus one.
 */
package com.dravavex.im.ui.fragment.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravavex.im.MainActivity;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseFragment;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.GetUserInfoUitls;
import com.dravavex.im.ui.activity.contacts.MobileContactActivity;
import com.dravavex.im.ui.activity.contacts.OrganizationListActivity;
import com.dravavex.im.ui.activity.contacts.SearchContactsActivity;
import com.dravavex.im.ui.activity.contacts.UserInfoActivity;
import com.dravavex.im.ui.activity.contacts.group.MeGroupListActivity;
import com.dravavex.im.ui.activity.msg.NoticeFriendRequestActivity;
import com.dravavex.im.ui.model.MeContactsEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.widget.ContactItemView;
import com.dravavex.im.widget.sidebar.PinyinComparator;
import com.dravavex.im.widget.sidebar.View.SideBar;
import com.dravavex.im.widget.sidebar.adapter.SidebarAdapter;
import com.dravavex.im.widget.sidebar.bean.CharacterParser;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class ContactsFragment extends BaseFragment implements SideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private TextView dialog;
    private SidebarAdapter adapter;
    private ListView sortListView;
    private SideBar sideBar;
    private RefreshDataReceiver mRefreshDataReceiver;//刷新列表的广播

    private LinearLayout titleLayout;
    private TextView title;

    /**
     * Starts at -1, so the first onScroll call past the header sets the title text.
     */
    private int lastFirstVisibleItem = -1;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    /**
     * Contacts in display order. Null until the first response or error for request 1, and indexed
     * by list position minus one because of the header row.
     */
    List<GroupMemberBean> arrayData;
    MainActivity mainActivity;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mView is null until the view is inflated. Without a view the fetch is left to
        // doBusiness.
        if (isVisibleToUser && mView!=null) {
            getMeContacts();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int bindLayoutID() {
        return R.layout.fragment_mail_list;
    }

    @Override
    protected void initViews() {
        TextView tv_head_title = (TextView) mView.findViewById(R.id.tv_head_title);
        tv_head_title.setText("通讯录");
        mView.findViewById(R.id.ll_back_ui).setVisibility(View.GONE);

        sortListView = (ListView) mView.findViewById(R.id.lv_maillist);
        sideBar = (SideBar) mView.findViewById(R.id.sidrbar);
        dialog = (TextView) mView.findViewById(R.id.dialog);

        title = (TextView) mView.findViewById(R.id.title_layout_catalog);
        titleLayout = (LinearLayout) mView.findViewById(R.id.title_layout);

        initHeaderView();
    }

    @Override
    public void doBusiness(Context mContext) {
        // The refresh receiver is registered on this activity reference and later unregistered
        // from it, so it must be set before initRefreshReceiver runs.
        mainActivity = (MainActivity) getActivity();

        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        sideBar.setTextView(dialog);

        initRefreshReceiver();
        getMeContacts();
    }

    @Override
    protected void setListener() {
        sideBar.setOnTouchingLetterChangedListener(this);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("获取联系人  错误= " + e.toString());
        // A failed contact request replaces the list with an empty one and a new adapter, so
        // arrayData is no longer null afterwards.
        if (id == 1) {
            arrayData = new ArrayList<GroupMemberBean>();
            adapter = new SidebarAdapter(getContext(), arrayData);
            sortListView.setAdapter(adapter);
        }
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("获取联系人 =" + response);
        switch (id) {

            case 1:
                try {
                    // Any parse error or other exception in this block is only logged. A reply
                    // that is not successful changes nothing.
                    MeContactsEntity mce = new Gson().fromJson(response, MeContactsEntity.class);
                    if (mce.isSuccess()) {
                        if (mce.getData() != null && mce.getData().size() > 0) {
                            // An existing list is refilled in place and the existing adapter is
                            // notified, instead of a new list and adapter being made.
                            if (arrayData != null) {
                                arrayData.clear();
                                arrayData.addAll(mce.getData());
                            } else {
                                arrayData = mce.getData();
                            }

                            // 根据a-z进行排序源数据
                            filledData(arrayData);
                            // Sorting comes after filledData has set each contact's sort letter,
                            // which the floating title in onScroll and getPositionForSection both
                            // read.
                            Collections.sort(arrayData, pinyinComparator);

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new SidebarAdapter(getContext(), arrayData);
                                sortListView.setAdapter(adapter);
                            }
                        } else {
                            // An empty or missing data array gives an empty list with a new
                            // adapter.
                            arrayData = new ArrayList<GroupMemberBean>();
                            adapter = new SidebarAdapter(getContext(), arrayData);
                            sortListView.setAdapter(adapter);
                        }

                        // Scroll and item-click handling are attached only after a successful
                        // reply, so until then the floating title does not move and contact taps
                        // do nothing.
                        sortListView.setOnScrollListener(this);
                        sortListView.setOnItemClickListener(this);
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
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.icv_friends_apply_item://新的朋友提醒
                startActivity(NoticeFriendRequestActivity.class);
                break;
            case R.id.civ_me_group_item:
                startActivity(MeGroupListActivity.class);
                break;
            case R.id.civ_organization_item://组织架构
                startActivity(OrganizationListActivity.class);
                break;
            case R.id.civ_mobile_directory_item://手机联系人
                startActivity(MobileContactActivity.class);
                break;
            case R.id.rl_search://搜索联系人
                Bundle bundle = new Bundle();
                // Passes the current contact list to the search screen under key "data", cast to
                // Serializable.
                bundle.putSerializable("data", (Serializable) arrayData);

                startActivity(SearchContactsActivity.class, bundle);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position 0 is the header row, which needs no section title.
        if (firstVisibleItem == 0) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            // section is the letter of the top visible contact, at data index firstVisibleItem -
            // 1. nextSection is the letter of the row below it, and nextSecPosition is the data
            // index where that letter first appears.
            int section = getSectionForPosition(firstVisibleItem - 1);
            int nextSection = getSectionForPosition(firstVisibleItem);
            int nextSecPosition = getPositionForSection(nextSection);
            if (firstVisibleItem != lastFirstVisibleItem) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                        .getLayoutParams();
                params.topMargin = 0;
                titleLayout.setLayoutParams(params);
                // getPositionForSection finds the first contact with that letter, and that
                // contact's sort letter becomes the title text.
                title.setText(arrayData.get(getPositionForSection(section)).getSortLetters());
            }
            // Equality means the row below the top one begins a new letter group, so the top row
            // pushes the title up once its bottom rises above the title's height. For example, a
            // title 40 px high and a row bottom at 25 px give a top margin of -15.
            if (nextSecPosition == firstVisibleItem) {
                View childView = view.getChildAt(0);
                if (childView != null) {
                    int titleHeight = titleLayout.getHeight();
                    int bottom = childView.getBottom();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                            .getLayoutParams();
                    if (bottom < titleHeight) {
                        float pushedDistance = bottom - titleHeight;
                        params.topMargin = (int) pushedDistance;
                        titleLayout.setLayoutParams(params);
                    } else {
                        // Once the top row's bottom is back at or below the title height, the
                        // margin returns to 0, and it is set only if it changed.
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
        LogUtils.e("点击的 条目=" + position);
        // The header row itself opens nothing; its shortcuts have their own click handlers.
        if (position == 0) {
            return;
        }

        Bundle bundle = new Bundle();
        // Opens the profile of the contact at data index position - 1, passing its id as userId.
        bundle.putString("userId", arrayData.get(position - 1).getId());
        startActivity(UserInfoActivity.class, bundle);

    }

    @Override
    public void onTouchingLetterChanged(String s) {
        //该字母首次出现的位置
        if (adapter != null) {
            // "1" from the side bar jumps to list position 0, the header row.
            if (s.equals("1")) {
                sortListView.setSelection(0);
                return;
            }

            // Gets -1 when no contact has that letter; the list then stays where it is. The list
            // position is one more because of the header row.
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                sortListView.setSelection(position + 1);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRefreshDataReceiver != null) {
            // Unregisters from mainActivity, the same activity the receiver was registered on in
            // initRefreshReceiver.
            mainActivity.unregisterReceiver(mRefreshDataReceiver);
        }
    }

    private void initHeaderView() {
        // Inflated without a parent. The four shortcut rows and the search bar all route their
        // clicks to this fragment's onClick.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.im_contacts_header_ui, null);

        ContactItemView icv_friends_apply_item = (ContactItemView) headerView.findViewById(R.id.icv_friends_apply_item);//新的朋友
        icv_friends_apply_item.setOnClickListener(this);

        ContactItemView civ_me_group_item = (ContactItemView) headerView.findViewById(R.id.civ_me_group_item);//我的群组
        civ_me_group_item.setOnClickListener(this);

        ContactItemView civ_mobile_directory_item = (ContactItemView) headerView.findViewById(R.id.civ_mobile_directory_item);//手机联系人
        civ_mobile_directory_item.setOnClickListener(this);

        //组织架构
        ContactItemView civ_organization_item = (ContactItemView) headerView.findViewById(R.id.civ_organization_item);
        civ_organization_item.setOnClickListener(this);

        RelativeLayout rl_search = (RelativeLayout) headerView.findViewById(R.id.rl_search);//搜索
        rl_search.setOnClickListener(this);

        // The header is added in initViews, before onResponse or onError sets any adapter, which
        // ListView required before Android 4.4.
        sortListView.addHeaderView(headerView);
        registerForContextMenu(sortListView);

    }


    /**
     * 为ListView填充数据
     */
    private void filledData(List<GroupMemberBean> data) {

        List<String> indexString = new ArrayList<String>();
        // Calls GetUserInfoUitls.getUser with each contact's id, then sets the sort letter from
        // the first pinyin letter of the nickname. For example, a nickname whose pinyin starts
        // with "zh" gets "Z", and one starting with a digit or another non-letter gets "#". The
        // loop reads from data but writes through arrayData, which is the same list at the single
        // call in onResponse.
        for (int i = 0; i < data.size(); i++) {
            GetUserInfoUitls.getUser(data.get(i).getId());
            LogUtils.e("汉字转换成拼音=" + data.get(i).getNickname());
            String pinyin = characterParser.getSelling(data.get(i).getNickname());
            LogUtils.e("拼音=" + pinyin);

            // An empty pinyin (an empty nickname) is grouped under "#", as substring would throw on it.
            String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                arrayData.get(i).setSortLetters(sortString.toUpperCase());
                if (!indexString.contains(sortString.toUpperCase())) {
                    indexString.add(sortString.toUpperCase());
                }
            } else {
                arrayData.get(i).setSortLetters("#");
                if (!indexString.contains("#")) {
                    indexString.add("#");
                }
            }
        }

        // 排序心得侧栏中的字母
        Collections.sort(indexString);
    }

    public int getSectionForPosition(int position) {
        // Returns the char code of the contact's sort letter, for example 66 for "B". The position
        // is a data index, not a list position.
        return arrayData.get(position).getSortLetters().charAt(0);
    }

    /**
     * A linear scan that returns the data index of the first contact whose sort letter matches
     * section, or -1 when none does. With sorted letters A, A, B, section 'B' gives 2.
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


    public void initRefreshReceiver() {
        mRefreshDataReceiver = new RefreshDataReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        // Priority matters only for ordered broadcasts, and the filter accepts only
        // refresh_contacts_data.
        myIntentFilter.setPriority(1000);
        myIntentFilter.addAction("refresh_contacts_data");
        mainActivity.registerReceiver(mRefreshDataReceiver, myIntentFilter);
    }

    public class RefreshDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter lets only this one through.
            if (intent.getAction().equals("refresh_contacts_data")) {
                getMeContacts();
            }
        }

    }


    /**
     * 获取联系人
     *
     */
    private void getMeContacts() {
        Map<String, String> map = new HashMap<>();
        map.put("key", "");
        // Request id 1 is the id that onResponse and onError check for.
        BaseRequest.post("http://api.example/im/buddy/find.json", 1, map, null, new BaseStringCallback(this));
    }



}
