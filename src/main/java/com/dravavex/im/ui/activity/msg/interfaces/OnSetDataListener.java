/*
 * Single-method callback interface that passes an int type value to its implementer.
 */
package com.dravavex.im.ui.activity.msg.interfaces;

public interface OnSetDataListener {
    void onSetdataType(int type);
}
