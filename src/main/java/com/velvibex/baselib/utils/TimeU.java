/*
 * Converts between date strings, Date objects and millisecond or second timestamps with
 * SimpleDateFormat, and builds Chinese duration and elapsed-time labels. A formatter is created
 * for each call, so formatting uses the default time zone and locale. The day arithmetic shifts by
 * the default zone's raw offset, which leaves out daylight saving.
 */
package com.velvibex.baselib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期相关的工具类
 */
public class TimeU {

    /**
     * 把字符串转化成日期
     * @param : format,如:yyyy-MM-dd HH:mm:ss
     * @param : dateValue,日期字符串
     */
    public static Date stringToDate(String format, String dateValue) {
        // An empty or null input gives null without parsing. A string that fails to parse also
        // gives null, after its stack trace is printed.
        if(StringU.isNullOrEmpty(dateValue)){
            return null;
        }
        String formatStr = format == null ? "yyyy-MM-dd HH:mm:ss":format;
        SimpleDateFormat SimpleStringFormat = new SimpleDateFormat(formatStr);
        //不若用户输入的不合法，则按照上面的格式转化时如果不合法也不会报错，而是自动转化
        SimpleStringFormat.setLenient(false);
        Date date = null;
        try {
            date  = SimpleStringFormat.parse(dateValue);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 格式化日期
     */
    public static String secondsToString(String format, long timeMs) {
        // The seconds are scaled to milliseconds, for example 90 becomes 90000. A zero or negative
        // input therefore also yields "".
        return TimeU.millisToString(format, timeMs * 1000);
    }

    /**
     * 将毫秒转为 String 字符串
     * @param format = "HH:mm:ss"
     * @param timeMs
     */
    public static String millisToString(String format, long timeMs) {
        String mDateTime = "";
        // Zero counts as no time, so the epoch instant itself formats as "".
        if (timeMs <= 0) {
            return mDateTime;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        mDateTime = formatter.format(new Date(timeMs));
        return mDateTime;
    }

    /**
     * 格式化日期
     */
    public static String dateToString(String format, Date date) {
        if (date == null) {
            return "";
        }

        final SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * 根据传入这两样东西的格式，转化成传入格式的日期
     * @param : dateValue,日期字符串
     * @param : dateFormat,如:yyyy-MM-dd HH:mm:ss
     * @param : backStringFormat,返回的日期格式
     */
    public static String stringToString(String dateValue, String dateFormat, String backStringFormat) {
        // If parsing fails, stringToDate returns null and dateToString turns that into "".
        return TimeU.dateToString(backStringFormat,
                TimeU.stringToDate(dateFormat, dateValue));
    }

    /**
     * 格式化时长
     */
    public static String formatMillisToHoursMinutes(long millisSeconds) {
        int minute;
        int hour;
        String result = "";
        // Up to one minute inclusive, only whole seconds are shown: 45500 gives "45秒" and 60000
        // gives "60秒".
        if (millisSeconds <= 60000) {
            long seconds = millisSeconds / 1000;
            return seconds + "秒";
        }
        hour = (int) (millisSeconds / (60 * 60 * 1000));
        // The cast applies to the remainder, which is below 3600000 and fits an int, before the
        // division into minutes. For example, 3720000 gives hour 1 and minute 2, so "1小时2分钟".
        // Leftover seconds are dropped.
        minute = (int)(millisSeconds % (60 * 60 * 1000))/(60 * 1000);
        if (hour > 0) {
            result += hour + "小时";
        }
        if (minute > 0) {
            result += minute + "分钟";
        }
        return result;
    }

    /**
     * 根据毫秒时间差参数获得 相差的天数
     * @param sMS   时间戳毫秒 时间1（暂时只要 sms 为小）
     * @param eMS   时间戳毫秒 时间2（暂时只要 ems 为大）
     * @return  相差的天数
     */
    public static long periodDays(long sMS, long eMS){
        sMS = getDaysZeroMSFromMS(sMS);
        eMS = getDaysZeroMSFromMS(eMS);
        // Both times are moved to local midnight first, so 23:00 on one day and 01:00 on the next
        // day count as 1 day. If sMS is later than eMS, the result is negative.
        return (eMS - sMS) / (1000 * 60 * 60 * 24);
    }

    /**
     * 获取时间戳所在当天 0 时 0 分 0 秒的时间戳
     * @param currentTime   时间戳毫秒
     * @return  当天 0 点的时间戳毫秒
     */
    public static long getDaysZeroMSFromMS(long currentTime){
        //获取当地时区
        TimeZone timeZone = TimeZone.getDefault();
        //获取相差的毫秒数
        int offset = timeZone.getRawOffset();
        //加上时差恰好为本地时区当天开始的毫秒数  减去这个得到整天0时0分0秒的时间戳
        return currentTime - (currentTime + offset) % (1000*3600*24);
    }

    /**
     * 获取两时刻的时间间隔
     * @param currentTimeMS 任意一个时刻的时间戳毫秒(long)
     * @param beforeTimeMS  另一个时刻的时间戳毫秒(long)
     * @return 刚刚、x分钟、y小时、z天、n年 之前
     */
    public static String getSpaceOfTimes(long currentTimeMS, long beforeTimeMS) {
        // The gap is beforeTimeMS minus currentTimeMS, so a negative gap falls into "刚刚". For
        // example, 150000 gives "2分钟前".
        long msBetweenTowTimes = beforeTimeMS - currentTimeMS;
        if(msBetweenTowTimes < (60 * 1000)) {
            return "刚刚";
        } else if( msBetweenTowTimes < (60 * 60 * 1000)) {
            return (int)(msBetweenTowTimes / (60 * 1000)) + "分钟前";
        } else if(msBetweenTowTimes < (24*60 * 60 * 1000)) {
            return (int)(msBetweenTowTimes / (60 * 60 * 1000)) + "小时前";
        } else if( msBetweenTowTimes < (365*24*60 * 60 * 1000L)) {
            return (int)(msBetweenTowTimes / (24*60 * 60 * 1000)) + "天前";
        } else {
            return (int)(msBetweenTowTimes / (365*24*60 * 60 * 1000L)) + "年前";
        }
    }

}
