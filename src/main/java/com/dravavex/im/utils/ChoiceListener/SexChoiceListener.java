/*
 * Callback that receives a chosen sex value as a string.
 */
package com.dravavex.im.utils.ChoiceListener;

public interface SexChoiceListener {
    void onSexChoice(String sex);
}
