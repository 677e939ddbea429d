package com.dravavex.im.ui;

//好友列表UI层数据控制器
public class ImMailListManager {
}
