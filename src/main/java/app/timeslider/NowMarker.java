/*
 * Places a marker labelled "nu" on a VMTimeSlider for the current moment. Its position and hit
 * logic come entirely from SliderMarker, so its time is the session clock.
 */
package app.timeslider;

import nl.mirofen.ellano.R;
import nl.melveza.android.gui.slider.VMTimeSlider;

public class NowMarker extends SliderMarker {
    public static String nowTag = "gotoNOW";

    public NowMarker (VMTimeSlider slider) {
        this(slider, 0);
    }

    /**
     * screenWidth becomes left padding, which moves both inner bounds inward by that many pixels.
     */
    public NowMarker (VMTimeSlider slider, int screenWidth) {
        super(slider, "nu", R.drawable.marker_now, R.drawable.marker_now_tap);
        int iconWidth = resources.getDimensionPixelSize(R.dimen.slider_marker_icon_height);
        int iconHeight = resources.getDimensionPixelSize(R.dimen.slider_marker_icon_gap);
        setSize(iconWidth, iconWidth);
        setSizes(iconHeight, iconHeight);
        setLeftPadding(screenWidth);
        setLabel(NowMarker.nowTag);
    }
}
