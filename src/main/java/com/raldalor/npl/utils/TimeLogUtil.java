/*
 * Formats the current time and date with fixed US-locale patterns, and turns a count of seconds
 * into a clock string, through one shared instance.
 */
package com.raldalor.npl.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Timestamps for the log lines and file names, and call durations as text.
 */
public class TimeLogUtil {
    private static final TimeLogUtil INSTANCE = new TimeLogUtil();

    public static TimeLogUtil getInstance() {
        return INSTANCE;
    }

    /** Now, to the millisecond: 2024-05-01 12:30:05.123 */
    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /** Today: 2024-05-01 */
    public String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** 75 gives "01:15", 3725 gives "01:02:05". */
    public String formatTime(int seconds) {
        int hours = seconds / 3600;
        // % 3600 drops the whole hours before dividing, so 3725 gives 125 / 60 = 2 minutes.
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        // Hours are shown only when nonzero and have no upper bound: 360000 gives "100:00:00".
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
