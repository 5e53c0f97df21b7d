/*
 * Sets and clears the window's keep-screen-on flag. Calls are not counted, so a single release
 * undoes any number of acquires.
 */
package nl.zallevel.player.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the screen on while a video plays.
 */
public class SimpleWakeLock {
    public static void acquire(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void release(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
