/*
 * Builds a letter-indexed contact list that merges the server's contact list with numbers read
 * from the device address book. doBusiness first renders any cached JSON through initData, then
 * starts a thread running readAllContacts. That method collects each contact's valid number into
 * mobileData and into a comma-separated string, which getPhonelistuser posts under request id 1.
 * onResponse hands the reply to initData, which drops phone entries whose loginName already
 * appears in the server list, appends the rest, caches the merged result, assigns sort letters,
 * sorts and binds the adapter. arrayData is the shared list behind the pinned section title, the
 * side bar and row clicks, and a separate search overlay filters it by nickname.
 */
package com.dravavex.im.ui.activity.contacts;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.model.MeContactsEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.RegexUtils;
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

/**
 * 手机通讯录
 */
public class MobileContactActivity extends BaseActivity implements SideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {


    /**
     * Main list; initView adds a search header at position 0, so every list position is one more
     * than its arrayData index.
     */
    private ListView sortListView;

    private SideBar sideBar;
    private TextView dialog;
    private SidebarAdapter adapter;
    private LinearLayout titleLayout;
    private TextView title;
    /**
     * Set at the end of each onScroll call to firstVisibleItem - 1, then compared with the next
     * firstVisibleItem to decide whether the pinned title's margin and text are reset.
     */
    private int lastFirstVisibleItem = -1;

    private CharacterParser characterParser;
    /**
     * Rows of the main list in display order once initData has sorted them; the scroll header,
     * side bar and click handlers all index into it.
     */
    List<GroupMemberBean> arrayData;
    /**
     * Filled on the background thread by readAllContacts; initData drops entries already
     * present in arrayData.
     */
    List<GroupMemberBean> mobileData;
    private PinyinComparator pinyinComparator;
    private LinearLayout ll_no_data_ui;

    LinearLayout ll_search_ui;
    TextView tv_qx;
    EditText ed_search;
    ListView lv_search;
    /**
     * Replaced with a new list on every text change; it holds the same bean objects that are in
     * arrayData, not copies of them.
     */
    List<GroupMemberBean> searchData;
    private SidebarAdapter searchAdapter;
    TextView tv_no_data_text;

    @Override
    public void initParms(Bundle parms) {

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
        ll_no_data_ui= $(R.id.ll_no_data_ui);
        ll_search_ui= $(R.id.ll_search_ui);
        tv_qx= $(R.id.tv_qx);
        tv_no_data_text= $(R.id.tv_no_data_text);
        lv_search= $(R.id.lv_search);
        ed_search= $(R.id.ed_search);

        //添加搜索框
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflated without a parent and added as a list header, which makes position 0 the search
        // box and shifts every contact row down by one.
        View header = mInflater.inflate(
                R.layout.search_frame_ui, null);
        sortListView.addHeaderView(header);
        // 为ListView注册一个Context Menu
        registerForContextMenu(sortListView);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("手机通讯录");

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar.setTextView(dialog);
        // The loading dialog stays up until initData or an error path dismisses it.
        showDialog("正在加载...");
        // A cached merged list is shown at once. mobileData is still null here because the reading
        // thread has not started, so this call neither merges nor rewrites the cache.
        if (!TextUtils.isEmpty(SharePreferenceUtil.getTelContacts())){
            initData(SharePreferenceUtil.getTelContacts());
        }

        // The address book is read off the UI thread because readAllContacts runs one extra query
        // per contact.
        new Thread(){
            @Override
            public void run() {
                super.run();
                readAllContacts();
            }
        }.start();

    }

