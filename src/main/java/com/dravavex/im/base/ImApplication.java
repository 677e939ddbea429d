/*
 * Application subclass that sets up every SDK and shared service once, as the process starts.
 * onCreate first stores itself in static fields, then runs the setup steps in a fixed order. That
 * order is ImHelper, the OkHttp client, WeChat registration, the Weibo SDK, Xiaoneng, JPush and
 * finally the greenDAO session. attachBaseContext installs MultiDex before onCreate runs. Other
 * code reaches this object through getInstance and the static context fields.
 */
package com.dravavex.im.base;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;
import cn.xiaoneng.uiapi.Ntalker;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dravavex.im.Constants;
import com.dravavex.im.ImHelper;
import com.dravavex.im.gen.DaoMaster;
import com.dravavex.im.gen.DaoSession;
import com.dravavex.im.okhttp.netrequest.OkHttpUtils;

import com.dravavex.im.okhttp.netrequest.log.LoggerInterceptor;
import com.dravavex.im.ui.model.UserInfoEntity;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.greendao.database.Database;

public class ImApplication extends Application {
    // 小能 siteid
    private final String siteid = "YOUR_XIAONENG_SITE_ID";
    // 小能 sdkkey
    private final String sdkkey = "YOUR_XIAONENG_SDK_KEY";
    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    private static ImApplication instance;
    public static Context applicationContext;
    private IWXAPI api;

    public static Context mContext;
    /**
     * Stays null until setUserInfo is called; the class itself never fills it.
     */
    public UserInfoEntity userInfo = null;
    // greenDao
    private DaoSession daoSession;
    public static String currentUserNick = "";

    @Override
    public void onCreate() {
        super.onCreate();

        // The static fields are assigned before any setup step, so code run during setup can
        // already use getInstance or the static contexts.
        mContext = this;
        applicationContext = this;

        instance = this;
        //初始化环信
        initEasemob();
        //网络请求
        initOkHttp();
        //初始化微信
        regtoWx();
        //微博注册
        WbSdk.install(this, new AuthInfo(this, Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE));

        //小能聊天
        initXiaoNeng();

        //极光推送
        //设置开启日志,发布时請关闭日志
        JPushInterface.init(this);
        JPushInterface.setDebugMode(true);

        // 初始化 greenDao
        initGreenDao();
    }

    /**
     * Opens or creates "im-user.db" and keeps one session for the life of the process. greenDAO's
     * DevOpenHelper drops and recreates its tables when the schema version goes up.
     */
    private void initGreenDao() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "im-user.db");
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }

    /**
     * Returns null if called before onCreate has run initGreenDao.
     */
    public DaoSession getDaoSession() {
        return daoSession;
    }

    //初始化微信
    private void regtoWx(){

        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);
        //将应用的appId注册到微信x
        api.registerApp(Constants.APP_ID);
    }

    //初始化网络请求
    private void initOkHttp() {
        // Connect and read timeouts are 30000 ms, that is 30 seconds each. Every request is also
        // passed through LoggerInterceptor with tag "TAG".
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new LoggerInterceptor("TAG"))
                .build();

        // Hands the built client to OkHttpUtils, so its requests use these timeouts and the
        // interceptor.
        OkHttpUtils.initClient(okHttpClient);
    }

    //初始化环信
    private void initEasemob(){
        // Creates the ImHelper singleton with this Application as its context.
        ImHelper.getInstance(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate, so classes from the secondary dex files
        // can be loaded.
        MultiDex.install(this);
    }

    public void setUserInfo(UserInfoEntity entity) {
        this.userInfo = entity;
    }

    public static ImApplication getInstance() {
        return instance;
    }

    private void initXiaoNeng() {
        Ntalker.getBaseInstance().enableDebug(true);
        // Passes the application context plus the site id and SDK key fields to the Xiaoneng SDK.
        Ntalker.getBaseInstance().initSDK(getApplicationContext(), siteid, sdkkey);
    }
}
