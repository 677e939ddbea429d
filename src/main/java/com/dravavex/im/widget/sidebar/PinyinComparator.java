/*
 * Orders GroupMemberBean items by their sort letters in String order, putting every "#" or missing
 * letter after all others.
 */
package com.dravavex.im.widget.sidebar;

import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import java.util.Comparator;

/**
 * 按拼音首字母排序，"#" 排在最后；同一字母内保持原有顺序。
 */
public class PinyinComparator implements Comparator<GroupMemberBean> {

    @Override
    public int compare(GroupMemberBean o1, GroupMemberBean o2) {
        // A null sort letter counts as "#", so a member without letters sorts into the "#" group
        // instead of failing on equals.
        String s1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
        String s2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
        boolean other1 = s1.equals("#");
        boolean other2 = s2.equals("#");
        if (other1 || other2) {
            // Two "#" entries compare equal; otherwise the "#" side is the larger, e.g. "#"
            // against "A" returns 1.
            return other1 == other2 ? 0 : (other1 ? 1 : -1);
        }
        return s1.compareTo(s2);
    }
}
