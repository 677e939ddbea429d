/*
 * Turns a Uri returned by a file picker into a local file path, or returns null when it cannot
 * find one. getPath checks the scheme in a fixed order. A file Uri gives its own path, a document
 * Uri on API 19+ goes to getDocumentPath, and any other content Uri is queried directly.
 * getDocumentPath maps the id of each known document provider either to a path or to a MediaStore
 * or downloads query. Every query ends in getDataColumn, which reads the DATA column of the first
 * matching row.
 */
package com.dravavex.im.utils;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把文件选择器返回的 Uri 换成本地文件路径；找不到时返回 null。
 */
public class UriToUrlUtils {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri needs no lookup, because its path part is already the file path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // The document check has to come before the plain content check, because document Uris
        // also use the content scheme. The version guard keeps DocumentsContract calls away from
        // older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            return getDocumentPath(context, uri);
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getDocumentPath(Context context, Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            // External storage ids have the form "volume:relative path", and only the primary
            // volume is mapped. For example "primary:DCIM/a.jpg" becomes the external storage
            // directory plus "/DCIM/a.jpg". Any other volume falls through to null.
            String[] split = docId.split(":");
            if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            // An id with the "raw:" prefix already holds the full path after those four
            // characters.
            if (docId.startsWith("raw:")) {
                return docId.substring(4);
            }
            try {
                // Any other id is parsed as a numeric row id and appended to the public downloads
                // Uri. A non-numeric id returns null instead of throwing.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            // Media ids have the form "type:rowId". The type picks the MediaStore table, an
            // unknown type uses the general files table, and the row id is bound into the _id
            // selection.
            String[] split = docId.split(":");
            Uri contentUri;
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                contentUri = MediaStore.Files.getContentUri("external");
            }
            return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
        }
        return null;
    }

    /**
     * Projects only the DATA column and returns the value from the first row. It returns null when
     * the cursor is null or empty, or when the query throws, in which case the error is logged.
     * The cursor is closed in finally on every path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            LogUtils.e("查询文件路径失败=" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
