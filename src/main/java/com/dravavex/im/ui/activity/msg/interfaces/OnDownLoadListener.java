/*
 * Single-method callback interface that hands an int position to its implementer.
 */
package com.dravavex.im.ui.activity.msg.interfaces;

/**
 * Description:下载
 */
public interface OnDownLoadListener {
    void onDownLoadFile(int position);
}
