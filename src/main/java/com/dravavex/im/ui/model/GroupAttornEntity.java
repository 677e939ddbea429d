package com.dravavex.im.ui.model;

/**
 * Group member page used for transfer, admin choice and member removal (same shape as GroupMember).
 */
public class GroupAttornEntity extends GroupMember {
}
