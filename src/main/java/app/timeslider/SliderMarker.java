/*
 * Positions, draws and hit-tests one icon marker on a VMTimeSlider for a moment in time. The
 * marker's time, from getPixelOffset, becomes an x coordinate through pixels per hour. layoutAt
 * keeps that x between inner screen bounds, rotates the icon up to 90 degrees past them, and
 * records the direction and a touch rectangle. draw uses that direction to pick the centred or
 * side icon, and isHit and updatePressed answer edge and touch queries. setSizes or setScreenWidth
 * computes the bounds, so one of them must run before layout gives meaningful results.
 * MarkerComparator sorts markers by getEnd.
 */
package app.timeslider;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.Comparator;

import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.slider.VMTimeSlider;
import nl.melveza.android.ellano.SessionManager;

public class SliderMarker {

    /**
     * The marker moves freely between the inner bounds; the outer bounds lie markerSize further
     * out, and between the two the icon turns gradually.
     */
    int outerLeft,outerRight,innerLeft,innerRight;

    protected String label = null;

    protected Integer iconDefault = null;
    protected Integer iconPressed = null;
    protected Integer iconLeftIdle = null;
    protected Integer iconRightIdle = null;
    protected Integer iconLeftActive = null;
    protected Integer iconRightActive = null;

    private String text = null;
    private float textSize = 16.0f;
    private int leftPadding = 0;
    private float rotation = 0.0f;


    protected int width = 0;
    protected int overlap = 0;
    protected int gap = 0;

    protected int height = 0;
    protected int markerSize = 0;
    protected int halfSize = 0;

    protected Resources resources = null;
    private int downX = 0;
    private int downY = 0;
    private int screenWidth = 0;
    protected VMTimeSlider slider = null;

    public int markerX = 0;
    public int markerBase = 0;
    public int direction = 0;


    /**
     * Subtracted from the computed position in both draw and isHit.
     */
    float offset = 0.0f;

    private Rect bounds = null;

    protected boolean pressed = false;
    protected boolean enabled = true;
    protected boolean visible = true;

    private Typeface typeface = null;
    private int flags = 0;

    /**
     * The edge states reuse the default and pressed icons.
     */
    public SliderMarker(VMTimeSlider sl, String lbl, int icon, int iconPressed) {
        this(sl, lbl, icon, iconPressed, icon, iconPressed, icon, iconPressed);
    }

    /**
     * Example: markerSize 40, leftPadding 0 and a 1080 screen give innerLeft 20, outerLeft -20,
     * innerRight 1060 and outerRight 1100. The screen width is read from the application here, so
     * slider must be set.
     */
    private void updateBounds() {
        outerLeft = innerLeft = halfSize + leftPadding;
        outerLeft -= markerSize;
        screenWidth = EllaNoApp.getInstance().getScreenSize(slider.getContext());
        outerRight = innerRight = screenWidth - leftPadding - halfSize;
        outerRight += markerSize;
    }

    public void setScreenWidth(int width) {
        this.screenWidth = width;
        updateBounds();
    }

    public void resetDrag() {
        this.downX = 0;
        this.downY = 0;
    }

