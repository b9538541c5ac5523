/*
 * Converts microsecond and millisecond counts to float seconds; for example, 1500000 micros gives
 * 1.5.
 */
package com.linkedin.android.litr.utils;

class TimeUtils {

    public static float microsToSeconds(long microsTime) {
        return (float) microsTime / 1000000F;
    }

    public static float millisToSeconds(long millisTime) {
        return (float) millisTime / 1000F;
    }
}
