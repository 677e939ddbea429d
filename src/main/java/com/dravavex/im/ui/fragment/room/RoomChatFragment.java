/*
 * Shows a pageable list of chat rooms that can be narrowed by an area filter and a trade filter,
 * each picked from a horizontal strip. Four POST requests share one callback and are tagged 1 for
 * areas, 2 for trades, 3 for rooms and 4 for joining, and onResponse and onError dispatch on that
 * tag. The filter strips store the picked ids in addrId and typeId. getRoomList reads those ids
 * together with the shared page counter sPageNoTR. Pull-down, resume, becoming visible and a
 * filter change all reset the counter to 1 before reloading, while pull-up advances it and a
 * failed or empty page steps it back.
 */
package com.dravavex.im.ui.fragment.room;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dravavex.im.R;
import com.dravavex.im.base.BaseFragment;
import com.dravavex.im.easeui.EaseConstant;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.ui.activity.chat.ChatActivity;
import com.dravavex.im.ui.activity.room.RoomApplyActivity;
import com.dravavex.im.ui.activity.room.SearchRoomActivity;
import com.dravavex.im.ui.adapter.room.RoomCityGalleryAdapter;
import com.dravavex.im.ui.adapter.room.RoomListAdapter;
import com.dravavex.im.ui.model.RoomAddrAndTypeEntity;
import com.dravavex.im.ui.model.RoomAllListEntity;
import com.dravavex.im.ui.model.RoomInfoBean;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.SharePreferenceUtil;
import com.dravavex.im.widget.NoScrollListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class RoomChatFragment extends BaseFragment {
    NoScrollListview lv_room_list;
    PullToRefreshScrollView pull_to_ScrollView;
    RecyclerView rv_city_horizontal, rv_type_horizontal;
    RoomCityGalleryAdapter mRoomAddrAdapter, mRoomTypeAdapter;
    RoomListAdapter roomAdapter;
    List<RoomAddrAndTypeEntity.DataBean> mRoomAddrList, mRoomTypeList;
    List<RoomInfoBean> mDatas;
    private RelativeLayout rl_search;
    /**
     * Ids of the picked area and trade. An empty id means no filter, so getRoomList leaves out
     * areaId and tradeId.
     */
    String addrId = "", typeId = "";
    /**
     * One-based page number for the room list, shared by every path that calls getRoomList.
     * onResponse and onError read it to decide whether to replace or append rows and whether to
     * roll back.
     */
    private int sPageNoTR = 1;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads page 1 each time the fragment becomes visible, but only once mView exists, that
        // is, after the layout has been inflated.
        if (isVisibleToUser && mView != null) {
            sPageNoTR = 1;
            getRoomList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sPageNoTR = 1;
        getRoomList();
        // The area and trade strips are fetched again only when no list has been loaded yet, while
        // the room list is always refreshed from page 1.
        if (mRoomAddrList == null || mRoomAddrList.size() == 0) {
            getRoomAddr();
        }
        if (mRoomTypeList == null || mRoomTypeList.size() == 0) {
            getRoomType();
        }

    }

    @Override
    protected int bindLayoutID() {
        return R.layout.fragment_room_chat;
    }

    @Override
    protected void initViews() {
        lv_room_list = (NoScrollListview) mView.findViewById(R.id.lv_room_list);
        pull_to_ScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.pull_to_ScrollView);
        rv_city_horizontal = (RecyclerView) mView.findViewById(R.id.rv_city_horizontal);
        rv_type_horizontal = (RecyclerView) mView.findViewById(R.id.rv_type_horizontal);
        rl_search = (RelativeLayout) mView.findViewById(R.id.rl_search);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // A second manager is needed because a RecyclerView LayoutManager can be attached to only
        // one RecyclerView at a time.
        LinearLayoutManager linearManager = new LinearLayoutManager(getActivity());
        linearManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_city_horizontal.setLayoutManager(linearLayoutManager);
        rv_type_horizontal.setLayoutManager(linearManager);
    }

    @Override
    public void doBusiness(Context mContext) {
        // Initial fetch of both strips; onResume also fetches them while their lists are still
        // null or empty.
        getRoomAddr();
        getRoomType();
    }

    @Override
    protected void setListener() {
        rl_search.setOnClickListener(this);
        lv_room_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Bundle bundle = new Bundle();
                // Rooms whose openable value is 1 send a join request (tag 4) and open the chat at
                // once, without waiting for the reply. Other rooms are routed by membership and
                // status.
                if (mDatas.get(position).getOpenable() == 1) {
                    addRoomUser(mDatas.get(position).getId());
                    bundle.putInt("chatType", EaseConstant.CHATTYPE_CHATROOM);
                    bundle.putString("userId", mDatas.get(position).getId());
                    startActivity(ChatActivity.class, bundle);
                }else{
                    // With membership "00" the chat opens only when status is "30", and otherwise
                    // the apply screen receives the room id. Any other membership opens the chat
                    // directly.
                    if (mDatas.get(position).getMembership().equals("00")) {
                        if (mDatas.get(position).getStatus().equals("30")) {
                            bundle.putInt("chatType", EaseConstant.CHATTYPE_CHATROOM);
                            bundle.putString("userId", mDatas.get(position).getId());
                            startActivity(ChatActivity.class, bundle);
                        } else {
                            bundle.putString("roomId", mDatas.get(position).getId());
                            startActivity(RoomApplyActivity.class, bundle);
                        }

                    } else {
                        bundle.putInt("chatType", EaseConstant.CHATTYPE_CHATROOM);
                        bundle.putString("userId", mDatas.get(position).getId());
                        startActivity(ChatActivity.class, bundle);
                    }
                }
            }
        });
        // BOTH enables both gestures: pull-down reloads page 1 and pull-up loads the next page.
        pull_to_ScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pull_to_ScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                sPageNoTR = 1;
                getRoomList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Example: after page 2 is shown, pull-up requests page 3. If that page comes back
                // empty or fails, the counter returns to 2, so the next pull-up asks for page 3
                // again.
                sPageNoTR++;
                getRoomList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_search:
                Bundle bundle = new Bundle();
                // The current filters are handed to the search screen as strings, which are empty
                // when no filter is set.
                bundle.putString("addrId", addrId);
                bundle.putString("typeId", typeId);
                startActivity(SearchRoomActivity.class, bundle);
                break;

            default:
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
    public void onError(Call call, Exception e, int id) {
        // Only the room list request rolls back the page counter and stops the refresh indicator;
        // failures of the other tags are just logged.
        if (id == 3) {
            if (sPageNoTR > 1) {
                sPageNoTR--;
            }
            pull_to_ScrollView.onRefreshComplete();
        }
        LogUtils.e("聊天室  id=" + id + "----错误=" + e.toString());
    }

    @Override
    public void inProgress(float progress, long total, int id) {

    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("聊天室  id=" + id + "----数据=" + response);
        // Dispatches on the tag passed to BaseRequest.post. Tag 4 from addRoomUser has no branch
        // and falls to default.
        switch (id) {
            case 1:
                try {
                    RoomAddrAndTypeEntity rae = new Gson().fromJson(response, RoomAddrAndTypeEntity.class);
                    if (rae.isSuccess()) {
                        if (rae.getData() != null) {
                            mRoomAddrList = rae.getData();
                            // A leading entry with an empty id is inserted and marked selected.
                            // The strip therefore starts with it highlighted, and clicking it
                            // clears the area filter.
                            RoomAddrAndTypeEntity.DataBean dataAddrBean = new RoomAddrAndTypeEntity.DataBean();
                            dataAddrBean.setCreated("");
                            dataAddrBean.setId("");
                            dataAddrBean.setMemo("");
                            dataAddrBean.setModified("");
                            dataAddrBean.setName("全部");
                            dataAddrBean.setSelected(true);
                            mRoomAddrList.add(0, dataAddrBean);
                            mRoomAddrAdapter = new RoomCityGalleryAdapter(getActivity(), mRoomAddrList);
                            rv_city_horizontal.setAdapter(mRoomAddrAdapter);
                            mRoomAddrAdapter.setOnItemClickLitener(new RoomCityGalleryAdapter.OnItemClickLitener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    addrId = mRoomAddrList.get(position).getId();
                                    // Clears only the first selected entry found, so the strip
                                    // relies on a single entry being marked at a time.
                                    for (int i = 0; i < mRoomAddrList.size(); i++) {
                                        if (mRoomAddrList.get(i).isSelected()) {
                                            mRoomAddrList.get(i).setSelected(false);
                                            break;
                                        }
                                    }
                                    // A filter change restarts paging, so the new result replaces
                                    // the list rather than being appended to it.
                                    sPageNoTR = 1;
                                    mRoomAddrList.get(position).setSelected(true);
                                    mRoomAddrAdapter.notifyDataSetChanged();
                                    getRoomList();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    RoomAddrAndTypeEntity rte = new Gson().fromJson(response, RoomAddrAndTypeEntity.class);
                    if (rte.isSuccess()) {
                        if (rte.getData() != null) {
                            mRoomTypeList = rte.getData();
                            // Mirrors the area branch: a leading entry with an empty id that
                            // removes the trade filter when clicked.
                            RoomAddrAndTypeEntity.DataBean dataTypeBean = new RoomAddrAndTypeEntity.DataBean();
                            dataTypeBean.setCreated("");
                            dataTypeBean.setId("");
                            dataTypeBean.setMemo("");
                            dataTypeBean.setModified("");
                            dataTypeBean.setName("全部");
                            dataTypeBean.setSelected(true);
                            mRoomTypeList.add(0, dataTypeBean);
                            mRoomTypeAdapter = new RoomCityGalleryAdapter(getActivity(), mRoomTypeList);
                            rv_type_horizontal.setAdapter(mRoomTypeAdapter);
                            mRoomTypeAdapter.setOnItemClickLitener(new RoomCityGalleryAdapter.OnItemClickLitener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    typeId = mRoomTypeList.get(position).getId();
                                    for (int i = 0; i < mRoomTypeList.size(); i++) {
                                        if (mRoomTypeList.get(i).isSelected()) {
                                            mRoomTypeList.get(i).setSelected(false);
                                            break;
                                        }
                                    }
                                    sPageNoTR = 1;
                                    mRoomTypeList.get(position).setSelected(true);
                                    mRoomTypeAdapter.notifyDataSetChanged();
                                    getRoomList();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case 3:

                try {
                    // The indicator is stopped before parsing, so it ends even when the response
                    // cannot be parsed, because the catch below swallows any exception.
                    pull_to_ScrollView.onRefreshComplete();
                    RoomAllListEntity rle = new Gson().fromJson(response, RoomAllListEntity.class);
                    if (rle.isSuccess()) {
                        if (rle.getData().getContent() != null) {
                            // Page 1 replaces mDatas and reuses the adapter when it exists,
                            // creating it only on the first load. Later pages append to mDatas,
                            // which must therefore already hold page 1.
                            if (sPageNoTR == 1) {
                                mDatas = rle.getData().getContent();
                                if (roomAdapter != null) {
                                    roomAdapter.setmDatas(mDatas);
                                } else {
                                    roomAdapter = new RoomListAdapter(mContext, mDatas);
                                    lv_room_list.setAdapter(roomAdapter);
                                }
                            } else {
                                mDatas.addAll(rle.getData().getContent());
                                roomAdapter.setmDatas(mDatas);
                            }
                        } else {
                            // Null content or an unsuccessful reply undoes the pull-up increment,
                            // and the counter never goes below 1.
                            if (sPageNoTR > 1) {
                                sPageNoTR--;
                            }
                        }
                    }else{
                        if (sPageNoTR > 1) {
                            sPageNoTR--;
                        }
                    }
                } catch (Exception e) {

                }

                break;
            default:
                break;
        }
    }

    //获取地区
    private void getRoomAddr() {
        // Tag 1 routes the reply to the area branch of onResponse; no parameters are sent.
        BaseRequest.post("http://api.chatroom.example/im/room/area/find.json", 1, new HashMap<String, String>(), null, new BaseStringCallback(this));
    }

    //获取所有行业
    private void getRoomType() {
        // Tag 2 routes the reply to the trade branch of onResponse; no parameters are sent.
        BaseRequest.post("http://api.chatroom.example/im/room/trade/find.json", 2, new HashMap<String, String>(), null, new BaseStringCallback(this));
    }

    //获取所有聊天室
    private void getRoomList() {
        // Page size is fixed at 100 and both values are sent as strings. The filter keys are added
        // only for non-empty ids, so the empty-id entry in each strip means no filter.
        Map map = new HashMap();
        map.put("sPageSizeTR", "100");
        map.put("sPageNoTR", sPageNoTR + "");
        if (!TextUtils.isEmpty(addrId)) {
            map.put("areaId", addrId);
        }
        if (!TextUtils.isEmpty(typeId)) {
            map.put("tradeId", typeId);
        }
        // Tag 3 sends the reply to the room list branch, and on failure to the rollback in
        // onError.
        BaseRequest.post("http://api.chatroom.example/im/room/all.json", 3, map, null, new BaseStringCallback(this));
    }


    //加入公开聊天
    private void addRoomUser(String roomId) {
        Map<String, String> map = new HashMap<>();
        map.put("roomId", roomId);
        // The member id is the stored user id read through SharePreferenceUtil.
        map.put("memberIds", SharePreferenceUtil.getUid());
        BaseRequest.post("http://api.chatroom.example/im/room/member/join.json", 4, map, null, new BaseStringCallback(this));

    }
}