    /**
     * Left of outerLeft the icon is pinned at innerLeft and turned 90 degrees. Between outerLeft
     * and innerLeft the turn is proportional, e.g. with the bounds above mx 0 gives 90*(20/40) =
     * 45. Inside the inner bounds the icon follows mx unrotated, and the right side mirrors this
     * with negative angles. mx exactly at outerLeft takes the proportional branch, which still
     * yields 90.
     */
    protected int layoutAt(float mx) {
        markerBase = overlap;
        // check that we need rotation
        if (mx < outerLeft) {
            // rotate the icon
            direction = -1;
            rotation = 90.0f;
            markerX = innerLeft;
        } else if (mx>outerRight) {
            direction = 1;
            rotation = -90.0f;
            //pin the position
            markerX = innerRight;
        } else if (mx < innerLeft) {
            // its between the outer bounds and the inner bounds
            direction = -1;
            markerX = innerLeft;
            rotation = 90.0f*((markerX - mx)/(float)(innerLeft-outerLeft));
        } else if (mx>=innerLeft && mx <= innerRight) {
            direction = 0;
            markerX = (int)mx;
            rotation = 0.0f;
        } else if (mx > innerRight) {
            direction = 1;
            markerX = innerRight;
            markerX = innerRight;
            rotation = -90.0f*((mx - innerRight)/(float)(outerRight-innerRight));
        }
        // The touch rectangle covers the full bar height and one marker width centred on markerX;
        // updatePressed returns false until this has run once.
        if (bounds == null)
            bounds = new Rect();

        bounds.top=0;
        bounds.bottom=slider.renderer.barHeight;
        bounds.left = markerX-halfSize;
        bounds.right = markerX+halfSize;
        return markerX;
    }

    public void draw(Canvas canvas, Paint paint, float offsetX, boolean justHit) {

        float _offsetX = screenWidth;
        float _x = slider.offsetX + offsetX;
        float wrappedX = _x;
        while (wrappedX > _offsetX) { wrappedX = wrappedX - _offsetX; }
        while (wrappedX < 0 - _offsetX) { wrappedX = wrappedX + _offsetX; }
        while (wrappedX > slider.renderer.pixelsPerHour)  { wrappedX -= slider.renderer.pixelsPerHour; }
        while (wrappedX < 0 - slider.renderer.pixelsPerHour) wrappedX += slider.renderer.pixelsPerHour;

        // The marker's own time offset is added to the scrolled slider position before layout.
        int x = layoutAt(_x + getPixelOffset() - offset);

        //address the proper drawable
        Integer drawableId = 0;
        // Side icons switch to the active image while pressed or just hit; the centred icon uses
        // the pressed image only when just hit.
        if (direction<0) {
            drawableId = ((pressed==false && justHit==false)?iconLeftIdle:iconLeftActive);
        }
        else if (direction>0) {
            drawableId = ((pressed==false && justHit==false)?iconRightIdle:iconRightActive);
        }
        else {
            drawableId = (justHit==true)?iconPressed:iconDefault;
        }
        // A disabled marker is hidden only while centred, so its edge indicators still show; an
        // invisible one returns before any drawing.
        if (direction==0 && isEnabled()==false) return;
        if (isVisible()==false) return;
        Bitmap bm = slider.renderer.getBitmap3(resources, drawableId);
        if (bm != null) {

            int x0 = x-halfSize;
            int y = slider.renderer.timeLabelY - bm.getHeight();
            boolean rotate = false;
            // The icon turns about its horizontal centre at halfSize below its top, and
            // save/restore keeps the rotation off later drawing.
            if (rotation!=0.0f) {
                rotate = true;
                canvas.save();
                canvas.rotate(rotation, x, y + halfSize);
            }
            canvas.drawBitmap(bm,  x0, y, paint);
            if (rotate)
                canvas.restore();
            // Text is centred on x, and its baseline puts the glyphs' middle halfSize above
            // timeLabelY, since the ascent is negative.
            if (text != null) {
                paint.setColor(0xFFFFFFFF);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(textSize);
                if (typeface==null)
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                paint.setTypeface(typeface);
                canvas.drawText(text, x,   slider.renderer.timeLabelY - (int) (halfSize+(paint.descent()+paint.ascent())/2.0f), paint);
            }
        }
    }

    public String getLabel() {
        return this.label;
    }

    protected float getPixelOffset() {
        return toPixels(getNowSeconds() - slider.renderer.baseTimeSeconds);
    }


