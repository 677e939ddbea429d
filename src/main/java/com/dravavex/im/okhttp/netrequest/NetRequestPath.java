/*
 * Holds the server base address and the endpoint URLs built from it for account, home page,
 * feedback and order requests.
 */
package com.dravavex.im.okhttp.netrequest;

public class NetRequestPath {

    /**
     * Every path below is concatenated from this value when the class initializes. Assigning a new
     * SERVER_PATH afterwards therefore leaves the existing URLs unchanged.
     */
    public static String SERVER_PATH = "http://api.example";

    public static String SIGN  = "YOUR_SIGN_KEY";//签名


    //登录和注册相关
    public static String POST_GETCODE = SERVER_PATH + "/Api/User/getCode";//获取验证码
    public static String POST_REGISTER = SERVER_PATH + "/Api/User/reg";//注册
    public static String POST_LOGIN = SERVER_PATH + "/Api/User/login";//登录
    public static String POST_RESETPSW = SERVER_PATH + "/Api/User/resetPassword";//重置密码
    public static String POST_PASSWORD = SERVER_PATH + "/Api/User/password";//修改密码
    public static String POST_MODIFYINFO = SERVER_PATH+ "/Api/User/updateUserInfo";//修改个人信息

    //首页相关
    public static String GET_HOME = SERVER_PATH + "/Api/Index/home";//首页接口
    public static String GET_ABOUTUS = SERVER_PATH + "/Api/User/aboutUs";//关于我们
    public static String GET_ABOUTINFO = SERVER_PATH + "/Api/User/aboutInfo";//关于我们详情
    public static String GET_IDEA = SERVER_PATH + "/Api/Index/idea";//意见反馈


    public static String GET_GETORDERLIST = SERVER_PATH + "/Api/User/getOrderList";//获取订单列表
    public static String GET_MY = SERVER_PATH + "/Api/User/my";//获取个人信息

}
