/*
 * Static helpers that convert and format epoch millisecond timestamps. The Calendar-based methods
 * and formatDateTime use the device's default time zone. formatDateGmt fixes the zone to GMT, and
 * toDaysSinceEpoch counts whole UTC days by plain division. Each call builds its own formatter or
 * Calendar, so nothing is shared between calls.
 */
package com.bn.nook.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateUtils2 {
    /**
     * Evaluates to 9,999,999,999, the largest ten-digit value; toMillis treats values above it as
     * milliseconds.
     */
    private static final long SECONDS_LIMIT = (long) Math.pow(10, 10) - 1;

    public static long getStartOfDayMillis() {
        Date date = new Date(System.currentTimeMillis());

        // Uses the local time zone. Milliseconds are cleared too, so 10:15:30.250 gives
        // 00:00:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String formatDateTime(long timeMillis) {
        // Uses a fixed pattern and Locale.US, so digits and separators do not depend on the device
        // locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
        return simpleDateFormat.format(new Date(timeMillis));
    }

    public static int toDaysSinceEpoch(long timeMillis) {
        // Integer division truncates toward zero. For example, 172,800,000 ms gives 2 and
        // 86,399,999 gives 0; negative times just before the epoch also give 0.
        Long timeDays = timeMillis / 86400000L;
        return timeDays.intValue();
    }

    public static String formatDayOfMonth(long timeMillis) {
        // Unlike the other formatters, this one uses the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd");
        return simpleDateFormat.format(new Date(timeMillis));
    }

    public static String formatDateGmt(long timeMillis) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
        // MEDIUM style in Locale.US gives month abbreviation, day and four-digit year.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(new Date(timeMillis));
    }

    public static String getCurrentMonthYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Joins the full English month name and the year with a single space.
        return calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US) + " " + calendar.get(Calendar.YEAR);
    }

    public static String getMonthName(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US);
    }

    public static int getYear(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.YEAR);
    }

    // Values up to ten digits are taken as seconds
    public static long toMillis(long timeStamp) {
        // For example, 1,700,000,000 becomes 1,700,000,000,000, and a value that is already
        // 1,700,000,000,000 is returned unchanged. Zero and negative values are multiplied as
        // well.
        return timeStamp > SECONDS_LIMIT ? timeStamp : timeStamp * 1000L;
    }
}
