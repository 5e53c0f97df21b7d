/*
 * Presets an episode tile for series content, with the series tile style, channels off and
 * on-demand on, applied after the superclass constructor has run.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.util.AttributeSet;

public class VMSeriesTileView extends VMEpisodeTileView {

    public VMSeriesTileView(Context context) {
        this(context, null, 0);
    }
    public VMSeriesTileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public VMSeriesTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set some sensible defaults
        setTileViewStyle(VMTileViewStyle.SERIES);
        setDoChannels(false);
        setDoVOD(true);
    }
}
