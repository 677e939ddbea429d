/*
 * Single-method callback interface reporting an int position when an item is removed.
 */
package com.dravavex.im.ui.activity.msg.interfaces;

public interface OnRemoveListener {
    void onRemoveItem(int position);
}
