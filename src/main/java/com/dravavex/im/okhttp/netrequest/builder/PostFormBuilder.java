/*
 * Collects form params and files for a POST and passes both, together with url, headers, tag and
 * id, to PostFormRequest, which decides between a plain form and multipart.
 */
package com.dravavex.im.okhttp.netrequest.builder;

import com.dravavex.im.okhttp.netrequest.request.PostFormRequest;
import com.dravavex.im.okhttp.netrequest.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表单 POST 请求；带文件时以 multipart 发送参数和文件
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> implements HasParamsable {
    /**
     * Accumulates across files calls and is never null, so PostFormRequest sees an empty list when
     * no file was added.
     */
    private final List<FileInput> files = new ArrayList<>();

    @Override
    public RequestCall build() {
        return new PostFormRequest(url, tag, params, headers, files, id).build();
    }

    /** 以同一个表单字段名 key 上传多个文件，map 的 key 是文件名 */
    public PostFormBuilder files(String key, Map<String, File> files) {
        for (Map.Entry<String, File> entry : files.entrySet()) {
            // Each map entry becomes one part under the same field name, e.g. files(img, {a.jpg:
            // f}) adds FileInput(img, a.jpg, f).
            this.files.add(new FileInput(key, entry.getKey(), entry.getValue()));
        }
        return this;
    }

    /** 一个待上传的文件 */
    public static class FileInput {
        public final String key;
        public final String filename;
        public final File file;

        public FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }
}
