/*
 * Turns a Unix timestamp into a short Indonesian relative-time label. Anything three or more days
 * old falls back to a day/month/year date.
 */
package com.renrotec.ridriver.utils;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeAgo {
    public static final int SECOND_MILLIS = 1000;
    public static final int MINUTES_MILLIS = 60 * SECOND_MILLIS;
    public static final int HOUR_MILLIS = 60 * MINUTES_MILLIS;
    /**
     * DAY_MILLIS is 86,400,000, which fits in an int, and the comparisons against the long diff
     * promote it to long.
     */
    public static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long time) {
        // Values below 10^12 are treated as seconds, so 1700000000 becomes 1700000000000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // Future times and non-positive input yield null, so callers must handle a null label.
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        // Each bound is exclusive. For example, a diff of 125000 ms is 2 whole minutes and gives
        // "2 menit lalu", and anything from 50 to under 90 minutes reads as one hour.
        if (diff < MINUTES_MILLIS) {
            return "Baru saja";
        } else if (diff < 2 * MINUTES_MILLIS) {
            return "1 menit lalu";
        } else if (diff < 50 * MINUTES_MILLIS) {
            return (diff / MINUTES_MILLIS) + " menit lalu";
        } else if (diff < 90 * MINUTES_MILLIS) {
            return "1 jam lalu";
        } else if (diff < 24 * HOUR_MILLIS) {
            return (diff / HOUR_MILLIS) + " jam lalu";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "kemarin";
        } else if (diff < 3*DAY_MILLIS){
            return (diff / DAY_MILLIS)+" hari lalu";
        } else {
            Calendar cal = Calendar.getInstance();
            // The date is shown in the fixed GMT+7 zone, whatever the device's own time zone is.
            cal.setTimeZone(TimeZone.getTimeZone("GMT+7"));
            cal.setTimeInMillis(time);
            // Calendar.MONTH is zero-based
            return String.valueOf(cal.get(Calendar.DAY_OF_MONTH))+"/"+String.valueOf(cal.get(Calendar.MONTH) + 1)+"/"+String.valueOf(cal.get(Calendar.YEAR));
        }
    }

}
