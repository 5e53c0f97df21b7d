/*
 * Thin VMTimeSlider subclass whose only addition forwards a progress percentage and an end
 * timestamp to the inherited renderer.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.util.AttributeSet;

import nl.melveza.android.gui.slider.VMTimeSlider;

public class TimeSliderView extends VMTimeSlider
{
    public TimeSliderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public TimeSliderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TimeSliderView(Context context)
    {
        super(context);
    }

    public void setSliderProgress(float percent, long endTimestamp)
    {
        // Both values pass through unchanged; any range handling is left to the renderer.
        renderer.setProgress(percent, endTimestamp);
    }
}
