/*
 * Lists a group's shared files with pull-down refresh and pull-up paging, uploads a file chosen in
 * the system picker, deletes entries from a slide menu and downloads them with a progress bar.
 * Requests carry ids 1 (list), 2 (upload) and 3 (delete), and onResponse and onError branch on
 * them. pageIndex is the shared paging state: refresh and successful upload reset it to 1, pull-up
 * increments it, and an empty later page steps it back. A first-page reply replaces mDatas and
 * rebuilds the adapter, while later pages append to the same list.
 */
package com.dravavex.im.ui.activity.contacts.group;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseActivity;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.msg.interfaces.OnDownLoadListener;
import com.dravavex.im.ui.activity.msg.interfaces.OnRemoveListener;
import com.dravavex.im.ui.adapter.contacts.GroupSharedFileAdapter;
import com.dravavex.im.ui.model.BaseEntity;
import com.dravavex.im.ui.model.ShareFilEntity;
import com.dravavex.im.utils.DownloadUtil;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.UriToUrlUtils;
import com.dravavex.im.widget.SlideMenuListView;
import com.dravavex.im.widget.SlideMenuNoScrollListView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 功能：群共享文件
 */

public class GroupSharedFileActivity extends BaseActivity {

    String groupId;
    /**
     * Compared with "30" in bindAdapter to switch off the slide menu.
     */
    String userGroupStatus;
    LinearLayout ll_no_data_ui;
    PullToRefreshScrollView pull_to_ScrollView;
    /**
     * 1-based page sent as sPageNoTR; after two pull-ups it is 3, and if page 3 comes back empty
     * it returns to 2 so the next pull-up asks for 3 again.
     */
    private int pageIndex = 1;
    /**
     * The same list instance is given to the adapter, so appends and removals here are followed by
     * notifyDataSetChanged.
     */
    List<ShareFilEntity.DataBean> mDatas;
    private SlideMenuNoScrollListView smlv_listView;
    GroupSharedFileAdapter mAdapter;

    /**
     * Wraps the download progress bar; shown when a download starts, hidden when progress reaches
     * 100.
     */
    LinearLayout ll_pb_ui;
    ProgressBar pb_ProgressBar;

