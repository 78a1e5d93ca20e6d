/*
 * Pins down the date helpers' rules. A timestamp of exactly ten digits counts as seconds and any
 * other length as milliseconds. Day gaps are whole days whatever their order. The elapsed-time
 * text names only its largest non-zero unit.
 */
package com.telteno.care2;

import com.telteno.care2.utils.MyDateUtils;

import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MyDateUtils: seconds or milliseconds by digit count, whole days between, the unit shown. */
public class MyDateUtilsTest {

    @Test
    public void tenDigitsAreSecondsAnyOtherLengthMilliseconds() {
        TimeZone zone = TimeZone.getDefault();
        // UTC makes the expected strings independent of the machine's zone; the finally block puts
        // the old default back so later tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("20231114221320", MyDateUtils.longToDateString(1700000000L));
            assertEquals("20231114221320", MyDateUtils.longToDateString(1700000000123L));
            // Nine digits is read as milliseconds: 999999999 ms is 11 days 13:46:39 past the
            // epoch, hence January 12.
            assertEquals("19700112134639", MyDateUtils.longToDateString(999999999L));
            assertEquals("2023-11-14 22:13:20", MyDateUtils.longToDateString(1700000000L, MyDateUtils.PATTERN_SECOND));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void daysBetweenAreWholeDaysEitherWay() {
        // 90000 s is one day plus an hour and rounds down to 1; 86399 s is one second short of a
        // day and gives 0.
        assertEquals(1, MyDateUtils.getDaysBetweenFromTimestamp(0, 90000));
        assertEquals(1, MyDateUtils.getDaysBetweenFromTimestamp(90000, 0));
        assertEquals(0, MyDateUtils.getDaysBetweenFromTimestamp(0, 86399));
        long now = System.currentTimeMillis() / 1000;
        assertEquals(2, MyDateUtils.getDaysBetweenFromTimestamp(now - 2 * 86400 - 100));
        assertEquals(2, MyDateUtils.getDaysBetweenFromTimestamp(now + 2 * 86400 + 100));
    }

    @Test
    public void betweenShowsTheLargestNonZeroUnit() {
        long now = System.currentTimeMillis() / 1000;
        assertEquals("3天", MyDateUtils.getBetweenFromTimestamp(now - 3 * 86400 - 60));
        assertEquals("2小时", MyDateUtils.getBetweenFromTimestamp(now - 7230));
        assertEquals("2小时", MyDateUtils.getBetweenFromTimestamp((now - 7230) * 1000));
        assertEquals("3分钟", MyDateUtils.getBetweenFromTimestamp(now - 190));
        String seconds = MyDateUtils.getBetweenFromTimestamp(now - 30);
        // The clock may tick a second between computing now and the call, so either count passes.
        assertTrue(seconds, seconds.equals("30秒") || seconds.equals("31秒"));
        assertEquals("2小时", MyDateUtils.getBetweenFromTimestamp(now + 7230));
        // A time two hours ahead still reads as two hours, while one 30 seconds ahead reads as
        // zero seconds.
        assertEquals("0秒", MyDateUtils.getBetweenFromTimestamp(now + 30));
    }
}
