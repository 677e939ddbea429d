package com.dravavex.im.base;

/**
 * 与 BaseActivity 相同的界面模板（标题栏、点击、网络回调、跳转），供收藏详情等界面使用。
 */
public abstract class BaseActivityAppComap extends BaseActivity {
}
