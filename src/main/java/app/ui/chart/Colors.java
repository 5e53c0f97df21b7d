/*
 * Holds shared colors; the translucent black uses alpha 128 of 255.
 */
package app.ui.chart;

import android.graphics.Color;

/**
 * Shared color values.
 */
public class Colors {

    public final static int TRANSLUCENT_BLACK = Color.argb(128, 0, 0, 0);

    /** #333 */
    public static final int GRAY = Color.rgb(0x33, 0x33, 0x33);
}
