/*
 * Lets a type expose the CookieStore that keeps its persisted cookies.
 */
package com.dravavex.im.okhttp.netrequest.cookie.store;

/**
 * 获取Cookie管理器
 */
public interface HasCookieStore {

    CookieStore getCookieStore();

}
