package com.dravavex.im.ui;

//个人信息UI层控制器
public class ImMeManager {
}
