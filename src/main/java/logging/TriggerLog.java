package logging;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import app.step.StepSetting;
import conditions.TriggerCondition;
import conditions.TriggerStats;

/**
 * The trigger log: lines about the triggers, their statistics and the trigger steps, collected
 * since reset and written to a file in the app's files directory by exportLog (the "log/trigger"
 * and "log/triggerstep" URL operations). Each line also goes to the Android log.
 */
public class TriggerLog {
    private static final StringBuilder buffer = new StringBuilder();

    public static synchronized void reset() {
        buffer.setLength(0);
    }

    private static synchronized void append(String tag, String level, String message) {
        buffer.append(level).append(' ').append(tag).append(": ").append(message).append('\n');
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
        append(tag, "D", message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
        append(tag, "E", message);
    }

    public static void logException(String tag, String message, Exception e) {
        Log.e(tag, message, e);
        append(tag, "E", message + ": " + e);
    }

    /** One trigger with its statistics, indented by level. */
    public static void logTriggerStats(String tag, TriggerCondition trigger, TriggerStats stats, int level, int index, int maxLevel) {
        append(tag, "T", indent(level) + trigger + " " + stats);
    }

    /**
     * One step with its results; the steps that its results link to follow one level deeper, up
     * to maxLevel, each step once (visited holds the steps written so far).
     */
    public static void logStep(StringBuilder out, StepSetting step, List<StepSetting> visited, int level, int index, int maxLevel) {
        if (step == null || visited.contains(step) || level > maxLevel) {
            return;
        }
        visited.add(step);
        out.append(indent(level)).append(step);
        append("TriggerStep", "S", out.toString());
    }

    private static String indent(int level) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < level; i++) {
            s.append("  ");
        }
        return s.toString();
    }

    /** Writes the log to files/<fileId>.log; with clear the log starts empty again. */
    public static synchronized void exportLog(Context context, String fileId, boolean clear) {
        File file = new File(context.getFilesDir(), fileId + ".log");
        try (FileWriter out = new FileWriter(file)) {
            out.write(buffer.toString());
        } catch (IOException e) {
            Log.e("TriggerLog", "[exportLog] " + file, e);
        }
        if (clear) {
            buffer.setLength(0);
        }
    }
}
