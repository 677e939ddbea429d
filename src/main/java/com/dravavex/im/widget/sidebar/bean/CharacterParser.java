/*
 * Replaces each character whose two-byte GB2312 code lies in the range covered by BOUNDS with the
 * LETTERS entry for the segment it falls in. ASCII characters, characters outside that range and
 * characters that GB2312 cannot encode in two bytes pass through unchanged.
 */
package com.dravavex.im.widget.sidebar.bean;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母：按 GB2312 一级汉字(按拼音排列)的区位边界查表。
 * 一级字库以外的字符(英文、数字、二级汉字、符号)原样保留。
 */
public class CharacterParser {
    private static final Charset GB2312 = Charset.forName("GB2312");
    /** 各声母段在 GB2312 中的起始编码，最后一项是一级汉字的结束编码(含) */
    private static final int[] BOUNDS = {
            45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324, 49896, 50371,
            50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55289};
    /**
     * 23 letters for 24 bounds: LETTERS[i] covers codes from BOUNDS[i] up to one below
     * BOUNDS[i+1], and the last bound closes the 'z' segment.
     */
    private static final char[] LETTERS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

    private static CharacterParser instance;

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * 把字符串中的一级汉字换成其拼音首字母(小写)，例："张三abc" 得 "zsabc"。null 得 ""。
     */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        if (chs == null) {
            return "";
        }
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            // Characters below 128 are copied without any encoding.
            sb.append(c < 128 ? c : firstLetter(c));
        }
        return sb.toString();
    }

    private char firstLetter(char c) {
        byte[] b = String.valueOf(c).getBytes(GB2312);
        // A character that does not encode to exactly two GB2312 bytes is returned as it is.
        if (b.length != 2) {
            return c;
        }
        int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
        if (code < BOUNDS[0] || code > BOUNDS[BOUNDS.length - 1]) {
            return c;
        }
        // Scanning down from the last segment, the first bound not above code wins; a code equal
        // to the final bound is never tested directly and still maps to 'z'.
        for (int i = LETTERS.length - 1; i >= 0; i--) {
            if (code >= BOUNDS[i]) {
                return LETTERS[i];
            }
        }
        return c;
    }
}
