/*
 * Formats epoch timestamps as text and compares or converts calendar days, all in the default time
 * zone. The four formatDate overloads funnel into formatDate(long, SimpleDateFormat). The string
 * overloads turn their input into a long with TypeConversionUtil. That final overload rejects
 * values that are not positive and catches formatting errors. isSameDay builds on formatDate,
 * while the other methods work on Calendar or parse yyyy-MM-dd strings. Their errors are logged
 * and mapped to an empty string, false or 0.
 */
package com.zensanor.commonlib.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * Day offsets from today in the form getOneDayDate takes, where 0 is today and -1 is
     * yesterday.
     */
    public static final int YESTERDAY_TYPE = -1;
    public static final int TODAY_TYPE = 0;
    public static final int THREE_DAYS_BEFORE = -3;
    public static final int SECOND_DAYS_BEFORE = -2;


    public static String formatDate(String timeStr, SimpleDateFormat simpleDateFormat){

        if (!TextUtils.isEmpty(timeStr)) {
            // The default -1 is not positive, so whenever it is returned the final overload gives
            // an empty string.
            long timeMillis = TypeConversionUtil.longValueOf(timeStr, -1L);
            return formatDate(timeMillis, simpleDateFormat);
        }
        return "";
    }

    public static String formatDate(String timeStr, String style){

        if (!TextUtils.isEmpty(timeStr) && !TextUtils.isEmpty(style)) {
            SimpleDateFormat simpleDateFormat;
            // An invalid pattern makes this constructor throw IllegalArgumentException outside any
            // try, so the exception reaches the caller.
            simpleDateFormat = new SimpleDateFormat(style);

            long timeMillis = TypeConversionUtil
                    .longValueOf(timeStr, -1L);
            return formatDate(timeMillis, simpleDateFormat);
        }
        return "";
    }


    public static String formatDate(long timeMillis, String style) {

        if (!TextUtils.isEmpty(style)) {
            SimpleDateFormat simpleDateFormat;
            simpleDateFormat = new SimpleDateFormat(style);
            return formatDate(timeMillis, simpleDateFormat);
        }
        return "";
    }


    public static String formatDate(long timeMillis, SimpleDateFormat simpleDateFormat) {

        String date = "";
        // Zero and negative values give an empty string.
        if (timeMillis > 0 && simpleDateFormat != null) {
            try {

                // values of up to 10 digits are taken as seconds
                String timeMillisStr = String.valueOf(timeMillis);
                // For example 1700000000 has ten digits and becomes 1700000000000 ms, while a
                // 13-digit millisecond value passes unchanged.
                if (timeMillisStr.length() <= 10) {
                    timeMillis *= 1000l;
                }
                date = simpleDateFormat.format(new Date(timeMillis));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public static boolean isSameDay(String firTimeMillis, String secTimeMillis) {

        try {
            String firDay = formatDate(firTimeMillis, "yyyyMMdd");
            String secDay = formatDate(secTimeMillis, "yyyyMMdd");
            // Both sides go through the seconds-or-milliseconds check, so the two values may
            // differ in unit. If either one formats to empty, the answer is false.
            return !TextUtils.isEmpty(firDay) && !TextUtils.isEmpty(secDay) && TextUtils.equals(firDay, secDay);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public static boolean isSameMonth(String firTimeMillis, String secTimeMillis) {
        try {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            // These values are read as milliseconds only, without the ten-digit seconds rule that
            // formatDate applies.
            cal1.setTimeInMillis(TypeConversionUtil.longValueOf(firTimeMillis));
            cal2.setTimeInMillis(TypeConversionUtil.longValueOf(secTimeMillis));
            int firYear = cal1.get(Calendar.YEAR);
            int secYear = cal2.get(Calendar.YEAR);
            int firMonth = cal1.get(Calendar.MONTH);
            int secMonth = cal2.get(Calendar.MONTH);
            // The year is compared too, so the same month in two different years gives false.
            return firYear == secYear && firMonth == secMonth;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断一个Long值的日期是不是今天
     *
     * @return Boolean
     */
    public static boolean isToday(long timestamp) {
        // 当前时间
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(new Date(System.currentTimeMillis()));

        Calendar calendarTimestamp = Calendar.getInstance();
        // The timestamp is taken as milliseconds. Matching year and day of year makes this a
        // calendar-day test, not a rolling 24-hour window.
        calendarTimestamp.setTime(new Date(timestamp));

        // 比较
        return calendarTimestamp.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR)
                && (calendarTimestamp.get(Calendar.DAY_OF_YEAR) - calendarNow
                .get(Calendar.DAY_OF_YEAR)) == 0;
    }

    /**
     * 获得相应的日期（昨天或者前天）
     * @param num 天数前，例如，今天为0，继而可以推到昨天为-1，前天为-2
     */
    public static String getOneDayDate(int num) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries over month and year bounds, so -1 on the first of a month gives the
        // last day of the month before.
        calendar.add(Calendar.DATE, num);

        Date newDate = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return formatter.format(newDate);
    }

    /**
     * 两个字符串格式的时间相差的天数
     * @param startDate 例如 2015-10-10
     * @param endDate 例如 2015-10-12
     * @return 例如 返回 2
     */
    public static int difDaysByMillisecond(String startDate, String endDate) {
        // Empty input gives 0, and so does an unparsable date, since days keeps its initial value.
        if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)){
            return 0;
        }

        int days = 0;
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        try {
            Date start = simpleFormat.parse(startDate);
            Date end = simpleFormat.parse(endDate);
            // Both dates parse to local midnight. The difference is rounded to whole days, so a
            // daylight-saving day of 23 or 25 hours still counts as one day. If end is before
            // start, the result is negative.
            days = (int) Math.round((end.getTime() - start.getTime()) / (double) (1000 * 60 * 60 * 24));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    /***
     * 获取拆分后的日期的起始时间
     */
    public static long getTimeByDayBegin(String currDay){

        if (TextUtils.isEmpty(currDay)){
            return 0;
        }
        // Appending a time and parsing with the full pattern yields the epoch milliseconds of
        // local midnight for a yyyy-MM-dd day. A parse failure returns 0.
        String beginTime = currDay + " 00:00:00";
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleFormat = new SimpleDateFormat(format, Locale.getDefault());
        try {
            return simpleFormat.parse(beginTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /***
     * 获取拆分后的日期的结束时间
     */
    public static long getTimeByDayEnd(String currDay){

        if (TextUtils.isEmpty(currDay)){
            return 0;
        }
        // The result is the start of the last whole second of the day, so times in the day's final
        // 999 ms lie after the returned value.
        String beginTime = currDay + " 23:59:59";
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleFormat = new SimpleDateFormat(format, Locale.getDefault());
        try {
            return simpleFormat.parse(beginTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
