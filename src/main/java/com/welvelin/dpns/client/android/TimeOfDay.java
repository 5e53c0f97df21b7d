package com.welvelin.dpns.client.android;

import java.util.Calendar;
import java.util.Locale;

/**
 * Represents a time value.
 */
public final class TimeOfDay {
    private final int hours;
    private final int minutes;

    /**
     * Creates a new {@link TimeOfDay} instance with the specified hour/minute values.
     *
     * @param hours   the hour part, must be between {@code 0} and {@code 23} inclusive.
     * @param minutes the minute part, must be between {@code 0} and {@code 59} inclusive.
     */
    public TimeOfDay(int hours, int minutes) {
        // Every other constructor delegates here, so each instance always holds hours 0..23 and
        // minutes 0..59.
        if (hours < 0 || hours >= 24 || minutes < 0 || minutes >= 60) {
            throw new IllegalArgumentException("The hours must be between 0 and 23, and the minutes must be between 0 and 59");
        }
        this.hours = hours;
        this.minutes = minutes;
    }

    /**
     * Returns the time as minutes since midnight.
     */
    @SuppressWarnings("NumericCastThatLosesPrecision")
    int toMinutes() {
        // The largest value is 23 * 60 + 59 = 1439, so the short cast never changes the result.
        return (short) (hours * 60 + minutes);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || TimeOfDay.class != o.getClass()) return false;
        TimeOfDay other = (TimeOfDay) o;
        return hours == other.hours && minutes == other.minutes;
    }

    @Override
    public int hashCode() {
        // Distinct times give distinct minute counts, so this agrees with equals and never
        // collides.
        return toMinutes();
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%02d:%02d", hours, minutes);
    }

    /**
     * Creates a new instance with the specified minutes value.
     *
     * @param time the minutes since midnight
     */
    TimeOfDay(int time) {
        // For example 615 becomes 10:15. A value of 1440 or more, or a negative one, fails the
        // range check.
        this(time / 60, time % 60);
    }

    /**
     * Creates a new instance from the specified calendar instance.
     *
     * @param calendar the calendar whose hour of day and minute are used
     */
    TimeOfDay(Calendar calendar) {
        // HOUR_OF_DAY is the 24-hour field, so the range check always passes here.
        this(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }
}