    /**
     * Example: 1800 seconds at 120 pixels per hour is 60 pixels; negative seconds fall left of the
     * base time.
     */
    protected float toPixels(float seconds) {
        return seconds/3600.0f*slider.renderer.pixelsPerHour;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getEnd() {
        return getNowSeconds();
    }

    public long getNowSeconds() {
        // The session clock divided by 1000 to whole seconds, the scale of baseTimeSeconds.
        return (long) Math.floor(SessionManager.getInstance().now()/1000L);
    }


    public boolean isOnLeft() {
        return isHit(0, true, 0.0f);
    }

    public boolean isOnRight() {
        return isHit(1, true, 0.0f);
    }

    /**
     * Tests a touch against the rectangle from the last layoutAt.
     */
    public boolean updatePressed(int x, int y) {
        if (bounds==null) {
            return false;
        }
        pressed = bounds.contains(x, y);
        return pressed;
    }

    public void onSliderUpdate(VMTimeSlider.Renderer renderer) {
        setScreenWidth(renderer.width);
    }

    /**
     * side is 0 for left and 1 for right; a position on the other side gives false.
     */
    public boolean isHit(int side, boolean inner, float offset) {
        // Uses the same position that draw lays out. With inner set, a left hit needs x at least
        // overlap pixels left of innerLeft, or markerSize pixels when overlap is 0 or less. For
        // example, innerLeft 20 with markerSize 40 hits at x -20. A right hit needs x within
        // markerSize of innerRight. Without inner, only the open band between an outer and an
        // inner bound counts. The branches exclude each other, so matching one side's test ends
        // the checks.
        float x = slider.offsetX + offset;
        x = x + getPixelOffset() - this.offset;

        // check for basic overlap
        int distance = overlap;
        if (distance<=0) distance = markerSize;
        if (inner==true && x<= innerLeft - distance) {
            if (side==0) return true;
        } else if (inner==true && x >= innerRight-markerSize) {
            if (side==1) return true;
        } else if (inner==false && x<innerLeft && x>outerLeft) {
            if (side==0) return true;
        } else if (inner==false && x<outerRight && x>innerRight) {
            if (side==1) return true;
        }
        return false;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setGap(int offset) {
        this.gap = offset;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }


    public void setDownX(int downX) {
        this.downX = downX;
    }

    public void setDownY(int downY) {
        this.downY = downY;
    }

    public void setLeftPadding(int pixels) {
        this.leftPadding = pixels;
    }

    /**
     * halfSize rounds down for odd sizes, e.g. 41 gives 20; the bounds are recomputed because they
     * depend on halfSize.
     */
    public void setSizes(int overlap, int size) {
        this.overlap = overlap;
        this.markerSize = size;
        this.halfSize = markerSize/2;
        updateBounds();
    }


    /**
     * No sizes are set here, so every bound stays 0 until setSizes or setScreenWidth runs.
     */
    public SliderMarker(VMTimeSlider sl, String lbl, int defaultIconId, int pressedIconId, int iconLeftIdleId, int iconLeftActiveId, int iconRightIdleId, int iconRightActiveId) {
        this.slider = sl;
        this.resources = sl.getResources();
        this.text = lbl;
        this.textSize =  resources.getDimensionPixelSize(R.dimen.slider_text_size);
        this.iconDefault = defaultIconId;
        this.iconLeftIdle = iconLeftIdleId;
        this.iconRightIdle = iconRightIdleId;
        this.iconPressed = pressedIconId;
        this.iconLeftActive = iconLeftActiveId;
        this.iconRightActive = iconRightActiveId;
    }

    public static class MarkerComparator implements Comparator<SliderMarker> {

        private boolean reverse = false;

        public MarkerComparator() {
            this(false);
        }

        public MarkerComparator(boolean reverse) {
            this.reverse = reverse;
        }

        @Override
        public int compare(SliderMarker lhs, SliderMarker rhs) {
            long x1 = 0;
            long x2 = 0;

            if (reverse==false)
            {
                x1 = lhs.getEnd();
                x2 = rhs.getEnd();
            } else {
                x1 = rhs.getEnd();
                x2 = lhs.getEnd();
            }
            x1 = (x1 - x2);
            if (x1<0) return -1;
            if (x1>0) return 1;
            return 0;
        }
    }
}