    @Override
    public void setListener() {
        tv_qx.setOnClickListener(this);
        // Clicks on the overlay reach widgetClick and fall to its default branch, which does
        // nothing.
        ll_search_ui.setOnClickListener(this);

        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the clear done by hideSearchUi, which leaves an
                // empty result list.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qx:
                hideSearchUi();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("获取手机通讯录  错误 id=" + id + "---" + e.toString());
        // Only the dialog is closed; whatever list was already bound, such as the cached one,
        // stays on screen.
        dismissDialog();
        showToast("加载失败");
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("获取手机通讯录 id=" + id + "---" + response);
        switch (id) {
            // Id 1 is the contact search posted by getPhonelistuser; any other id is ignored.
            case 1:
                initData(response);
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
        // Position 0 is the search header, which has no section, so the pinned title is hidden.
        if (firstVisibleItem == 0) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);

            // Subtracting the header turns the top list position into the arrayData index of the
            // top contact row.
            int selection = firstVisibleItem - 1;

            int section = getSectionForPosition(selection);
            // Used as an arrayData index, firstVisibleItem is the row just below the top one; if
            // that row is the first of its letter, nextSecPosition equals firstVisibleItem.
            // Example: top list position 5 shows arrayData[4]; if arrayData[5] starts the letter
            // C, getPositionForSection('C') returns 5 and the title gets pushed.
            int nextSection = getSectionForPosition(firstVisibleItem);
            int nextSecPosition = getPositionForSection(nextSection);
            if (firstVisibleItem != lastFirstVisibleItem) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                        .getLayoutParams();
                params.topMargin = 0;
                titleLayout.setLayoutParams(params);
                // The title shows the letter of the section the top row belongs to, read from the
                // first row of that section.
                title.setText(arrayData.get(getPositionForSection(section))
                        .getSortLetters());
            }
            if (nextSecPosition == firstVisibleItem) {
                View childView = view.getChildAt(0);
                if (childView != null) {
                    int titleHeight = titleLayout.getHeight();
                    int bottom = childView.getBottom();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                            .getLayoutParams();
                    // The next section's row is rising under the title, so the title moves up by
                    // the overlap. With a 40 px title and a child bottom at 25 px, topMargin
                    // becomes -15.
                    if (bottom < titleHeight) {
                        float pushedDistance = bottom - titleHeight;
                        params.topMargin = (int) pushedDistance;
                        titleLayout.setLayoutParams(params);
                    } else {
                        // Once the child clears the title height, the margin goes back to 0; it is
                        // written only when it changed.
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
        // Tapping the search header opens the search overlay above the list.
        if (position==0){
            ll_search_ui.setVisibility(View.VISIBLE);
            ed_search.setFocusable(true);
        }else{
            // Rows without an id, which includes phone contacts built in readAllContacts, open
            // nothing.
            if (!TextUtils.isEmpty(arrayData.get(position - 1).getId())){
                Bundle bundle=new Bundle();
                bundle.putString("userId", arrayData.get(position - 1).getId());
                startActivity(UserInfoActivity.class,bundle);
            }
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        int position = adapter.getPositionForSection(s.charAt(0));
        // -1 means no contact has this letter, so the list is left where it is. The list position
        // is one more because of the search header.
        if (position != -1) {
            sortListView.setSelection(position + 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search overlay and only then leaves the screen.
        if (ll_search_ui.getVisibility() == View.VISIBLE) {
            hideSearchUi();
        } else {
            super.onBackPressed();
        }
    }

    private void hideSearchUi() {
        // Clearing the text fires filterData with an empty string, which installs a new empty
        // searchData and adapter before the lines below run.
        ed_search.setText("");
        tv_no_data_text.setVisibility(View.GONE);
        if (searchAdapter!=null){
            searchData.clear();
            searchAdapter.notifyDataSetChanged();
        }
        ll_search_ui.setVisibility(View.GONE);
    }

    /**
     * Reads nicknames from data but writes letters into arrayData at the same index, so it must be
     * given arrayData itself. Names whose pinyin does not start with A–Z, empty ones included, are
     * grouped under "#".
     */
    private void filledData(List<GroupMemberBean> data) {
        for (int i = 0; i < data.size(); i++) {
            LogUtils.e("汉字转换成拼音="+data.get(i).getNickname());
            String pinyin = characterParser.getSelling(data.get(i).getNickname());
            LogUtils.e("拼音="+pinyin);
            // The first pinyin letter is upper-cased: a pinyin of "zhang" gives "Z". An empty
            // pinyin gives "#" directly, and a first character such as "1" fails the A–Z test
            // below and also ends up as "#".
            String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
            if (sortString.matches("[A-Z]")) {
                arrayData.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                arrayData.get(i).setSortLetters("#");
            }
        }
    }


    /**
     * Returns the char code of the row's sort letter, so "B" gives 66. The index is into
     * arrayData, not the list, and must be in range.
     */
    public int getSectionForPosition(int position) {
        return arrayData.get(position).getSortLetters().charAt(0);
    }

    /**
     * Linear scan that returns the arrayData index of the first row whose upper-cased letter has
     * the given char code, or -1 if none does; on the sorted list that row starts the section.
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

    private void initData(String response) {
        try {
            // Any exception here, whether from parsing or from the steps below, is caught, logged
            // and shown as a failure toast.
            MeContactsEntity mce = new Gson().fromJson(response, MeContactsEntity.class);

            if (mce.isSuccess()) {
                if (mce.getData() != null) {
                    // On the cached path this is the merged list saved earlier; on the network
                    // path it is the server reply alone.
                    arrayData = mce.getData();
                    if (mobileData!=null) {
                        //手机与当前好友比较去重
                        for (int i = 0; i < arrayData.size(); i++) {
                            String loginName = arrayData.get(i).getLoginName();
                            for (int j = 0; j < mobileData.size(); j++) {
                                if (mobileData.get(j).getLoginName().equals(loginName)) {
                                    mobileData.remove(j);
                                    j--;

                                }
                            }
                        }

                        // The remaining phone entries, which have no id, are appended, and the
                        // merged list is cached so the next opening shows it at once.
                        arrayData.addAll(mobileData);
                        mce.setData(arrayData);
                        String json = new Gson().toJson(mce);
                        SharePreferenceUtil.setTelContacts(json);
                    }
                    // filledData gets arrayData itself because it writes letters by index; the
                    // sort then orders rows whose letters are already set.
                    filledData(arrayData);
                    Collections.sort(arrayData, pinyinComparator);
                    // Each call builds a fresh adapter, so the cached render and the network
                    // render each replace the list.
                    adapter = new SidebarAdapter(this,arrayData);
                    sortListView.setAdapter(adapter);
                    sideBar.setOnTouchingLetterChangedListener(this);

                } else {
                    // An empty list still gets an adapter, so the calls after this branch have one
                    // to use.
                    arrayData = new ArrayList<>();
                    adapter = new SidebarAdapter(this,arrayData);
                    sortListView.setAdapter(adapter);
                    ll_no_data_ui.setVisibility(View.VISIBLE);

                }
                adapter.setShowAdd(true);
                sortListView.setOnScrollListener(this);
                sortListView.setOnItemClickListener(this);

            } else {
                // When the server reports failure no adapter is set, and the previously bound
                // list, if any, stays.
                ll_no_data_ui.setVisibility(View.VISIBLE);

            }

            dismissDialog();
        } catch (Exception e) {
            LogUtils.e("解析错误"+e.toString());
            showToast("加载失败");
        }
        // Also closes the dialog when the try block threw before reaching its own dismiss.
        dismissDialog();
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {

        // Matching is a plain substring test on the nickname; an empty query leaves the result
        // empty instead of listing everyone.
        searchData = new ArrayList<>();

        if (!TextUtils.isEmpty(filterStr)) {
            searchData.clear();
            for (GroupMemberBean sortModel : arrayData) {
                String name = sortModel.getNickname();
                if (name.contains(filterStr)) {
                    searchData.add(sortModel);
                }
            }
            if (searchData.size() == 0){
                tv_no_data_text.setVisibility(View.VISIBLE);
            }else{
                tv_no_data_text.setVisibility(View.GONE);
            }
        } else {
            tv_no_data_text.setVisibility(View.GONE);
        }

        // A new adapter and click listener are installed on every keystroke; the listener reads
        // whichever searchData is current.
        searchAdapter = new SidebarAdapter(this,searchData);
        searchAdapter.setShowTitle(false);
        searchAdapter.setShowAdd(true);
        lv_search.setAdapter(searchAdapter);
        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The search list has no header, so the position indexes searchData directly. As in
                // the main list, rows without an id open nothing.
                if (!TextUtils.isEmpty(searchData.get(position).getId())){
                    Bundle bundle=new Bundle();
                    bundle.putString("userId", searchData.get(position).getId());
                    startActivity(UserInfoActivity.class,bundle);
                }
            }
        });

    }

    /**
     * 读取手机联系人，并按手机号查询对应用户；
     */
    public void readAllContacts() {
        // mobileData is replaced at the start of each read.
        mobileData = new ArrayList<>();
        Cursor phones = null;
        Cursor cursor = null;
        // Each accepted number is appended with a trailing comma, so two numbers give "n1,n2,".
        String ids="";
        try {
            cursor = getApplicationContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            int contactIdIndex = 0;
            int nameIndex = 0;

            // Column indexes are looked up only when rows exist; with none they stay 0 and the
            // loop below does not run.
            if (cursor.getCount() > 0) {
                contactIdIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            }

            while (cursor.moveToNext()) {
                String phoneNumber = null;
                String contactId = cursor.getString(contactIdIndex);
                String name = cursor.getString(nameIndex);
                try {

                    // Phone rows are selected by this contact's id.
                    phones = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ "=" + contactId, null, null);
                    int numberIndex = 0;
                    if (phones.getCount() > 0) {
                        numberIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    }
                    // When a contact has several numbers, only the last one read is kept. With
                    // none, phoneNumber stays null, the replace below throws, and the inner catch
                    // skips that contact.
                    while (phones.moveToNext()) {
                        phoneNumber = phones.getString(numberIndex);
                    }
                    // Spaces and hyphens are stripped before the number is checked and used as the
                    // login name.
                    String replace1 = phoneNumber.replaceAll(" ", "");
                    String phone = replace1.replaceAll("-", "");

                    boolean phoneRegex = RegexUtils.etPhoneRegex(phone);
                    if (phoneRegex) {
                        // Phone entries get an empty avatar and no id, which is why row clicks
                        // open nothing for them.
                        GroupMemberBean groupMemberBean=new GroupMemberBean();
                        groupMemberBean.setAvatar("");
                        groupMemberBean.setLoginName(phone);
                        groupMemberBean.setNickname(name);
                        mobileData.add(groupMemberBean);
                        ids+=phone+",";
                    }
                } catch (Exception e) {

                }finally{
                    // Closed per contact so each query's cursor is released before the next one.
                    if (phones != null) {
                        phones.close();
                    }
                }


            }
            // Posted even when no number qualified, in which case ids is empty.
            getPhonelistuser(ids);
        } catch (Exception e) {
            // No cursor or no permission: the list is never posted, so the loading ends here.
            LogUtils.e("读取手机通讯录 错误" + e.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    showToast("加载失败");
                }
            });
        }finally{
            if (cursor != null) {
                cursor.close();
            }
            if (phones != null) {
                phones.close();
            }
        }

     }

    /**
     * Request id 1 routes the reply through onResponse to initData; the callback is given this
     * activity.
     */
    private void getPhonelistuser(String ids) {
        Map<String, String> map = new HashMap<>();
        map.put("mobiles",ids);
        BaseRequest.post("https://api.im-service.example/im/user/search.json", 1, map, null, new BaseStringCallback(this));
    }
    }
