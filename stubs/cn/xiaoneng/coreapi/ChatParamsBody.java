/** Stand-in for the customer-service chat's chat-window parameters (the app passes them empty). */
package cn.xiaoneng.coreapi;

public class ChatParamsBody {
}
