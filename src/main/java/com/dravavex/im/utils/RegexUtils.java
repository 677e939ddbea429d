/*
 * Validates form input against fixed patterns, and every check returns false for null instead of
 * throwing. The password check pairs a length-and-charset pattern with three containment patterns
 * and counts the character kinds present.
 */
package com.dravavex.im.utils;

import java.util.regex.Pattern;

/**
 * 表单校验规则。
 */
public class RegexUtils {
    /** 大陆手机号：1 开头的 11 位数字 */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /** 邮箱：本地部分@域名.顶级域(至少两个字母) */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** 密码：6-20 位，由数字、字母、符号(除空格外的可见 ASCII 字符)组成 */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,20}$");
    private static final Pattern HAS_DIGIT = Pattern.compile(".*\\d.*");
    private static final Pattern HAS_LETTER = Pattern.compile(".*[A-Za-z].*");
    /**
     * Anything but an ASCII letter or digit counts as a symbol, which after the PASSWORD check
     * means printable ASCII punctuation.
     */
    private static final Pattern HAS_SYMBOL = Pattern.compile(".*[^A-Za-z0-9].*");
    /** 2-20 个汉字(单位、职位) */
    private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]{2,20}$");
    /** 2-4 个汉字(真实姓名) */
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5]{2,4}$");

    public static boolean etPhoneRegex(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean etEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 密码必须包含数字、字母、符号中的两种以上，长度 6-20 位。
     */
    public static boolean rexCheckPassword(String password) {
        if (password == null || !PASSWORD.matcher(password).matches()) {
            return false;
        }
        int kinds = 0;
        if (HAS_DIGIT.matcher(password).matches()) kinds++;
        if (HAS_LETTER.matcher(password).matches()) kinds++;
        if (HAS_SYMBOL.matcher(password).matches()) kinds++;
        // For example, abc123 has two kinds and passes, abcdefgh has one and fails, and a!b@1
        // fails on length before any counting.
        return kinds >= 2;
    }

    public static boolean isChinese(String str) {
        return str != null && CHINESE.matcher(str).matches();
    }

    public static boolean isName(String str) {
        // Only the basic CJK range counts, so names with a middle dot fail.
        return str != null && NAME.matcher(str).matches();
    }
}
