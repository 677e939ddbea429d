package com.dravavex.im.okhttp.netrequest.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookie管理器（持久化）
 */
public interface CookieStore {

    /**
     * 保存url下对应的所有cookies
     */
    void add(HttpUrl uri, List<Cookie> cookie);

    /**
     * 获取url下的所有cookies
     */
    List<Cookie> get(HttpUrl uri);

    /**
     * 获取所有的cookies
     */
    List<Cookie> getCookies();

    /**
     * 移除某一个url下的cookie
     */
    boolean remove(HttpUrl uri, Cookie cookie);

    /**
     * 移除所有
     */
    boolean removeAll();
}
