/*
 * A duration held as a value plus a non-null TimeUnit. Equality and hashing both use the
 * millisecond count, so 1 SECONDS equals 1000 MILLISECONDS and the two hash alike.
 */
package util.measure;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class TimeMeasure {

    public final long value;
    public final TimeUnit unit;

    public TimeMeasure(long value, TimeUnit unit) {
        Objects.requireNonNull(unit);
        this.value = value;
        this.unit = unit;
    }

    /** Convert this Measured object to another TimeUnit. */
    public long convert(TimeUnit targetUnit) {
        return targetUnit.convert(value, unit);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        final TimeMeasure rhs = (TimeMeasure) other;
        final TimeUnit targetUnit = TimeUnit.MILLISECONDS;
        // TimeUnit.convert truncates. So 1500 MICROSECONDS and 1000 MICROSECONDS both become 1 ms
        // and compare equal.
        return convert(targetUnit) == rhs.convert(targetUnit);
    }

    @Override
    public int hashCode() {
        // Hash on the same millisecond value that equals compares.
        return Long.hashCode(convert(TimeUnit.MILLISECONDS));
    }

    @Override
    public String toString() {
        return "TimeMeasure{value=" + value + ", unit=" + unit + "}";
    }
}
