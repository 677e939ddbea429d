package com.dravavex.im.runtimepermissions;

/**
 * 请求权限后得到的两种情况:
 * 授予或被拒绝
 * 外加一个未找到:
 * 当框架无法找到申请的权限时
 * 权限选项卡列表。
 */
enum Permissions {
    /**
     * NOT_FOUND is a third outcome, separate from DENIED, for permissions the framework cannot
     * find.
     */
    GRANTED, DENIED, NOT_FOUND
}
