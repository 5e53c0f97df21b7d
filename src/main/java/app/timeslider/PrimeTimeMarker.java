/*
 * Draws the user's prime-time window for the day the slider needle points at, as a dark red bar
 * with a marker icon. A ten-slot array holds each day's start and end from the profile user,
 * indexed by needle index. The array is refilled whenever a prime-time settings change event
 * arrives. Span times minus the renderer's base time, scaled by pixels per hour, give pixel
 * positions. SliderMarker's layout and hit tests then use the span start in place of the current
 * time.
 */
package app.timeslider;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Arrays;

import nl.mirofen.ellano.R;
import nl.melveza.android.gui.slider.VMTimeSlider;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.models.VMUser;

public class PrimeTimeMarker extends SliderMarker implements ChangeEventsManager.ChangeListener {
    public static String primeTimeTag = "gotoPT";
    /**
     * One span per day slot; null until rebuildSpans runs in the constructor, and the getters
     * index it without a null check.
     */
    private TimeSpan[] spans = null;
    private int strokeWidth = 4;

    public PrimeTimeMarker (VMTimeSlider slider) {
        // The centred state has no separate pressed icon, and the left and right edge states get
        // gradient drawables of their own.
        super (slider, "", R.drawable.marker_primetime_default, 0, R.drawable.marker_primetime_gradient_left_idle, R.drawable.marker_primetime_gradient_left_tap, R.drawable.marker_primetime_gradient_right_idle, R.drawable.marker_primetime_gradient_right_tap);
        int iconWidth = resources.getDimensionPixelSize(R.dimen.slider_marker_primetime_icon_width);
        int overlap = resources.getDimensionPixelSize(R.dimen.slider_marker_primetime_overlap);
        int iconHeight = resources.getDimensionPixelSize(R.dimen.slider_marker_icon_height);
        int gap = resources.getDimensionPixelSize(R.dimen.slider_marker_icon_gap);
        strokeWidth = resources.getDimensionPixelSize(R.dimen.slider_rectangle_stroke_width);
        setSize (iconWidth, iconHeight);
        // Initial overlap is eight hours of width, e.g. 100 px per hour gives 800; onSliderUpdate
        // replaces it with the real span length.
        setSizes ((int)Math.floor(slider.renderer.pixelsPerHour*8.0f), gap);
        setGap(overlap);
        setLabel (primeTimeTag);
        ChangeEventsManager.getInstance().addChangeListener(this);
        rebuildSpans();
    }

    private long getStartTime() {
        // Without a slider or renderer, or with a negative needle index, day 0 is used.
        int needleIndex = ((slider != null && slider.renderer != null)? slider.renderer.getNeedleIndex() : 0);
        if (needleIndex < 0)
            needleIndex = 0;
        if (spans[needleIndex]!=null)
            return spans[needleIndex].start;
        return 0;
    }

    /**
     * Ensures a ten-slot array, then fills slot i with the user's prime-time start and end for day
     * i. An existing array of ten or more is reused in place, and a shorter one is copied into a
     * new one. With no user the slots keep their old contents, so a fresh array stays all null and
     * the getters return 0.
     */
    private void rebuildSpans() {
        TimeSpan[] newSpans = null;
        if (spans==null)
            newSpans = new TimeSpan[10];
        else if (spans.length < 10)
            newSpans = Arrays.copyOf(spans, 10);

        if (newSpans!=null) {
            if (spans!=null) {
                for(int i=0; i<spans.length; i++)
                    spans[i] = null;
            }
            spans = null;
            spans = newSpans;
        }

        if (spans!=null) {
            VMUser user = ProfileManager.getInstance().getUser();
            if (user !=null) {
                for(int i=0; i<10; i++)
                    spans[i] = new TimeSpan(user.getPrimetimeStartForDay(i), user.getPrimetimeEndForDay(i));
            }
        }
    }

    public long getEndTime() {
        int needleIndex = ((slider != null && slider.renderer != null)? slider.renderer.getNeedleIndex() : 0);
        if (needleIndex < 0)
            needleIndex = 0;
        if (spans[needleIndex]!=null)
            return spans[needleIndex].end;
        return 0;
    }

