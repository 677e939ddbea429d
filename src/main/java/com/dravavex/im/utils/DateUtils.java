/*
 * Turns millisecond timestamps into short labels and sorts invite notices newest first. showDay
 * compares calendar fields in the device's default time zone, so labels follow local calendar days
 * rather than 24-hour spans.
 */
package com.dravavex.im.utils;

import com.dravavex.im.ui.model.notice.InviteMessageEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 时间显示与排序。
 */
public class DateUtils {

    /**
     * 毫秒时间戳转显示文字：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"。
     */
    public static String showDay(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            // Within one year the day-of-year difference picks the label; a future time gives a
            // negative value and falls through to the month-day format.
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return hm;
            }
            if (days == 1) {
                return "昨天 " + hm;
            }
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
        }
        // Across a new year the day-of-year difference does not work, so today minus one day is
        // checked: the previous year's last day still reads as yesterday.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + hm;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * 好友申请按时间倒序(最新的在前)。
     */
    public static void listSort(List<InviteMessageEntity> list) {
        Collections.sort(list, new Comparator<InviteMessageEntity>() {
            @Override
            public int compare(InviteMessageEntity o1, InviteMessageEntity o2) {
                long t1 = o1.getTime();
                long t2 = o2.getTime();
                // The reversed comparison gives descending time; equal times keep their order
                // because Collections.sort is stable.
                return t1 < t2 ? 1 : (t1 == t2 ? 0 : -1);
            }
        });
    }
}
