/*
 * Converts between epoch times, Date objects and formatted strings, and measures intervals against
 * the current clock, using the device's default time zone and locale through Calendar and
 * SimpleDateFormat. Units are mixed: some methods take or return milliseconds, others seconds, and
 * longToDateString and getBetweenFromTimestamp guess the unit from whether the number has exactly
 * ten digits. Formatting goes through dateToString, and the interval methods compare second-based
 * times against getCurrentTime.
 */
package com.telteno.care2.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyDateUtils
{
    public final static String PATTERN_DAY = "yyyy-MM-dd";
    public final static String PATTERN_DAY_SLASH = "yyyy/MM/dd";
    public final static String PATTERN_MINUTES = "yyyy-MM-dd HH:mm";
    public final static String PATTERN_MINUTES_SLASH = "yyyy/MM/dd HH:mm";
    public final static String PATTERN_MINUTES_UNDERLINE = "yyyy-MM-dd_HHmm";
    public final static String PATTERN_SECOND = "yyyy-MM-dd HH:mm:ss";
    public final static String PATTERN_SECOND_SLASH = "yyyy/MM/dd HH:mm:ss";
    public final static String PATTERN_SECOND_UNDERLINE = "yyyy-MM-dd_HHmmss";
    public final static String PATTERN_TIMESTAMP2STRINGSTAMP = "yyyyMMddHHmmss";
    public final static String PATTERN_TIME_HOUR_MIN = "HH:mm";

    private static SimpleDateFormat format;

    /**
     * Returns the day of week, Monday being 1 and Sunday 7.
     */
    public static int dayForWeek(long pTime)
    {
        format = new SimpleDateFormat(PATTERN_DAY);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(pTime);
        int dayForWeek = 0;
        // Calendar numbers Sunday as 1 through Saturday as 7, so subtracting one gives Monday 1 to
        // Saturday 6 and Sunday is moved to 7; a Wednesday has DAY_OF_WEEK 4 and returns 3. pTime
        // is in milliseconds.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            dayForWeek = 7;
        else
            dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        return dayForWeek;
    }

    public static String dayForWeekStr(long pTime) throws Exception
    {
        int week = dayForWeek(pTime);
        String week_str = "";
        // Maps 1 to 7 onto a weekday label; any other value would leave the empty string, though
        // dayForWeek only yields 1 to 7.
        switch (week)
        {
            case 1:
                week_str = "周一";
                break;
            case 2:
                week_str = "周二";
                break;
            case 3:
                week_str = "周三";
                break;
            case 4:
                week_str = "周四";
                break;
            case 5:
                week_str = "周五";
                break;
            case 6:
                week_str = "周六";
                break;
            case 7:
                week_str = "周日";
                break;
        }
        return week_str;
    }

    /**
     * Retrieves the current time in seconds.
     * 
     * @return The current time in seconds
     */
    public static final int getCurrentTime()
    {
        // Truncates to whole seconds and narrows to int, the unit the interval methods below
        // compare against.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * Converts milliseconds to seconds.
     */
    public static final long getTimeSecond(long time)
    {
        return time / 1000L;
    }

    public static final String getTimeNowMinSlash()
    {
        Calendar c = Calendar.getInstance();
        return dateToString(c.getTime(), PATTERN_MINUTES_SLASH);
    }

    public static final String getTimeNowMinUnderLine()
    {
        Calendar c = Calendar.getInstance();
        return dateToString(c.getTime(), PATTERN_MINUTES_UNDERLINE);
    }

    public static final String getTimestampNow()
    {
        Calendar c = Calendar.getInstance();
        return longToDateString(c.getTimeInMillis());
    }

    public static final String getTimeNowSecondSlash()
    {
        Calendar c = Calendar.getInstance();
        return dateToString(c.getTime(), PATTERN_SECOND_SLASH);
    }

    public static final String getTimeNowSecondUnderLine()
    {
        Calendar c = Calendar.getInstance();
        return dateToString(c.getTime(), PATTERN_SECOND_UNDERLINE);
    }

    public static final String getTimeNowDate()
    {
        Calendar c = Calendar.getInstance();
        return dateToString(c.getTime(), PATTERN_DAY);
    }

    public static final String getTimeHour_Min()
    {
        Calendar c = Calendar.getInstance();
        return dateToString(c.getTime(), PATTERN_TIME_HOUR_MIN);
    }

    /**
     * Returns seconds, not milliseconds; a negative days moves backwards.
     */
    public static final long getDaysAfter(int days)
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return getTimeSecond(c.getTimeInMillis());
    }

    public static final long getDaysAfter(Long timestamp, int days)
    {
        Calendar c = Calendar.getInstance();
        // timestamp is read as milliseconds while the result is in seconds, so a value returned
        // here must be multiplied by 1000 before being passed back in.
        c.setTimeInMillis(timestamp);
        c.add(Calendar.DAY_OF_MONTH, days);
        return getTimeSecond(c.getTimeInMillis());
    }

    public static final long getMinuteAfter(Long timestamp, int minute)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        c.add(Calendar.MINUTE, minute);
        return getTimeSecond(c.getTimeInMillis());
    }

    public static final long getMinuteAfter(int minute)
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minute);
        return getTimeSecond(c.getTimeInMillis());
    }

    public static final String longToDateString(long dateTime, String pattern)
    {
        Date date = null;
        // A ten-digit value is taken as seconds and scaled to milliseconds; any other length is
        // used as milliseconds, so 1700000000 becomes 1700000000000 ms while a thirteen-digit
        // value passes through unchanged.
        if (String.valueOf(dateTime).length() == 10)
            date = new Date(dateTime * 1000);
        else
            date = new Date(dateTime);

        return dateToString(date, pattern);
    }

    /**
     * convert long time to "yyyyMMddHHmmss".
     */
    public static final String longToDateString(long dateTime)
    {
        return longToDateString(dateTime, PATTERN_TIMESTAMP2STRINGSTAMP);
    }

    public static final String dateToString(Date date, String pattern)
    {
        // A new formatter per call, since SimpleDateFormat is not thread-safe and cannot be shared
        // without locking.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(date);
    }

    public static final String dateToString(Date date)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(PATTERN_SECOND);
        return formatter.format(date);
    }

    public static final Date stringToDate(String dateInString, String pattern)
    {
        DateFormat df = new SimpleDateFormat(pattern);

        Date date = null;
        try
        {
            // On a parse failure the stack trace is printed and null is returned, so callers must
            // check for null.
            date = df.parse(dateInString);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        return date;
    }

    public static final Date stringToDate(String dateInString)
    {
        return stringToDate(dateInString, PATTERN_SECOND);
    }

    /**
     * @param time
     *            the time of unix
     */
    public static int getDaysBetweenFromTimestamp(long time)
    {
        // time is in seconds; the absolute difference treats past and future alike, and integer
        // division truncates, so 172799 seconds apart gives 1 day.
        int days = (int) Math.abs(getCurrentTime() - time) / (3600 * 24);
        return days;
    }

    public static int getDaysBetweenFromTimestamp(long time1, long time2)
    {
        int days = (int) Math.abs(time2 - time1) / (3600 * 24);
        return days;
    }

    public static int getHoursBetweenFromTimestamp(long time)
    {
        int hours = (int) Math.abs(getCurrentTime() - time) / (3600);
        return hours;
    }
    
    public static int getMinuteBetweenFromTimestamp(long time)
    {
        int minute = (int) Math.abs(getCurrentTime() - time) / (60);
        return minute;
    }

    public static int getSecondBetweenFromTimestamp(long time)
    {
        // Gives elapsed seconds only when time is positive and in the past; a future or
        // non-positive time yields 0.
        return ((int) (getCurrentTime() - time)) > 0 && time > 0 ? ((int) Math.abs(getCurrentTime() - time)) : 0;
    }

    public static String getBetweenFromTimestamp(long time)
    {
        // 毫秒转秒
        if (String.valueOf(time).length() != 10)
            time = getTimeSecond(time);

        // Tries days, then hours, then minutes, returning the first nonzero count with its unit
        // suffix; for a time 5000 seconds ago, days is 0 and hours is 1, so it returns 1 with the
        // hour suffix. Future times are counted by absolute value in these three steps.
        int between = getDaysBetweenFromTimestamp(time);
        if (between > 0)
            return between + "天";

        between = getHoursBetweenFromTimestamp(time);
        if (between > 0)
            return between + "小时";

        between = getMinuteBetweenFromTimestamp(time);
        if (between > 0)
            return between + "分钟";

        // Reached only when the two times are under a minute apart; a future time here gives 0
        // seconds.
        between = getSecondBetweenFromTimestamp(time);
        if (between >= 0)
            return between + "秒";

        return "";
    }

    public static int getDaysLeftFromTimestamp(long time)
    {
        // Whole days until a future time in seconds, truncated; a time 90000 seconds ahead gives
        // 1, and a past, current or non-positive time gives -1.
        return ((int) (time - getCurrentTime())) > 0 && time > 0 ? ((int) (time - getCurrentTime())) / (3600 * 24) : -1;
    }

    /**
     * Judge if time is today
     */
    public static boolean isToday(long time)
    {
        Calendar cl = Calendar.getInstance();
        // time is in seconds; it counts as today only when day of month, month and year all equal
        // the current date in the default time zone.
        cl.setTimeInMillis(time * 1000);
        if (cl.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                && cl.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)
                && cl.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR))
            return true;

        return false;
    }
}
