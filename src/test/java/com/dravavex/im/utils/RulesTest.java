/*
 * Unit tests that fix three client-side rules: which strings RegexUtils accepts as phone numbers
 * and as passwords, and the order PinyinComparator gives contact beans whose sort letters come
 * from CharacterParser's pinyin initials.
 */
package com.dravavex.im.utils;

import com.dravavex.im.widget.sidebar.PinyinComparator;
import com.dravavex.im.widget.sidebar.bean.CharacterParser;
import com.dravavex.im.widget.sidebar.bean.GroupMemberBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that the login, register and contact screens rest on. */
public class RulesTest {

    @Test
    public void phoneNumbers() {
        assertTrue(RegexUtils.etPhoneRegex("13800001111"));
        // The refused cases are a leading 2, only ten digits and a trailing letter; the accepted
        // number has eleven digits and starts with 1.
        assertFalse(RegexUtils.etPhoneRegex("23800001111"));
        assertFalse(RegexUtils.etPhoneRegex("1380000111"));
        assertFalse(RegexUtils.etPhoneRegex("1380000111a"));
    }

    @Test
    public void passwordsNeedTwoKindsOfCharacters() {
        assertTrue(RegexUtils.rexCheckPassword("abc123"));
        assertTrue(RegexUtils.rexCheckPassword("abc#de"));
        // Letters only and digits only are refused even at six characters, and ab12 is refused
        // though it mixes two kinds, so length counts too.
        assertFalse(RegexUtils.rexCheckPassword("abcdef"));
        assertFalse(RegexUtils.rexCheckPassword("123456"));
        assertFalse(RegexUtils.rexCheckPassword("ab12"));
    }

    @Test
    public void contactsSortByPinyinWithHashLast() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("zs", parser.getSelling("张三"));
        List<GroupMemberBean> list = new ArrayList<>();
        for (String name : new String[]{"王五", "#号", "李四", "阿明"}) {
            GroupMemberBean bean = new GroupMemberBean();
            bean.setNickname(name);
            // The first pinyin initial, upper-cased, becomes the sort letter; an initial outside A
            // to Z, as for #号, is stored as # instead.
            String letter = parser.getSelling(name).substring(0, 1).toUpperCase();
            bean.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
            list.add(bean);
        }
        // Expected order is a, l, w, then #, so this passes only if the comparator puts # after
        // every letter.
        Collections.sort(list, new PinyinComparator());
        assertEquals("阿明", list.get(0).getNickname());
        assertEquals("李四", list.get(1).getNickname());
        assertEquals("王五", list.get(2).getNickname());
        assertEquals("#号", list.get(3).getNickname());
    }
}
