/*
 * Date helpers that build a new SimpleDateFormat with the default locale on each call, so no
 * formatter is shared between threads.
 */
package com.elrebex.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static Date now() {
        return new Date();
    }

    public static String format(Date date) {
        return formatDate(date, DEFAULT_PATTERN);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 解析 "yyyy-M-d" 形式的日期
     */
    public static Date parse(String text) throws ParseException {
        // The single-letter fields accept one- or two-digit months and days; unparseable text
        // throws ParseException.
        return new SimpleDateFormat("yyyy-M-d", Locale.getDefault()).parse(text);
    }

    /**
     * 周岁年龄，生日未到的当年不计
     */
    public static int getAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One year is subtracted when this year's birthday month and day are not yet reached; a
        // birthday in the future is clamped to age 0.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }
}
