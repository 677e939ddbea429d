/*
 * Holds one shared OkHttpClient and runs RequestCall objects on it asynchronously, delivering each
 * outcome to a Callback on the main thread through a Handler bound to the main Looper.
 * RequestCall.execute creates the Call and then hands it to execute here, which enqueues it.
 * Non-2xx codes and parse exceptions are treated as errors, and a SESSION cookie from the response
 * is saved. Each completion posts one onError or one onResponse, followed by onAfter.
 */
package com.dravavex.im.okhttp.netrequest;

import android.os.Handler;
import android.os.Looper;

import com.dravavex.im.okhttp.netrequest.builder.GetBuilder;
import com.dravavex.im.okhttp.netrequest.builder.PostFormBuilder;
import com.dravavex.im.okhttp.netrequest.callback.Callback;
import com.dravavex.im.okhttp.netrequest.request.RequestCall;
import com.dravavex.im.utils.SharePreferenceUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 网络请求入口：持有 OkHttpClient，异步执行请求，并在主线程回调 Callback。
 */
public class OkHttpUtils {

    private static volatile OkHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient okHttpClient) {
        // A null client falls back to a default OkHttpClient, which is what getInstance uses when
        // nothing was configured.
        mOkHttpClient = okHttpClient == null ? new OkHttpClient() : okHttpClient;
    }

    /** 设置(或替换)全局使用的 OkHttpClient */
    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        synchronized (OkHttpUtils.class) {
            // Replaces any earlier instance, so requests executed afterwards use the new client.
            mInstance = new OkHttpUtils(okHttpClient);
        }
        return mInstance;
    }

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            return initClient(null);
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** 执行请求；非 2xx 的应答按错误处理 */
    public void execute(final RequestCall requestCall, final Callback callback) {
        // The id is read up front so that every callback for this request carries the id set on
        // its builder.
        final int id = requestCall.getOkHttpRequest().getId();
        requestCall.getCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResultCallback(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        sendFailResultCallback(call, new IOException("request failed , response's code is : " + response.code()), callback, id);
                        return;
                    }
                    // 登录应答的 Set-Cookie 里带回 SESSION，保存后由 BaseRequest 随每个请求带上
                    for (String cookie : response.headers("Set-Cookie")) {
                        if (cookie.startsWith("SESSION=")) {
                            // substring(8) drops the eight characters of SESSION=, and split keeps
                            // the part before the first semicolon, e.g. SESSION=abc123; Path=/
                            // yields abc123.
                            SharePreferenceUtil.setToken(cookie.substring(8).split(";")[0]);
                        }
                    }
                    // Parsing runs on OkHttp's worker thread and must finish before the finally
                    // block closes the response; any exception it throws is reported through
                    // onError instead.
                    Object o = callback.parseNetworkResponse(response, id);
                    sendSuccessResultCallback(o, callback, id);
                } catch (Exception e) {
                    sendFailResultCallback(call, e, callback, id);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void sendFailResultCallback(final Call call, final Exception e, final Callback callback, final int id) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                // onAfter is posted in the same Runnable, so on the main thread it always runs
                // right after onError.
                callback.onAfter(id);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void sendSuccessResultCallback(final Object object, final Callback callback, final int id) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(object, id);
                callback.onAfter(id);
            }
        });
    }
}
