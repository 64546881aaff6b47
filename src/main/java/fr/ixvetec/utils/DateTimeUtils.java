package fr.ixvetec.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Times of day are Dates of 1 January 1970 in the default zone, written {@code HH:mm:ss}.
 */
public final class DateTimeUtils {

    private static final String TIME_PATTERN = "HH:mm:ss";

    private DateTimeUtils() {
    }

    /**
     * @return the current date and time, in a form safe in a file name
     */
    public static String getCurrentLocaleDateTimeAsString() {
        return new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date());
    }

    public static Date setHoursToDate(final Date date, final int hours) {
        return _setField(date, Calendar.HOUR_OF_DAY, hours);
    }

    public static Date setMinutesToDate(final Date date, final int minutes) {
        return _setField(date, Calendar.MINUTE, minutes);
    }

    public static Date setSecondsToDate(final Date date, final int seconds) {
        return _setField(date, Calendar.SECOND, seconds);
    }

    /**
     * @return the time as {@code HH:mm:ss}, an empty text for a time not punched (null)
     */
    public static String formatTime(final Date time) {
        return time == null ? "" : new SimpleDateFormat(TIME_PATTERN).format(time);
    }

    /**
     * @return null for a blank text (a time not punched), else the time
     * @throws ParseException when the text is not a time {@code HH:mm:ss}
     */
    public static Date parseOptionalTime(final String text) throws ParseException {
        return text.isBlank() ? null : parseTimeStrictly(text);
    }

    /**
     * @throws ParseException when the text is not a time {@code HH:mm:ss}
     */
    public static Date parseTimeStrictly(final String text) throws ParseException {
        final SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN);
        format.setLenient(false);
        return format.parse(text.trim());
    }

    /**
     * Parses a time known to be well formed.
     */
    public static Date parseTime(final String text) {
        try {
            return parseTimeStrictly(text);
        } catch (final ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * @return the duration as {@code H:MM:SS}, negative durations with a leading minus
     */
    public static String formatDuration(final long milliseconds) {
        final long seconds = Math.abs(milliseconds) / 1000;
        return String.format("%s%d:%02d:%02d", milliseconds < 0 ? "-" : "", seconds / 3600, seconds / 60 % 60,
                seconds % 60);
    }

    private static Date _setField(final Date date, final int field, final int value) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(field, value);
        return calendar.getTime();
    }
}
