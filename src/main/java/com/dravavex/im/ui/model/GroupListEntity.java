package com.dravavex.im.ui.model;

/**
 * Page of the user's groups (same shape as GroupMember).
 */
public class GroupListEntity extends GroupMember {
}
