/*
 * Pins the output of the duration formatters, the string-to-number helpers and the zone-offset
 * formatter with fixed inputs.
 */
package com.sydalix.common.util;

import static org.junit.Assert.assertEquals;

import com.sydalix.common.crash.DateUtil;

import org.junit.Test;

/**
 * The clock text of the album and the players, and the value rules the camera drivers use.
 */
public class TimeAndValueFormatTest {

    @Test
    public void durationsShowHoursOnlyWhenThereAreAny() {
        // 65000 ms is 1 min 5 s, so no hours part appears; 3725000 ms is 1 h 2 min 5 s.
        assertEquals("01:05", TimeUtil.generateTime(65_000));
        assertEquals("01:02:05", TimeUtil.generateTime(3_725_000));
        // secondsToHours always shows hours, even when they are zero; a negative input to
        // secondsToMinuteOrHours gives 00:00.
        assertEquals("00:00:05", ConvertTools.secondsToHours(5));
        assertEquals("00:00", ConvertTools.secondsToMinuteOrHours(-3));
    }

    @Test
    public void cameraValuesParseWithZeroForText() {
        // An old firmware version "U0U-v1.0" reaches stringToInt as "-v1".
        assertEquals(0, StringUtil.stringToInt("-v1"));
        assertEquals(42, StringUtil.stringToInt(" 42 "));
        // Hex 1e is 16 + 14 = 30.
        assertEquals(30, StringUtil.stringHexToInt("1e"));
        // 0.66 rounds to one decimal as 0.7.
        assertEquals("0.7", StringUtil.saveOneBitOneRound("0.66"));
        assertEquals("QooCam", StringUtil.removeDoubleQuote("\"QooCam\""));
    }

    @Test
    public void zoneOffsetAsCameraDateSuffix() {
        // 28800000 ms is 8 h. -12600000 ms is -3.5 h, printed as -03:30. Zero keeps the plus sign.
        assertEquals("+08:00", DateUtil.getTimeZone(28_800_000L));
        assertEquals("-03:30", DateUtil.getTimeZone(-12_600_000L));
        assertEquals("+00:00", DateUtil.getTimeZone(0L));
    }
}
