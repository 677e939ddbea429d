/*
 * Static helpers that fetch a user's profile from the server and save it to the local database.
 * Each getUser overload sends a GET with the user id as id and parses the JSON reply with Gson
 * into UserInfoEntity. When isSuccess is true it stores the data with DBUtils.insertUser. The
 * overloads differ only in what else they do with the result: nothing, an OnGetInfoSuccess
 * callback, a nickname TextView, or a nickname TextView plus an avatar ImageView. getUserGroup
 * runs the same path against the group endpoint with groupId. Failed requests and unsuccessful
 * replies give no callback and no view update.
 */
package com.dravavex.im.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravavex.im.base.ImApplication;
import com.dravavex.im.gen.DBUtils;
import com.dravavex.im.okhttp.BaseRequest;
import com.dravavex.im.okhttp.BaseStringCallback;
import com.dravavex.im.okhttp.BaseStringCallbackInterface;
import com.dravavex.im.ui.model.UserInfoEntity;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.ui.ImageViewInitDataUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 描述:用户信息存取工具
 */
public class GetUserInfoUitls {



    /**
     * 描述:通过id获取用户信息的异步返回
     */
    public interface OnGetInfoSuccess {

        /**
         * Called only after a successful reply has been parsed and stored, and never on a request
         * error or when isSuccess is false.
         */
        public void onSuccess(UserInfoEntity.DataBean dataBean);

    }

    /**
     * The user is inserted before onSuccess runs, and onSuccess receives the same data object that
     * was inserted.
     */
    public static void getUser(String userId, final OnGetInfoSuccess onGetInfoSuccess){
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", userId);
        BaseRequest.get("http://api.imapp.example/im/user/detail.json",1,map, new BaseStringCallback(new BaseStringCallbackInterface() {
            // Request failures are dropped here, with no callback and no log.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // Any exception from parsing, the insert or the listener ends in the catch
                    // below and is only logged, so the caller is never told.
                    UserInfoEntity userInfoEntity = new Gson().fromJson(response, UserInfoEntity.class);
                    if (userInfoEntity.isSuccess()) {
                        DBUtils.insertUser(userInfoEntity.getData());
                        onGetInfoSuccess.onSuccess(userInfoEntity.getData());
                    }
                } catch (Exception e) {

                    // The log text names gson, but it is reached by any exception thrown in the
                    // try block, not only parse errors.
                    LogUtils.e("------------------你走了吗?     gson解析错误="+e.toString());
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
        }));

    }

    /**
     * Variant with no caller feedback that only writes a successful reply to the database.
     */
    public static void getUser(String userId){
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", userId);
        BaseRequest.get("http://api.imapp.example/im/user/detail.json",1,map, new BaseStringCallback(new BaseStringCallbackInterface() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    UserInfoEntity userInfoEntity = new Gson().fromJson(response, UserInfoEntity.class);
                    if (userInfoEntity.isSuccess()) {
                        DBUtils.insertUser(userInfoEntity.getData());
                    }
                } catch (Exception e) {

                    LogUtils.e("------------------你走了吗?     gson解析错误="+e.toString());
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
        }));

    }

    /**
     * The nickname is set before the insert, so an exception while setting it also skips the
     * insert.
     */
    public static void getUser(String userId, final TextView tv){
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", userId);
        BaseRequest.get("http://api.imapp.example/im/user/detail.json",1,map, new BaseStringCallback(new BaseStringCallbackInterface() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    UserInfoEntity userInfoEntity = new Gson().fromJson(response, UserInfoEntity.class);
                    if (userInfoEntity.isSuccess()) {
                        tv.setText(userInfoEntity.getData().getNickname());
                        DBUtils.insertUser(userInfoEntity.getData());
                    }
                } catch (Exception e) {

                    LogUtils.e("------------------你走了吗?     gson解析错误="+e.toString());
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
        }));

    }

    /**
     * Fills both views from a successful reply: the nickname as text and the avatar image, loaded
     * with the application context.
     */
    public static void getUser(String userId, final TextView tv,final ImageView iv){
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", userId);
        BaseRequest.get("http://api.imapp.example/im/user/detail.json",1,map, new BaseStringCallback(new BaseStringCallbackInterface() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    UserInfoEntity userInfoEntity = new Gson().fromJson(response, UserInfoEntity.class);
                    if (userInfoEntity.isSuccess()) {
                        tv.setText(userInfoEntity.getData().getNickname());
                        ImageViewInitDataUtil.setImg(ImApplication.getInstance(), userInfoEntity.getData().getAvatar(), iv);
                        DBUtils.insertUser(userInfoEntity.getData());
                    }
                } catch (Exception e) {

                    LogUtils.e("------------------你走了吗?     gson解析错误="+e.toString());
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
        }));

    }


    /**
     * Queries the group info endpoint with groupId, yet parses the reply as a UserInfoEntity and
     * stores its data through insertUser, the same path as a user lookup.
     */
    public static void getUserGroup(String groupId){
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        // Logged before the request is sent, so every call leaves this line whether or not the
        // request succeeds.
        LogUtils.e("---------groupId---------你走了吗?");
        BaseRequest.get("http://api.imapp.example/im/group/conf/info.json",1,map, new BaseStringCallback(new BaseStringCallbackInterface() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    UserInfoEntity userInfoEntity = new Gson().fromJson(response, UserInfoEntity.class);
                    if (userInfoEntity.isSuccess()) {
                        DBUtils.insertUser(userInfoEntity.getData());
                    }
                } catch (Exception e) {

                    LogUtils.e("------------------你走了吗?     gson解析错误="+e.toString());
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
        }));
    }
    /**
     * Same request as the single-argument getUserGroup, then passes the stored data to the
     * listener.
     */
    public static void getUserGroup(String groupId,final OnGetInfoSuccess onGetInfoSuccess){
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        LogUtils.e("---------groupId---------你走了吗?");
        BaseRequest.get("http://api.imapp.example/im/group/conf/info.json",1,map, new BaseStringCallback(new BaseStringCallbackInterface() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    UserInfoEntity userInfoEntity = new Gson().fromJson(response, UserInfoEntity.class);
                    if (userInfoEntity.isSuccess()) {
                        DBUtils.insertUser(userInfoEntity.getData());
                        // The listener runs after the insert, and an exception it throws is caught
                        // and logged like a parse error.
                        onGetInfoSuccess.onSuccess(userInfoEntity.getData());
                    }
                } catch (Exception e) {

                    LogUtils.e("------------------你走了吗?     gson解析错误="+e.toString());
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
        }));


    }
}
