/*
 * Copies a string onto the system clipboard as the primary plain-text clip, with the same string
 * also used as the clip's label.
 */
package nl.zallevel.player.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Clipboard {
    public void copy(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText(text, text));
    }
}
