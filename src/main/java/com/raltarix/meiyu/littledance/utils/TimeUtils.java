/*
 * Formats dates with a pattern in the default locale, and gives a date's day of week in the
 * default time zone.
 */
package com.raltarix.meiyu.littledance.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static final String DEFAULT_FORMAT_TWO = "yyyy-MM-dd";

    public static String date2String(Date date, String pattern) {
        // Creates a new SimpleDateFormat on each call, because its instances are not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 1 = 周日 ... 7 = 周六
     */
    public static int getWeekIndex(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
