package conditions;

import android.text.TextUtils;

/**
 * What the app remembers of one trigger: how often it fired, whether it is active, and from when
 * (epoch seconds) it may fire. Stored as "code:count:active:readyAt" in the prefs
 * ("statsTriggers", entries joined with ',').
 */
public class TriggerStats {
    private final String code;
    private int count;
    private boolean active;
    private long readyAt;

    private TriggerStats(String code, int count, boolean active, long readyAt) {
        this.code = code;
        this.count = count;
        this.active = active;
        this.readyAt = readyAt;
    }

    /** New statistics: active as the trigger says by default, ready after the trigger's delay. */
    public static TriggerStats create(TriggerCondition trigger, int count) {
        return new TriggerStats(trigger.getCode(), count, trigger.isDefaultActive(), now() + (long) trigger.getDelay());
    }

    /** The statistics written by toString, or null when the text is not of that form. */
    public static TriggerStats parse(String text) {
        String[] parts = text == null ? new String[0] : text.split(":");
        if (parts.length != 4 || TextUtils.isEmpty(parts[0])) {
            return null;
        }
        try {
            return new TriggerStats(parts[0], Integer.parseInt(parts[1]), Boolean.parseBoolean(parts[2]), Long.parseLong(parts[3]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    public String getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isReady(long epochSeconds) {
        return epochSeconds >= readyAt;
    }

    /** Pushes the moment the trigger may fire to delaySeconds from now. */
    public void setDelay(Double delaySeconds) {
        readyAt = now() + (delaySeconds == null ? 0 : delaySeconds.longValue());
    }

    public void activateWithDelay(double delaySeconds, boolean active) {
        this.active = active;
        readyAt = now() + (long) delaySeconds;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TriggerStats && TextUtils.equals(code, ((TriggerStats) other).code);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }

    @Override
    public String toString() {
        return code + ":" + count + ":" + active + ":" + readyAt;
    }
}
