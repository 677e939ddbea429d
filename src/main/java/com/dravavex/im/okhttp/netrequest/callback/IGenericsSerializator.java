package com.dravavex.im.okhttp.netrequest.callback;

/**
 * 序列化接口
 */
public interface IGenericsSerializator {
    <T> T transform(String response, Class<T> classOfT);
}
