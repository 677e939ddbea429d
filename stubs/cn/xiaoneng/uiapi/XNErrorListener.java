/** Stand-in for the customer-service chat's error listener. */
package cn.xiaoneng.uiapi;

public interface XNErrorListener {
    void onErrorCode(int errorcode);
}
