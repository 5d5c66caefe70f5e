package com.mitatra.letsplan.apptools;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeZoneUtils {

    public static Calendar resetTimeZone(Calendar c) {
        if (c == null)
            return null;

        Calendar newCalendar = Calendar.getInstance();
        // set() leaves MILLISECOND as getInstance() had it, so it is cleared too.
        newCalendar.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        newCalendar.set(Calendar.MILLISECOND, 0);

        //Remove time difference with GMT due to time Zone.
        TimeZone tz = newCalendar.getTimeZone();
        // Shifts local midnight back by the offset. For example, at +05:30, day D 00:00 becomes
        // day D-1 18:30.
        newCalendar.add(Calendar.MILLISECOND, tz.getRawOffset() * -1);
        //If it is Day light saving time.
        if (tz.inDaylightTime(newCalendar.getTime())) {
            newCalendar.add(Calendar.MILLISECOND, newCalendar.getTimeZone().getDSTSavings() * -1);
        }
        return newCalendar;
    }

    /**
     * Uses the raw offset only and ignores DST: -12600000 ms gives "-03:30", and 0 gives "+00:00".
     */
    public static String getTimeZoneOffset(Calendar c) {
        return String.format("%c%02d:%02d",
                c.getTimeZone().getRawOffset() >= 0 ? '+' : '-',
                TimeUnit.MILLISECONDS.toHours(Math.abs(c.getTimeZone().getRawOffset())),
                (TimeUnit.MILLISECONDS.toMinutes(Math.abs(c.getTimeZone().getRawOffset())) % TimeUnit.HOURS.toMinutes(1))
        );
    }
}
