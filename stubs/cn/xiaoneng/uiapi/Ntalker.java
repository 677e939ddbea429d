/**
 * Stand-in for the customer-service chat's client: no service can be reached here, so every call is
 * taken and answered 0 (success), startChat opens the chat window class it is given and the listeners
 * are never told anything. One object stands for the base and the extended instance and their message part.
 */
package cn.xiaoneng.uiapi;

import android.content.Context;
import android.content.Intent;

import cn.xiaoneng.coreapi.ChatParamsBody;

public class Ntalker {
    private static final Ntalker INSTANCE = new Ntalker();

    public static Ntalker getBaseInstance() {
        return INSTANCE;
    }

    public static Ntalker getExtendInstance() {
        return INSTANCE;
    }

    public Ntalker message() {
        return this;
    }

    public void enableDebug(boolean debug) {
    }

    public int initSDK(Context context, String siteid, String sdkkey) {
        return 0;
    }

    public int startChat(Context context, String settingid, String groupName, ChatParamsBody params,
                         Class<?> chatActivity) {
        context.startActivity(new Intent(context, chatActivity).putExtra("settingid", settingid));
        return 0;
    }

    public int logout() {
        return 0;
    }

    public void setOnUnreadmsgListener(OnUnreadmsgListener listener) {
    }

    public void setOnErrorListener(XNErrorListener listener) {
    }
}
