package com.welvelin.dpns.client.android;

import java.util.Calendar;

/**
 * Immutable type which describes daily time period. Period may cross midnight,
 * in which case {@code start > end}.
 */
public final class QuietTime {

    /**
     * Inclusive start.
     */
    private final TimeOfDay start;

    /**
     * Inclusive end.
     */
    private final TimeOfDay end;

    /**
     * Constructor.
     *
     * @param start Start time
     * @param end   End time
     */
    public QuietTime(TimeOfDay start, TimeOfDay end) {
        // Rejecting nulls here lets the other methods dereference start and end without checks.
        if (start == null || end == null) {
            throw new IllegalArgumentException("The arguments cannot be null");
        }

        this.start = start;
        this.end = end;
    }

    /**
     * Get the end time.
     *
     * @return the end
     */
    public TimeOfDay getEnd() {
        return end;
    }

    /**
     * Get the start time.
     *
     * @return the start
     */
    public TimeOfDay getStart() {
        return start;
    }

    /**
     * Check whether it is the quiet time now.
     *
     * @return {@code true} if it is the quiet time now, {@code false} otherwise
     */
    boolean isActiveNow() {
        // The current time comes from the device's default time zone and locale.
        final Calendar now = Calendar.getInstance();

        final int nowMinutes = new TimeOfDay(now).toMinutes();
        final int startMinutes = start.toMinutes();
        final int endMinutes = end.toMinutes();

        // Both ends are inclusive. When start equals end, only that single minute is active.
        if (startMinutes <= endMinutes) {
            if (startMinutes <= nowMinutes && nowMinutes <= endMinutes) {
                return true;
            }
        } else {
            // This is the window that crosses midnight. With start 1320 and end 420, a now of 1380
            // or 360 is active and 600 is not.
            if (startMinutes <= nowMinutes || nowMinutes <= endMinutes) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || QuietTime.class != o.getClass()) return false;

        QuietTime quietTime = (QuietTime) o;

        return start.equals(quietTime.start) && end.equals(quietTime.end);
    }

    @Override
    public int hashCode() {
        // Combines both fields in the same way equals compares them, so equal instances hash
        // equally.
        int result = start.hashCode();
        result = 31 * result + end.hashCode();
        return result;
    }
}