    /**
     * Returns 0 when the needle is out of range or its slot is empty, the same as a span ending at
     * the base time.
     */
    protected float getEndPixel() {
        if (slider!=null && slider.renderer!=null) {
            int needleIndex = slider.renderer.getNeedleIndex();
            if (needleIndex>=0 && needleIndex<spans.length && spans[needleIndex]!=null)
                return toPixels (spans[needleIndex].end - slider.renderer.baseTimeSeconds);
        }
        return 0;
    }

    protected float getStartPixel() {
        if (slider!=null && slider.renderer!=null) {
            int needleIndex = slider.renderer.getNeedleIndex();
            if (needleIndex>=0 && needleIndex<spans.length && spans[needleIndex]!=null) {
                return toPixels(spans[needleIndex].start - slider.renderer.baseTimeSeconds);
            }
        }
        return 0;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float offsetX, boolean justHit) {
        paint.setColor(0xFF990000);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1.0f);

        // The bar is strokeWidth pixels tall, ends at barHeight and spans from the start pixel to
        // the end pixel.
        float _x = slider.offsetX + offsetX;

        // dark red rectangle
        canvas.drawRect(_x + getStartPixel(), slider.renderer.barHeight - strokeWidth, _x + getEndPixel(), slider.renderer.barHeight, paint);

        float start = _x + getStartPixel();
        float end   = _x + getEndPixel();

        // The span is placed against the left edge in four cases. If it ends at or before x 0,
        // SliderMarker's rotated edge layout is used. If it starts off-screen but ends past gap,
        // the default icon is pinned at x 0. If it ends before gap, the icon slides left, e.g. end
        // 30 and gap 50 draws at -20. Otherwise the base layout runs shifted right by half the
        // marker size.
        if (end <=0) {
            super.draw(canvas, paint, offsetX, justHit);
        } else if (start < 0 && end > gap) {
            // pick default image
            Bitmap bmp = slider.renderer.getBitmap2(iconDefault);
            canvas.drawBitmap(bmp, 0, slider.renderer.timeLabelY - bmp.getHeight(), paint);
        } else if (end < gap && start < 0) {
            // default image, shifted left with the end of the span
            Bitmap bmp = slider.renderer.getBitmap2(iconDefault);
            canvas.drawBitmap(bmp, end-gap, slider.renderer.timeLabelY - bmp.getHeight(), paint);
        } else {
            super.draw(canvas, paint, offsetX+markerSize/2.0f, justHit);
        }
    }

    /**
     * Lays the marker out at the span start, so layoutAt and isHit follow the prime-time window.
     */
    @Override
    protected float getPixelOffset() {
        return getStartPixel();
    }

    /**
     * MarkerComparator orders by this, so prime-time markers sort by the end of the needle day's
     * span.
     */
    @Override
    public long getEnd() {
        int needleIndex = ((slider != null && slider.renderer != null)? slider.renderer.getNeedleIndex() : 0);
        if (needleIndex>=0 && needleIndex<spans.length && spans.length>needleIndex && spans[needleIndex]!=null)
            return spans[needleIndex].end;
        return 0;
    }

    @Override
    public long getNowSeconds() {
        int needleIndex = ((slider != null && slider.renderer != null)? slider.renderer.getNeedleIndex() : 0);
        if (needleIndex>=0 && needleIndex<spans.length && spans.length>needleIndex && spans[needleIndex]!=null)
            return spans[needleIndex].start;
        return 0;
    }

    @Override
    public void onChangeEvent(Object object, ChangeEventsManager.EventType eventType) {
        if (eventType==ChangeEventsManager.EventType.PRIMETIME_SETTINGS_CHANGED)
            rebuildSpans();
    }

    /**
     * Overlap becomes the span's width in pixels: start 72000 and end 82800 give 3.0 hours, or 300
     * at 100 px per hour. The gap dimension becomes the marker size.
     */
    @Override
    public void onSliderUpdate(VMTimeSlider.Renderer renderer) {
        if (spans != null) {
            int overlap = resources.getDimensionPixelSize(R.dimen.slider_marker_icon_gap);
            float duration = ((getEndTime() - getStartTime()) / 3600.0f);
            setSizes((int)Math.floor(renderer.pixelsPerHour*duration), overlap);
        }
        setScreenWidth(renderer.width);
    }

    // simple data container.
    private class TimeSpan {

        long start;
        long end;

        public TimeSpan(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }
}