    @Override
    public void initParms(Bundle parms) {
        if (parms != null) {
            groupId = parms.getString("groupId");
            userGroupStatus = parms.getString("status");
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_group_shared_file;
    }

    @Override
    public void initView(View view) {
        // The header right area, labelled "上传" below, opens the file picker in widgetClick.
        ll_head_right_ui = $(R.id.ll_right_ui);
        ll_no_data_ui = $(R.id.ll_no_data_ui);
        pull_to_ScrollView = $(R.id.pull_to_ScrollView);
        smlv_listView = $(R.id.smlv_listView);
        pb_ProgressBar = $(R.id.pb_ProgressBar);
        ll_pb_ui = $(R.id.ll_pb_ui);
        TextView tv = new TextView(this);
        tv.setText("上传");
        tv.setTextSize(14);
        tv.setTextColor(getResources().getColor(R.color.white));
        ll_head_right_ui.addView(tv);
        ll_head_right_ui.setVisibility(View.VISIBLE);

        View header = LayoutInflater.from(this).inflate(R.layout.search_frame_ui, null);
        smlv_listView.addHeaderView(header);
        registerForContextMenu(smlv_listView);
    }

    @Override
    public void doBusiness(Context mContext) {
        setHeadTitleText("群共享");
        getSharedFile();
    }

    @Override
    public void setListener() {
        ll_head_right_ui.setOnClickListener(this);
        // BOTH enables pull-down and pull-up on the scroll view.
        pull_to_ScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pull_to_ScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Back to the first page, so the reply replaces the list rather than appending.
                pageIndex = 1;
                getSharedFile();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Next page; the reply is appended, or the increment is undone if it is empty.
                pageIndex++;
                getSharedFile();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.ll_right_ui) {
            //调用系统的文件管理器
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any MIME type is accepted; CATEGORY_OPENABLE limits choices to content that can be
            // opened as a stream. Request code 1 is checked in onActivityResult.
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e("群共享  错误 id=" + id + "----" + e.toString());
        // Both callbacks end the pull animation so the view does not stay in the refreshing state.
        pull_to_ScrollView.onRefreshComplete();
        // Upload failure shows a toast; list failure shows the empty view only on page 1; other
        // ids are only logged.
        if (id == 2) {
            showToast("上传失败");
        } else if (id == 1) {
            if (pageIndex == 1) {
                ll_no_data_ui.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onResponse(String response, int id) {
        pull_to_ScrollView.onRefreshComplete();
        LogUtils.e("q群共享文件 id=" + id + "------" + response);
        try {
            switch (id) {

                case 1:
                    ShareFilEntity sfe = new Gson().fromJson(response, ShareFilEntity.class);
                    if (sfe.isSuccess()) {
                        // Page 1 replaces mDatas and rebuilds the adapter; null content keeps the
                        // previous list.
                        if (pageIndex == 1) {
                            if (sfe.getData().getContent() != null) {
                                mDatas = sfe.getData().getContent();
                                bindAdapter();
                            }
                        } else {
                            if (sfe.getData().getContent().size() > 0) {
                                mDatas.addAll(sfe.getData().getContent());
                                mAdapter.notifyDataSetChanged();
                            } else {
                                pageIndex--;
                            }
                        }
                    } else {
                        // An unsuccessful list reply shows the empty view only on page 1, leaving
                        // earlier pages visible.
                        if (pageIndex == 1) {
                            ll_no_data_ui.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                case 2:
                    BaseEntity baseEntity = new Gson().fromJson(response, BaseEntity.class);
                    if (baseEntity.isSuccess()) {
                        // Reloads from page 1 so the uploaded file appears in the list.
                        pageIndex = 1;
                        getSharedFile();
                        showToast("上传成功");
                    } else {
                        showToast("上传失败");
                    }
                    break;
            }
        } catch (Exception e) {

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
        try {
            // Code 1 matches the picker started in widgetClick; a cancelled picker returns a
            // result other than RESULT_OK and is ignored.
            if (resultCode == RESULT_OK && requestCode == 1)// 是否选择，没选择就不会继续
            {
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();//得到uri，后面就是将uri转化成file的过程。

                if (uri != null) {
                    LogUtils.e("uri=" + uri.getPath());
                    // Converts the picked content uri to a file path; an empty path gives the
                    // "文件未找到" toast instead of an upload.
                    String fileUrl = UriToUrlUtils.getPath(this, uri);
                    LogUtils.e("uri= fileUrl=" + fileUrl);
                    if (!TextUtils.isEmpty(fileUrl)) {
                        File file = new File(fileUrl);
                        showToast("正在上传");
                        upFile(file);
                    } else {
                        showToast("文件未找到");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while resolving or uploading gives the same not-found toast.
            LogUtils.e("catch 错误=" + e.toString());
            showToast("文件未找到");
        }
    }

    private void bindAdapter() {
        // The empty view follows the list size each time the adapter is rebuilt.
        if (mDatas.size() == 0) {
            ll_no_data_ui.setVisibility(View.VISIBLE);
        } else {
            ll_no_data_ui.setVisibility(View.GONE);
        }
        // A fresh adapter is built on each first-page load, so both listeners below are attached
        // again each time.
        mAdapter = new GroupSharedFileAdapter(this, mDatas);
        smlv_listView.setAdapter(mAdapter);
        // Status "30" forbids sliding, so the remove action cannot be reached; otherwise the list
        // keeps its own mode.
        if (userGroupStatus.equals("30")) {
            smlv_listView.setMode(SlideMenuListView.MOD_FORBID);
        }
        mAdapter.setRemoveListener(new OnRemoveListener() {
            @Override
            public void onRemoveItem(int position) {
                //通过接口传值的方式回调方法
                delFile(mDatas.get(position).getId());
                // The id is read before removal; the row is dropped locally without waiting for
                // the id 3 reply, which onResponse does not handle.
                mDatas.remove(position);
                // Closes the open slide menu.
                smlv_listView.slideBack(false);
                mAdapter.notifyDataSetChanged();

            }
        });

        mAdapter.setmDownLoadListener(new OnDownLoadListener() {
            @Override
            public void onDownLoadFile(final int position) {
                ll_pb_ui.setVisibility(View.VISIBLE);
                // The entry's relative file path is appended to the upload base address.
                String url = "http://assets.imchat.example/upload" + mDatas.get(position).getFileUrl();

                // The app_name string is passed as the download's second argument; views are only
                // changed inside runOnUiThread in each callback below.
                DownloadUtil.get().download(url, getResources().getString(R.string.app_name), new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("下载完成,保存在惠众通享文件夹下");
                            }
                        });
                    }

                    @Override
                    public void onDownloading(final int progress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progress == 100) {
                                    ll_pb_ui.setVisibility(View.GONE);
                                }
                                pb_ProgressBar.setProgress(progress);
                            }
                        });
                    }

                    @Override
                    public void onDownloadFailed() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("下载失败");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 获取共享文件
     */
    private void getSharedFile() {
        // Page size is fixed at 100 per request.
        Map map = new HashMap<>();
        map.put("groupId", groupId);
        map.put("fileName", "");
        map.put("sPageNoTR", "" + pageIndex);
        map.put("sPageSizeTR", "100");
        BaseRequest.post("http://api.imchat.example/im/group/share/file/find.json", 1, map, null, new BaseStringCallback(this));
    }

    /**
     * 上传文件
     */
    private void upFile(File file) {
        // Extension is everything after the last dot, e.g. "report.pdf" gives "pdf"; with no dot
        // lastIndexOf returns -1 and the whole name is used.
        String prefix = file.getName().substring(file.getName().lastIndexOf(".") + 1);

        Map map = new HashMap<>();
        map.put("groupId", groupId);
        // Memo is the file name with "."+extension removed through replaceAll, e.g. "report.pdf"
        // becomes "report".
        map.put("memo", file.getName().toString().replaceAll("." + prefix, ""));

        Map mapFile = new HashMap<>();
        // The file part is keyed "file." plus the extension, e.g. "file.pdf".
        mapFile.put("file." + prefix, file);
        BaseRequest.post("http://api.imchat.example/im/group/share/file/upload.json", 2, map, mapFile, new BaseStringCallback(this));
    }

    /**
     * 删除共享文件
     */
    private void delFile(String id) {
        // Sent as request id 3, which has no branch in onResponse.
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        map.put("id", id);
        BaseRequest.post("http://api.imchat.example/im/group/share/file/del.json", 3, map, null, new BaseStringCallback(this));
    }

}
