/*
 * Shows the user's saved favorites in a swipe-to-delete list inside a pull-to-refresh scroll view,
 * loading pages of 50 from the server. Pulling down reloads page 1 and pulling up asks for the
 * next page. Both go through getFavoriteList as request id 1, and onResponse replaces or appends
 * to contentBeens depending on sPageNoTR. Removing a row sends a delete request (id 2) and drops
 * the row locally without waiting for the reply. Tapping a row opens a detail screen, with the
 * item passed in a Bundle.
 */
package com.dravavex.im.ui.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.adapter.me.ListViewAdapter;
import com.dravavex.im.ui.adapter.me.SlideViewAdapter;
import com.dravavex.im.ui.model.BaseEntity;
import com.dravavex.im.ui.model.MyFavoriteEntuty;
import com.dravavex.im.widget.SlideMenuNoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class MyCollectionActivity extends BaseActivity {


    private SlideMenuNoScrollListView slideMenuListView;
    private RelativeLayout rl_search;               //标题栏
    private LinearLayout ll_search_ui;        //搜索界面
    private TextView tv_qx;         //取消搜索
    private EditText ed_search;     //搜索框
    private ListView lv_search;
    private TextView tv_no_data_text;
    private PullToRefreshScrollView pull_to_ScrollView;
    private String keywords = "";

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_my_collection;
    }

    @Override
    public void initView(View view) {
        slideMenuListView = $(R.id.SlideListView);
        ll_back_ui = $(R.id.ll_back_ui);//返回
        tv_head_title = $(R.id.tv_head_title);//标题栏
        rl_search = $(R.id.rl_search);//标题栏
        ll_search_ui = $(R.id.ll_search_ui);//搜索界面
        tv_qx = $(R.id.tv_qx);//取消搜索
        ed_search = $(R.id.ed_search);//搜索框
        lv_search = $(R.id.lv_search);//搜索listView
        tv_no_data_text = $(R.id.tv_no_data_text);//暂无任何数据
        pull_to_ScrollView = $(R.id.pull_to_ScrollView);//全部界面

        // BOTH enables the pull-down and pull-up gestures, each delivered to the
        // OnRefreshListener2 below.
        pull_to_ScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pull_to_ScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Resetting to page 1 makes onResponse clear the list before adding, so a refresh
                // replaces the rows instead of appending.
                sPageNoTR = 1;
                getFavoriteList(sPageNoTR + "");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The page number goes up before the request, and onError steps it back. Example:
                // with page 2 shown, a pull-up sets 3; if that fails it returns to 2, so the next
                // pull-up asks for page 3 again.
                sPageNoTR++;
                getFavoriteList(sPageNoTR + "");

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both lists are emptied when the screen is destroyed.
        contentBeens.clear();
        contentBeens_search.clear();
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("我的收藏");
        // The adapters are created before the first load, so onResponse can call
        // slideViewAdapter.setList.
        bindAdapter();
        getFavoriteList(sPageNoTR + "");
    }
    /**
     * Page number (counting from 1) of the last requested page, shared by both refresh gestures
     * and by the error and response handlers.
     */
    private int sPageNoTR = 1;
    @Override
    public void setListener() {
        slideMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position is used directly as an index into contentBeens, the same list handed to
                // the slide adapter.
                MyFavoriteEntuty.DataBean.ContentBean model = contentBeens.get(position);
                Bundle bundle = new Bundle();
                // Stored under key MODEL; putSerializable requires ContentBean to be Serializable.
                bundle.putSerializable("MODEL",model);
                startActivity(MyCollectionInfoActivity.class,bundle);
            }
        });


        slideViewAdapter.setRemoveListener(new SlideViewAdapter.OnRemoveListener() {//删除监听
            @Override
            public void onRemoveItem(int pos) {
                // The item's id is read before the row is removed. The delete request is then sent
                // and the row leaves the local list at once. The id 2 reply only shows its message
                // and redraws, so the row stays removed locally whatever the server answers.
                MyFavoriteEntuty.DataBean.ContentBean bean = contentBeens.get(pos);
                deletePosition(bean.getId());
                contentBeens.remove(pos);
                slideViewAdapter.setList(contentBeens);
            }
        });

        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {//item监听
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });


        ed_search.setOnKeyListener(new View.OnKeyListener() {//输入监听
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The Enter key-down is consumed and goes no further; other keys return false and
                // are handled as usual.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }


                return false;
            }
        });
    }

    private void deletePosition(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("id",id);
        BaseRequest.post("https://api.im-host.example/im/favorite/del.json", 2, map, null, new BaseStringCallback(this));
    }

    private SlideViewAdapter slideViewAdapter;
    private ListViewAdapter listViewAdapter;

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {

        }
    }


    /**
     * Backing list for both adapters. A page-1 reply replaces its contents and later pages append
     * to it.
     */
    private List<MyFavoriteEntuty.DataBean.ContentBean> contentBeens = new ArrayList<>();
    private List<MyFavoriteEntuty.DataBean.ContentBean> contentBeens_search = new ArrayList<>();

    private void bindAdapter() {
        // Each adapter is created only once and reused on later calls. Both wrap the same
        // contentBeens list.
        if (slideViewAdapter == null) {
            slideViewAdapter = new SlideViewAdapter(this, contentBeens);
        }//全部
        slideMenuListView.setAdapter(slideViewAdapter);

        if (listViewAdapter == null) {
            listViewAdapter = new ListViewAdapter(this, contentBeens);
        }//全部
        lv_search.setAdapter(listViewAdapter);
    }


    @Override
    public void onError(Call call, Exception e, int id) {
        switch (id) {
            case 1:
                // Only the list request (id 1) is handled. The page steps back unless it is
                // already 1, and the refresh indicator stops either way.
                if (sPageNoTR > 1) {
                    sPageNoTR--;
                }
                pull_to_ScrollView.onRefreshComplete();
                break;
        }

    }

    @Override
    public void onResponse(String response, int id) {
        switch (id) {
            case 1:
                // The indicator stops before parsing, so it ends even when the reply cannot be
                // parsed.
                pull_to_ScrollView.onRefreshComplete();
                try {
                    MyFavoriteEntuty favoriteEntuty = new Gson().fromJson(response,MyFavoriteEntuty.class);
                    if (favoriteEntuty.isSuccess()){
                        //成功
                        MyFavoriteEntuty.DataBean dataBean = favoriteEntuty.getData();
                        List<MyFavoriteEntuty.DataBean.ContentBean> contentBeen = dataBean.getContent();
                        // A null content list shows the no-favorites toast and keeps the current
                        // rows. An empty list passes this check and, on page 1, empties the view.
                        if (contentBeen != null) {
                            // Example: after pages 1 and 2 of 50 rows each, the list holds 100
                            // rows; a pull-down then leaves only the fresh page-1 rows.
                            if (sPageNoTR == 1) {
                                contentBeens.clear();
                                contentBeens.addAll(dataBean.getContent());
                            } else {
                                contentBeens.addAll(dataBean.getContent());
                            }
                            slideViewAdapter.setList(contentBeens);
                        } else {
                            showToast("暂无收藏数据");
                        }
                    }else {
                        showToast(favoriteEntuty.getMessage()+"");
                    }
                } catch (Exception e) {

                }
                break;
            case 2:
                try {
                    BaseEntity baseEntity = new Gson().fromJson(response,BaseEntity.class);
                    // Both outcomes show the server's message.
                    if (baseEntity.isSuccess()){
                        showToast(baseEntity.getMessage());
                    }else {
                        showToast(baseEntity.getMessage());
                    }
                } catch (Exception e) {

                }
                // Runs even when parsing fails, redrawing the list after the local removal.
                slideViewAdapter.notifyDataSetChanged();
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


    private void getFavoriteList(String page) {
        Map<String, String> map = new HashMap<>();
        map.put("sPageNoTR",page);
        // The page size is fixed at 50 and the content filter is empty; the page number arrives as
        // a string built from sPageNoTR.
        map.put("sPageSizeTR","50");
        map.put("content","");
        BaseRequest.post("https://api.im-host.example/im/favorite/find.json", 1, map, null, new BaseStringCallback(this));
    }
}
