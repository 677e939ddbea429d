/*
 * Sends POST and GET requests through the OkHttpUtils builder, attaching the stored token as a
 * SESSION cookie and handing results to a BaseStringCallback. The id goes with the request so the
 * callback can tell requests apart.
 */
package com.dravavex.im.okhttp;

import com.dravavex.im.okhttp.netrequest.OkHttpUtils;
import com.dravavex.im.utils.LogUtils;
import com.dravavex.im.utils.SharePreferenceUtil;

import java.io.File;
import java.util.Map;

/**
 * 网络请求中保存公用参数的基类
 * Post & Get 请求带上Session Cookie头
 * */

public class BaseRequest {

    // Post请求，带上Session Cookie头
    public static void post(String url, int id, Map<String, String> params, Map<String,File> filesUrl, BaseStringCallback  bsc){
        LogUtils.i("token =<hidden>");
        // With one or more files they are sent under the form field name file; a null or empty map
        // sends only the params.
        if (filesUrl != null && !filesUrl.isEmpty()){
            // The token is read on every call, so a newly stored token takes effect on the next
            // request.
            OkHttpUtils.post().id(id).addHeader("Cookie", "SESSION="+ SharePreferenceUtil.getToken()).files("file",filesUrl).url(url).params(params).build().execute(bsc);
        } else {
            OkHttpUtils.post().addHeader("Cookie", "SESSION="+SharePreferenceUtil.getToken()).id(id).url(url).params(params).build().execute(bsc);
        }
    }

    // Get请求，带上Session Cookie头
    public static void get(String url, int id, Map<String, String> params,  BaseStringCallback  bsc){
        LogUtils.i("token =<hidden>");
     OkHttpUtils.get().addHeader("Cookie", "SESSION="+SharePreferenceUtil.getToken()).id(id).url(url).params(params).build().execute(bsc);
    }
}
