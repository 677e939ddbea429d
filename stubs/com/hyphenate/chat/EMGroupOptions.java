/** Stand-in for the chat SDK's group options (no server can be had here). */
package com.hyphenate.chat;

public class EMGroupOptions {

    public int maxUsers = 200;
    public EMGroupManager.EMGroupStyle style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
}
