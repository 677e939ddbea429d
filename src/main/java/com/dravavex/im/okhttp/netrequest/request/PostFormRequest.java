/*
 * Builds the POST body for PostFormBuilder. Fields alone become a url-encoded form; fields plus
 * files become multipart form-data, with the fields first and then one part per file.
 */
package com.dravavex.im.okhttp.netrequest.request;

import com.dravavex.im.okhttp.netrequest.builder.PostFormBuilder.FileInput;

import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 表单 POST：没有文件时发 application/x-www-form-urlencoded，有文件时发 multipart/form-data
 */
public class PostFormRequest extends OkHttpRequest {
    private final List<FileInput> files;

    public PostFormRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, List<FileInput> files, int id) {
        super(url, tag, params, headers, id);
        this.files = files;
    }

    @Override
    protected RequestBody buildRequestBody() {
        // With no files, even a null or empty params map yields an empty form body, since a POST
        // needs a body.
        if (files == null || files.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
            return builder.build();
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Multipart field parts are added in the params map's iteration order, before any
                // file part.
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        for (FileInput input : files) {
            // The content type is looked up from the extension of the file name given, not from
            // the File's path: a.png gives image/png, while an unknown extension gives null and
            // falls back to application/octet-stream.
            String type = URLConnection.getFileNameMap().getContentTypeFor(input.filename);
            // A file-backed RequestBody reads the file when the request is written, so the file
            // must still exist at that point.
            RequestBody body = RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), input.file);
            builder.addFormDataPart(input.key, input.filename, body);
        }
        return builder.build();
    }

    @Override
    protected Request buildRequest(Request.Builder builder, RequestBody requestBody) {
        return builder.post(requestBody).build();
    }
}
