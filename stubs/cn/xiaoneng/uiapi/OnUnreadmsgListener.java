/** Stand-in for the customer-service chat's unread-message listener. */
package cn.xiaoneng.uiapi;

public interface OnUnreadmsgListener {
    void onUnReadMsg(String settingid, String username, String msgcontent, int unReadCount);
}
