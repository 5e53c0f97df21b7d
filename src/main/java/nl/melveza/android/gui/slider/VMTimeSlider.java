/*
 * Draws a horizontally scrolling time bar on a SurfaceView: hour ticks, day labels for the day
 * offsets -2 to 2, a centre needle, edge bitmaps and markers. The time under the needle is derived
 * from a pixel scroll offset and a base time in seconds. Touches, the day buttons and the scroll
 * methods move the view through Renderer.animateTo, which restarts a single TimedValueAnimator and
 * raises the animating flag. A background RenderThread polls that animator, copies its value into
 * offsetX, draws the bar into an off-screen bitmap and copies it onto the surface. The overridden
 * invalidate wakes that thread instead of scheduling a normal view draw, and a TimelineListener
 * hears onStart, onAnimate, onTime, onEnd and onAnimationEnd as the view moves.
 */
package nl.melveza.android.gui.slider;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;

import androidx.collection.LruCache;


import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import app.core.AppConfig;
import app.timeslider.NowMarker;
import app.timeslider.PrimeTimeMarker;
import app.timeslider.SliderMarker;
import nl.mirofen.android.lib.Util;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.SurfaceReadyListener;
import nl.melveza.android.base.SurfaceRenderThread;
import nl.melveza.android.base.TimedValueAnimator;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.gui.TimelineListener;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.SessionManager;

/**
 * The view is its own surface callback, touch listener and button-overlay listener. The nested
 * Renderer keeps the scale and geometry, and RenderThread does the drawing.
 */
public class VMTimeSlider extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener, TimedValueAnimator.Listener, VMTimeSliderButtonOverlay.TimeSliderOverlayListener {
    // Day labels for the offsets -2..2, filled from LABEL_IDS in upper case
    private static final String[] TIME_LABELS = {null, null, null, null, null};
    /**
     * Day label string resources, kept parallel to TIME_LABELS: index i holds the label for day
     * offset i - 2.
     */
    private static final int[] LABEL_IDS = {2131821569, 2131821570, 2131821576, 2131821572, 2131821574};
    // Cached half widths of the day labels, -1 while not measured
    private static final int[] LABEL_WIDTHS = {-1, -1, -1, -1, -1};
    /**
     * Feature bits: 1 shows the hour numbers, 2 includes and draws the prime-time marker, and 4
     * allows touch scrolling. setForPhone sets 5, which gives labels and scrolling without the
     * prime-time marker.
     */
    private int flags;
    private Resources resources;
    private VMTimeSliderButtonOverlay buttonOverlay;
    private Context context;
    private Paint paint;
    private RenderThread renderThread;
    /**
     * Milliseconds the render thread sleeps on each pass while drawing is switched off.
     */
    private long frameDelay;
    /**
     * Held while the off-screen buffer is copied onto the surface canvas.
     */
    private final Object lock;
    /**
     * True only while injectTouch runs, so injected events skip marker hit tests and marker
     * clicks.
     */
    private boolean injectingTouch;
    /**
     * Distance in pixels, after scaling by the event's x precision, that a press must move before
     * it counts as a drag.
     */
    private int touchSlop;
    /**
     * Bar height read from resources; OverlayList stacks markers in steps of this value, not of
     * Renderer.barHeight.
     */
    private int barHeight;
    public Renderer renderer;
    private boolean animating;
    private boolean flinging;
    /**
     * The one animator behind every drag, fling and scroll. Renderer.animateTo creates it once and
     * resets it after that, and the render thread reads its current value.
     */
    private TimedValueAnimator fling;
    /**
     * Scroll position in pixels: the x at which the tick for the base time is drawn. Smaller
     * values bring later times under the needle, and the render thread writes it from the
     * animator.
     */
    public float offsetX;
    private boolean markersEnabled;
    private boolean needleEnabled;
    private boolean labelsEnabled;
    private boolean forPhone;
    private boolean buttonOverlayEnabled;
    /**
     * When positive, getSecondsPerPixel derives its result from this value instead of from the
     * fixed divisors.
     */
    private int scaleSteps;
    protected Handler handler;
    protected SessionManager timeSource;
    protected Typeface normalTypeface;
    protected Typeface boldTypeface;
    protected int lastWidth;
    protected int lastHeight;
    private Bitmap buffer;
    private Canvas bufferCanvas;
    private Matrix matrix;
    protected SurfaceReadyListener surfaceReadyListener;
    protected VelocityTracker velocityTracker;
    private float downX;
    private boolean fingerDown;
    private SliderMarker pressedOverlay;
    private int needleWidth;
    private boolean fingerMoving;
    /**
     * Time in seconds last reported through onTime; it is -1 until the first report.
     */
    private long lastTimeSeconds;
    /**
     * Fades the button overlay out over 1.5 s. onTouchDown calls removeCallbacks on it before it
     * shows the buttons.
     */
    private Runnable hideButtonsRunnable;
    protected TimelineListener timeSliderListener;
    private float velocityX;
    /**
     * Off by default; when it is set, the buttons fade after a touch that does not fling, and
     * after an animation on tablet layout.
     */
    private boolean fadeButtons;
    /**
     * primetimeAnimating keeps the zoom-in animation from starting twice and primetimeBusy does
     * the same for zoom-out. primetimeScale is true while the view is zoomed to prime time, which
     * also turns scrolling off.
     */
    private boolean primetimeAnimating;
    private boolean primetimeBusy;
    private boolean primetimeScale;
    /**
     * Both are stretched over strips needleWidth wide on every frame, needleBitmap at the left
     * edge and needleBitmap2 at the right.
     */
    private Bitmap needleBitmap;
    private Bitmap needleBitmap2;

    public VMTimeSlider(Context context) {
        this(context, null, 0);
    }

    public VMTimeSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A view inflated from a layout always gets a render thread.
     */
    public VMTimeSlider(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, true);
    }

    /**
     * With useRenderThread false no thread is created, so invalidate, onDraw and setDrawingEnabled
     * do nothing.
     */
    public VMTimeSlider(Context context, boolean useRenderThread) {
        this(context, null, 0, useRenderThread);
    }

    /**
     * Every field is reset before the edit-mode check, so the layout preview gets a view with
     * default values and nothing loaded.
     */
    public VMTimeSlider(Context context, AttributeSet attrs, int defStyle, boolean useRenderThread) {
        super(context, attrs, defStyle);
        flags = 0;
        resources = null;
        buttonOverlay = null;
        this.context = null;
        paint = null;
        renderThread = null;
        frameDelay = 16L;
        lock = new Object();
        injectingTouch = false;
        touchSlop = 4;
        barHeight = 0;
        renderer = null;
        animating = false;
        flinging = false;
        fling = null;
        offsetX = 0.0f;
        markersEnabled = true;
        needleEnabled = true;
        labelsEnabled = true;
        forPhone = false;
        buttonOverlayEnabled = true;
        scaleSteps = 0;
        handler = null;
        timeSource = null;
        normalTypeface = null;
        boldTypeface = null;
        lastWidth = 0;
        lastHeight = 0;
        buffer = null;
        bufferCanvas = null;
        matrix = null;
        surfaceReadyListener = null;
        velocityTracker = null;
        downX = -1.0f;
        fingerDown = false;
        pressedOverlay = null;
        needleWidth = 0;
        fingerMoving = false;
        lastTimeSeconds = -1L;
        hideButtonsRunnable = new Runnable() {
            @Override
            public void run() {
                buttonOverlay.fadeOut(1500L);
            }
        };
        timeSliderListener = null;
        velocityX = 0.0f;
        fadeButtons = false;
        primetimeAnimating = false;
        primetimeBusy = false;
        primetimeScale = false;
        // The layout preview stops here, and renderer stays null.
        if (isInEditMode()) {
            return;
        }
        // The view's own draw pass is skipped; all drawing goes onto the surface from
        // RenderThread.
        setWillNotDraw(true);
        // Bound to the looper of the constructing thread; button updates and the delayed fade are
        // posted to it.
        handler = new Handler();
        this.context = context;
        resources = context.getResources();
        needleBitmap = BitmapFactory.decodeResource(resources, 2131231799);
        needleBitmap2 = BitmapFactory.decodeResource(resources, 2131231800);
        needleWidth = resources.getDimensionPixelSize(2131165737);
        timeSource = SessionManager.getInstance();
        paint = new Paint();
        if (useRenderThread) {
            renderThread = new RenderThread(this);
        } else {
            renderThread = null;
        }
        renderer = new Renderer();
        // Reads the styled attributes, registers this view as surface callback and sets up paints,
        // scale and overlays. It relies on context and resources being assigned just above.
        renderer.loadAttributes(attrs);
        normalTypeface = Typeface.create((String) null, Typeface.NORMAL);
        boldTypeface = Typeface.create((String) null, Typeface.BOLD);
        // TIME_LABELS is static, so each new view refills the shared labels from its own
        // resources.
        for (int i = 0; i < TIME_LABELS.length; i++) {
            TIME_LABELS[i] = resources.getString(LABEL_IDS[i]).toUpperCase(AppConfig.DEFAULT_LOCALE);
        }
        barHeight = resources.getDimensionPixelSize(2131165310);
        setOnTouchListener(this);
        // The base time is the reference for every conversion between time and offset: with
        // offsetX equal to centerX, the needle shows exactly this time.
        renderer.setTime(Util.getDateForOffset(-2));
        // The thread starts only after the renderer is complete, because its loop calls into it.
        if (useRenderThread) {
            renderThread.setDrawing(true);
            renderThread.start();
        }
    }

    /**
     * Starts a gesture: it remembers a pressed marker, halts any running animation, opens a fresh
     * velocity track and tells the listener the needle time. onTouch ignores the return value.
     */
    private boolean onTouchDown(MotionEvent event) {
        int x = (int) event.getX();
        if (!injectingTouch) {
            // Hit test in view coordinates; only this pressed marker can be clicked on release.
            pressedOverlay = renderer.getOverlayAt((int) event.getX(), (int) event.getY());
            if (pressedOverlay != null) {
                invalidate();
            }
        } else {
            pressedOverlay = null;
        }
        // Stops the animator and clears flinging, so onFinished will not report onEnd for an
        // interrupted fling.
        renderer.stopFling();
        if (buttonOverlay != null) {
            removeCallbacks(hideButtonsRunnable);
        }
        // One tracker per gesture: it is obtained on first use, cleared on later downs and
        // recycled in onTouchUp.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
        // From here on downX holds the x of the last applied move, not of the press; onTouchMove
        // updates it.
        fingerDown = true;
        downX = x;
        velocityX = 0f;
        if (timeSliderListener != null) {
            timeSliderListener.onStart(renderer.getNeedleDate());
        }
        // The buttons appear on touch only when this is enabled, which setForPhone decides.
        if (buttonOverlayEnabled && buttonOverlay != null) {
            updateButtonStates();
            buttonOverlay.fadeIn();
        }
        return false;
    }

    /**
     * Follows the finger by animating the offset over 30 ms by the movement since the last applied
     * move. Example with precision 1 and touchSlop 4: a down at 100 and a move to 103 give delta
     * 3, which is ignored with downX kept at 100. A move to 106 then gives delta 6, starts the
     * drag and sets downX to 106.
     */
    private boolean onTouchMove(MotionEvent event) {
        float x = event.getX();
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
        if (fingerDown) {
            // The raw x precision scales the delta; a precision of zero is treated as 1 so the
            // movement is not lost.
            float precisionX = event.getXPrecision();
            if (precisionX == 0) {
                precisionX = 1.0f;
            }
            float deltaX = (x - downX) * precisionX;
            // ignore small movements until the finger has really started moving
            if (!fingerMoving && Math.abs(deltaX) <= touchSlop) {
                return true;
            }
            setFingerMoving(true);
            velocityX = deltaX;
            // A zero delta after the slop means the finger is still, so the moving state is
            // dropped, which also wakes the render thread.
            if (deltaX != 0.0f) {
                renderer.animateTo(getOffsetX() + deltaX, 30L);
            } else {
                setFingerMoving(false);
            }
            downX = x;
        }
        return false;
    }

    /**
     * Scrolling needs flag bit 4 and is always off while the prime-time zoom is active.
     */
    private boolean getIsScrollingEnabled() {
        return (!primetimeScale && (flags & 4) == 4);
    }

    /**
     * Bit 1 turns on the hour numbers drawn next to each tick.
     */
    private boolean getIsTimeLabelEnabled() {
        return (flags & 1) == 1;
    }

    /**
     * Ends a gesture: it completes a marker click, then either turns the tracked speed into a
     * fling or reports the end at once, and finally reports the current time.
     */
    private boolean onTouchUp(MotionEvent event) {
        float velocity = 0;
        // A click needs the press and the release on the same marker, compared with equals.
        if (pressedOverlay != null && !injectingTouch) {
            SliderMarker overlay = renderer.getOverlayAt((int) event.getX(), (int) event.getY());
            if (overlay != null && overlay.equals(pressedOverlay)) {
                onOverlayClicked(overlay);
                overlay.setPressed(false);
            }
        }
        if (velocityTracker != null) {
            // Speed is measured in pixels per second and divided by 4, so a fling travels a
            // quarter of one second's speed. Example: 800 px/s becomes 200, so the target is
            // offsetX + 200.
            velocityTracker.computeCurrentVelocity(1000);
            velocity = velocityTracker.getXVelocity();
            if (velocity != 0) {
                velocity /= 4.0f;
            }
            velocityTracker.recycle();
            velocityTracker = null;
        }
        fingerDown = false;
        setFingerMoving(false);
        invalidate();
        downX = -1.0f;
        // Only speeds above 100 after the division fling. The limit that matches the direction is
        // applied, and animateTo clamps again. flinging marks the gesture as still running, so
        // onFinished reports its onEnd.
        if (Math.abs(velocity) > 100.0f) {
            flinging = true;
            float target = offsetX + velocity;
            if (velocity < 0) {
                target = Math.max(renderer.lowerLimit, target);
                renderer.animateTo(target, 1000L);
            } else {
                target = Math.min(renderer.upperLimit, target);
                renderer.animateTo(target, 1000L);
            }
        } else {
            // Without a fling the gesture is over now, so onEnd gets the needle time and the
            // button fade is queued.
            if (timeSliderListener != null) {
                timeSliderListener.onEnd(getTimeAtNeedle());
            }
            if (fadeButtons && buttonOverlay != null) {
                handler.postDelayed(hideButtonsRunnable, 0L);
            }
        }
        // Runs in both branches; notifyTimeChanged reports only when the time has moved by a
        // minute or more.
        notifyTime(0.0f);
        return false;
    }

    /**
     * Stores the offset and passes it to the listener's onAnimate.
     */
    private void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
        if (timeSliderListener != null) {
            timeSliderListener.onAnimate(offsetX);
        }
    }

    /**
     * duration is the animation length in milliseconds.
     */
    public void scrollToNow(long duration) {
        if (renderer != null) {
            renderer.animateToNow(duration);
        }
    }

    /**
     * time is in seconds, the same unit as the renderer's base time.
     */
    public void scrollToTime(long time, long duration) {
        if (renderer != null) {
            renderer.animateToTime(time, duration);
        }
    }

    /**
     * Uses a zero-length animation rather than setting the offset directly, so the same clamping
     * and render path apply.
     */
    public void scrollToTimeInstant(long time) {
        scrollToTime(time, 0L);
    }

    public void fadeButtons() {
        if (fadeButtons && buttonOverlay != null) {
            buttonOverlay.fadeOut(1500L);
        }
    }

    @Override
    public void onStarted(TimedValueAnimator animator) {
        animating = true;
    }

    @Override
    public void onTick(TimedValueAnimator animator) {
    }

    public void notifyTime(float velocity) {
        notifyTimeChanged(velocity, false);
    }

    /**
     * Compares whole seconds at the needle with the last reported value. Example: after 36000 has
     * been reported, 36059 is not reported (difference 59) but 36060 is, and it becomes the new
     * reference.
     */
    public void notifyTimeChanged(float velocity, boolean clear) {
        long timeSeconds = renderer.getTimeSeconds();
        // only report when the time at the needle moved by at least a minute
        if (Math.abs(lastTimeSeconds - timeSeconds) > 59.0F) {
            lastTimeSeconds = timeSeconds;
            if (timeSliderListener != null) {
                timeSliderListener.onTime(new Date(timeSeconds * 1000L), velocity);
            }
        }
    }

    /**
     * Moves one day (86400 s) later over 750 ms unless the needle is already on the last day,
     * offset 2. The forward button's enabled state follows the same rule.
     */
    @Override
    public void onNextClicked(VMTimeSliderButtonOverlay overlay) {
        if (renderer == null) {
            return;
        }
        VMAnalytics.getInstance().trackNextDay(context);
        int labelIndex = renderer.getNeedleIndex();
        if (labelIndex < 2) {
            renderer.animateToTime(renderer.getTimeSeconds() + 86400L, 750L);
        }
    }

    /**
     * Only labelled markers react: the click sound plays and the slider scrolls so that the
     * marker's end time sits at the needle.
     */
    public void onOverlayClicked(SliderMarker overlay) {
        if (overlay.getLabel() != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            scrollToTime(overlay.getEnd(), 750L);
        }
    }

    /**
     * A fling reports its end here with the needle time. flinging is cleared first, so the end is
     * reported once.
     */
    @Override
    public void onFinished(TimedValueAnimator animator) {
        animating = false;
        if (flinging) {
            flinging = false;
            if (timeSliderListener != null) {
                timeSliderListener.onEnd(renderer.getNeedleDate());
            }
            notifyTime(0.0f);
        }
    }

    /**
     * Feeds a synthetic event through the normal touch path with a null view; the flag is raised
     * only around the call.
     */
    public void injectTouch(MotionEvent event) {
        injectingTouch = true;
        onTouch(null, event);
        injectingTouch = false;
    }

    /**
     * Mirrors onNextClicked: one day earlier unless the needle is on the first day, offset -2.
     */
    @Override
    public void onBackClicked(VMTimeSliderButtonOverlay overlay) {
        if (renderer == null) return;
        VMAnalytics.getInstance().trackPreviousDay(context);
        int labelIndex = renderer.getNeedleIndex();
        if (labelIndex > -2) {
            renderer.animateToTime(renderer.getTimeSeconds() - 86400L, 750L);
        }
    }

    /**
     * Seconds covered between the left edge and the needle: centerX pixels divided by pixels per
     * minute gives minutes, which are multiplied by 60 and rounded up. Example: centerX 360 at 6
     * px per minute gives 60 minutes, which is 3600 s.
     */
    public long getHalfWidthInSeconds() {
        return (int) Math.ceil(
                renderer.centerX / renderer.pixelsPerMinute * 60.0F
        );
    }

    public boolean getIsFingerDown() {
        return fingerDown;
    }

    public float getOffsetX() {
        return renderer.getOffsetX2();
    }

    public boolean getPrimetimeScaleEnabled() {
        return primetimeScale;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    /**
     * Phone layout returns the exact needle time. Other layouts return the base time moved by
     * whole days to the needle's day. Both give 0 without a base time, and a missing renderer also
     * gives 0.
     */
    public long getStamp() {
        if (renderer == null) {
            return 0L;
        }
        if (forPhone) {
            return renderer.getTimeSeconds();
        } else {
            return renderer.getStampOffset();
        }
    }

    public Date getTimeAtNeedle() {
        return renderer.getNeedleDate();
    }

    public void onReload() {
    }

    public void onReloadDone() {
    }

    public void onScrollTo(long stamp) {
    }

    public void onTimeChanged(long time) {
    }

    public void onTimeSlotChanged(int slot, long time) {
    }

    /**
     * force is passed to Renderer.reinit, where it decides whether a full resize runs before
     * setSize.
     */
    public void refreshLayout(boolean force) {
        renderer.reinit(force);
    }

    /**
     * Does not call the View implementation. It marks the render thread dirty and interrupts it,
     * so a sleeping loop wakes and redraws on its next pass. The setters here that call invalidate
     * depend on this.
     */
    @Override
    public void invalidate() {
        if (renderThread != null) {
            renderThread.stopRendering();
        }
    }

    public boolean isReloading() {
        return false;
    }

    public int getReloadDirection() {
        return 0;
    }

    /**
     * Clearing all flags also turns off scrolling and hour labels until flags are set again.
     */
    public void resetFlags() {
        flags = 0;
        invalidate();
    }

    /**
     * Shows the buttons whatever buttonOverlayEnabled says, after refreshing their enabled state.
     */
    public void refreshButtons() {
        if (buttonOverlay != null) {
            updateButtonStates();
            buttonOverlay.fadeIn();
        }
    }

    /**
     * Removes only the given bits. Example: flags 5 with clearFlags(4) leaves 1, so hour labels
     * stay but touch scrolling stops.
     */
    public void clearFlags(int flags) {
        this.flags = (~flags & this.flags);
        invalidate();
    }

    public void setAcceptTouches(boolean accept) {
    }

    public void setDayOffset(int offset, boolean immediate) {
    }

    public void setIsReloading(boolean reloading) {
    }

    public void setLoadProgress(int current, float progress) {
    }

    public void setLocked(boolean locked) {
    }

    public void setReloadDirection(int direction) {
    }

    public void setTopOffset(int offset) {
    }

    public void setUpdatesEnabled(boolean enabled) {
    }

    /**
     * Rewind is enabled while the needle day is above -2 and forward while it is below 2, matching
     * the limits in onBackClicked and onNextClicked.
     */
    public void updateButtonStates() {
        if (buttonOverlay != null) {
            int index = renderer.getNeedleIndex();
            buttonOverlay.rewindButton.setEnabled(index > -2);
            buttonOverlay.forwardButton.setEnabled(index < 2);
        }
    }

    /**
     * Works out the day for the given offset rather than the current one and applies it on the
     * handler's thread; the offset is captured at call time.
     */
    public void updateButtonStatesAt(final float offsetX) {
        if (buttonOverlay != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int index = renderer.getLabelIndex(offsetX);
                    buttonOverlay.rewindButton.setEnabled(index > -2);
                    buttonOverlay.forwardButton.setEnabled(index < 2);
                }
            });
        }
    }

    /**
     * Only flags the render thread; that thread draws the actual frame onto the surface.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (!isInEditMode() && renderThread != null) {
            renderThread.markDirty();
        }
    }

    /**
     * Until the renderer has computed its sizes, a measured height under 200 px becomes the bar
     * height. setBarHeight computes those sizes, so later measures leave the height alone.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        if (renderer != null && !renderer.isReady()) {
            if (height < 200) {
                renderer.setBarHeight(height);
            }
        }
    }

    /**
     * The renderer's width and height size the background fill and the edge bitmaps.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (renderer != null) {
            renderer.width = w;
            renderer.height = h;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Returns true whenever scrolling is enabled, so the view keeps the rest of the gesture. Other
     * actions, such as cancel, are consumed without handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!getIsScrollingEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                // onTouchUp reports onEnd, either at once or from the end of a fling.
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
        }
        return true;
    }

    public void setButtonFadeOutEnabled(boolean enabled) {
        fadeButtons = enabled;
    }

    /**
     * The overlay starts hidden and reports its button clicks back to this view.
     */
    public void setButtonOverlay(VMTimeSliderButtonOverlay overlay) {
        buttonOverlay = overlay;
        if (buttonOverlay != null) {
            buttonOverlay.setVisibility(INVISIBLE);
            buttonOverlay.setTimeSliderOverlayListener(this);
        }
    }

    public void setButtonOverlayEnabled(boolean enabled) {
        buttonOverlayEnabled = enabled;
    }

    public void setDrawingEnabled(boolean enabled) {
        if (renderThread != null) {
            renderThread.setDrawing(enabled);
        }
    }

    /**
     * When movement stops, the render thread is woken so the final position gets drawn.
     */
    public void setFingerMoving(boolean moving) {
        fingerMoving = moving;
        if (!fingerMoving && renderThread != null) {
            renderThread.stopRendering();
        }
    }

    /**
     * Acts only on a change. Both layouts get flags 5 (labels and scrolling, no prime-time marker)
     * and differ only in whether a touch shows the buttons. The overlays are rebuilt because
     * OverlayList reads flags and forPhone when it is built.
     */
    public void setForPhone(boolean forPhone) {
        if (this.forPhone != forPhone) {
            this.forPhone = forPhone;
            if (forPhone) {
                flags = 5;
                buttonOverlayEnabled = true;
            } else {
                flags = 5;
                buttonOverlayEnabled = false;
            }
            renderer.resetOverlays();
        }
    }

    /**
     * Changes the base time without moving the offset, so the time under the needle shifts by the
     * same amount.
     */
    public void setInitialTime(Date time) {
        if (renderer != null && time != null) {
            renderer.baseTimeSeconds = (time.getTime() / 1000L);
            invalidate();
        }
    }

    public void setMarkersEnabled(boolean enabled) {
        markersEnabled = enabled;
        invalidate();
    }

    public void setNeedleEnabled(boolean enabled) {
        needleEnabled = enabled;
        invalidate();
    }

    public void setOnSurfaceReadyListener(SurfaceReadyListener listener) {
        surfaceReadyListener = listener;
    }

    /**
     * Zooms to prime time or back by animating the span value given to setScale over 750 ms; each
     * frame rescales, recomputes sizes and redraws. The span is in seconds across the width:
     * setScale divides it by 60 and then divides the width by the result. Example: width 720 and
     * span 7200 give 720 / 120 = 6 px per minute.
     */
    public void setPrimetimeScaleEnabled(final boolean enabled) {
        if (enabled && !primetimeScale && !primetimeAnimating) {
            primetimeAnimating = true;
            primetimeBusy = false;
            // Start and end come from the user profile for the needle's day offset. They are used
            // as seconds on the base time's scale, because the end handler passes them to
            // animateToTime.
            final long timeStart = ProfileManager.getInstance().getUser().getPrimetimeStartForDay(renderer.getNeedleIndex());
            // primetime span plus one and a half hour
            int min = (int) (ProfileManager.getInstance().getUser().getPrimetimeEndForDay(renderer.getNeedleIndex()) - timeStart) + 5400;
            // Animates from the current span, so the zoom starts smoothly from any scale.
            final ValueAnimator animator = ValueAnimator.ofInt(renderer.stepMinutes, min);
            animator.setDuration(750L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int value = ((Integer) animator.getAnimatedValue()).intValue();
                    renderer.setScale(value, 0);
                    renderer.calculateSizeDependentValues();
                    invalidate();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Scrolling stops only now, and the view moves to prime time. centerX /
                    // pixelsPerMinute * 60 is the time from the left edge to the needle, so the
                    // left edge lands 2700 s before the start. With 5400 s of extra span, the end
                    // then sits 2700 s before the right edge.
                    primetimeScale = true;
                    primetimeAnimating = false;
                    renderer.animateToTime(timeStart - 2700L +
                            (int) Math.floor(renderer.centerX / renderer.pixelsPerMinute * 60.0F), 250L);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
            animator.start();
        } else if (!enabled && primetimeScale && !primetimeBusy) {
            primetimeBusy = true;
            primetimeAnimating = false;
            // The target is the default span. Example: width 720, not phone, scaleSteps 0:
            // getSecondsPerPixel gives floor(720 / 3.5 / 60) = 3, and the target is 720 / 3 * 60 =
            // 14400, the same span that setScale(0, 0) produces.
            final ValueAnimator animator2 = ValueAnimator.ofInt(renderer.stepMinutes,
                    (int) Math.floor(renderer.displayWidth / renderer.getSecondsPerPixel() * 60.0F));
            animator2.setDuration(750L);
            animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator2) {
                    int value = ((Integer) animator2.getAnimatedValue()).intValue();
                    renderer.setScale(value, 0);
                    renderer.calculateSizeDependentValues();
                    invalidate();
                }
            });
            animator2.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Scrolling is allowed again, and the needle returns to the current time.
                    primetimeScale = false;
                    primetimeBusy = false;
                    renderer.animateToNow(250L);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
            animator2.start();
        }
    }

    public void setTimeSliderEventListener(TimelineListener l) {
        timeSliderListener = l;
    }

    /**
     * Adds bits to the existing flags; clearFlags removes them.
     */
    public void setTimeSliderFlags(int flags) {
        this.flags = (flags | this.flags);
        invalidate();
    }

    /**
     * setBarHeight also recomputes the size-dependent values.
     */
    public void setTimebarSize(int width, int height) {
        renderer.width = width;
        renderer.height = height;
        renderer.setBarHeight(height);
    }

    /**
     * Makes sure a buffer of the surface size exists (RGB_565 when it is created here) and
     * restarts drawing.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (buffer == null || width != buffer.getWidth() || height != buffer.getHeight()) {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
        // A new canvas is bound each time, so it always targets the current buffer.
        bufferCanvas = new Canvas();
        bufferCanvas.setBitmap(buffer);
        if (matrix == null) {
            matrix = new Matrix();
        }
        if (renderThread != null) {
            // isRunning reports the paused field, which is set when the loop is told to end. A
            // Java thread cannot be started twice, so a fresh RenderThread takes its place.
            if (renderThread.isRunning()) {
                renderThread = new RenderThread(this);
            }
            renderThread.setDrawing(true);
            // A thread that is still alive just resumes through setDrawing.
            if (!renderThread.isAlive()) {
                renderThread.start();
            }
        }
    }

    /**
     * Recreates the ARGB_8888 buffer only when the view size has changed since the last call, then
     * tells the ready listener.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (lastWidth != getWidth() || lastHeight != getHeight()) {
            bufferCanvas = null;
            buffer = null;
            try {
                lastWidth = getWidth();
                lastHeight = getHeight();
                // If this allocation fails, the buffer stays null and the render thread draws
                // nothing, because it needs buffer, canvas and matrix.
                buffer = Bitmap.createBitmap(lastWidth, lastHeight, Bitmap.Config.ARGB_8888);
                bufferCanvas = new Canvas();
                bufferCanvas.setBitmap(buffer);
                new StringBuilder().append("[surfaceCreated] size=").append(lastWidth).append("x").append(lastHeight);
            } catch (OutOfMemoryError ignored) {
            }
        }
        if (surfaceReadyListener != null) {
            surfaceReadyListener.onSurfaceReady(this);
        }
    }

    /**
     * Stops drawing. For a thread that is not paused yet this sets paused and ends its loop, so
     * surfaceChanged later creates a new thread.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderThread != null) {
            renderThread.setDrawing(false);
        }
    }

    /**
     * Keeps the scale and geometry of the bar, converts between scroll offset and time, drives the
     * offset animator and draws each frame, and it owns the marker list. Positions are in pixels
     * and times in seconds.
     */
    public class Renderer implements TimedValueAnimator.Listener {
        private boolean sizeReady = false;
        private final String placeholderTime = "00";
        protected boolean dragging = false;
        protected VelocityTracker tracker = null;
        /**
         * setScale keeps this value, pixelsPerMinute and pixelsPerDay in step.
         */
        public float pixelsPerHour = 320.0f;
        public int width;
        public int height;
        private float displayWidth = 720.0f;
        /**
         * Alternative reference x, a third of the width, used by getTimeSecondsAt(false) in place
         * of centerX.
         */
        private float anchorOffset = 0.0f;
        /**
         * x of the needle, half the display width.
         */
        private float centerX = 360.0f;
        private float labelX = 640.0f;
        protected float labelPadding = 0.0f;
        public int barHeight;
        public float barHeightF;
        private float halfStep;
        private float quarterStep;
        private float pixelsPerMinute;
        private float scale;
        public float pixelsPerDay;
        /**
         * Hour printed at the tick drawn at offsetX, the tick that stands for the base time.
         */
        private float startHour;
        private float startHourCopy;
        private float labelSpan;
        private float labelGap;
        private float scrollOffset;
        private int labelAreaHeight;
        private float labelTotalWidth;
        /**
         * Time in seconds at the needle when offsetX equals centerX. 0 means unset and makes the
         * time queries return 0.
         */
        public long baseTimeSeconds;
        public int needleIndex;
        private int paddingPx;
        private int negPadding;
        protected Paint clearPaint;
        protected Paint timeBarPaint;
        public Paint overlayPaint;
        protected Paint bitmapPaint;
        private int bitmapY;
        private int bitmapX;
        private int labelTopOffset;
        private int labelBottomOffset;
        private int labelSpacing;
        private float overlayBase;
        private float viewWidthCopy;
        /**
         * Ticks are drawn only for x above minBound, and the hour loop stops at maxBound.
         */
        private float minBound;
        private float maxBound;
        private float viewWidth;
        private Bitmap centerBitmap;
        private String nowLabel;
        protected int nowColor;
        /**
         * Range that animateTo clamps the offset to: from five days of width left of the needle to
         * two days right of it. Example: centerX 360 and 8640 px per day give -42840 to 17640.
         */
        private float lowerLimit;
        private float upperLimit;
        public int timeLabelY;
        private int labelBaselineY;
        private int markerHeight;
        private int tickLength;
        private float centerBitmapHeight;
        private float centerBitmapWidth;
        private float minSpan;
        private float largeTextSize;
        private float smallTextSize;
        private int timeTextSize;
        private int overlayShift;
        private LruCache<Integer, Bitmap> bitmapCache;
        /**
         * Span value last given to setScale; the prime-time zoom animates from it.
         */
        private int stepMinutes;
        private Xfermode darkenMode;
        private SliderMarker nowMarker;
        private SliderMarker primeTimeMarker;
        private SliderMarker.MarkerComparator normalComparator;
        private SliderMarker.MarkerComparator reverseComparator;
        private OverlayList overlays;

        /**
         * Starts from a scale of 320 px per hour; loadAttributes and setScale replace these
         * values.
         */
        public Renderer() {
            barHeight = 0;
            halfStep = 320.0f / 2.0f;
            quarterStep = halfStep / 2.0f;
            pixelsPerMinute = 320.0f / 60.0f;
            scale = 0.0f;
            pixelsPerDay = 24.0f * 320.0f;
            startHour = 6.0f;
            startHourCopy = 6.0f;
            labelSpan = 72.0f;
            labelGap = 2.0f;
            scrollOffset = 2.0f * 320.0f;
            labelAreaHeight = 26;
            labelTotalWidth = 320.0f * 72.0f;
            baseTimeSeconds = 0L;
            needleIndex = 0;
            paddingPx = 0;
            negPadding = 0;
            clearPaint = null;
            timeBarPaint = null;
            overlayPaint = null;
            bitmapPaint = null;
            nowLabel = null;
            nowColor = 0;
            lowerLimit = 0.0f;
            upperLimit = 0.0f;
            timeLabelY = 14;
            labelBaselineY = 12;
            markerHeight = 0;
            tickLength = 0;
            centerBitmapHeight = 0.0f;
            centerBitmapWidth = 0.0f;
            minSpan = 50f;
            largeTextSize = 22f;
            smallTextSize = 10f;
            overlayShift = 0;
            bitmapCache = null;
            stepMinutes = 0;
            darkenMode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
            nowMarker = null;
            primeTimeMarker = null;
            normalComparator = new SliderMarker.MarkerComparator();
            reverseComparator = new SliderMarker.MarkerComparator(true);
            overlays = null;
            displayWidth = EllaNoApp.getInstance().getScreenSize(VMTimeSlider.this.getContext());
            initBitmapCache();
        }

        /**
         * Half the text width of a day label, measured with the given paint on first use and then
         * cached in the static table for all views. The index is the day offset -2..2.
         */
        private int measureLabelWidth(int index, Paint paint) {
            int i = index + 2;
            if (LABEL_WIDTHS[i] == -1) {
                LABEL_WIDTHS[i] = (int) Math.floor(paint.measureText(TIME_LABELS[i]) / 2.0f);
            }
            return LABEL_WIDTHS[i];
        }

        /**
         * Scales a dp value to pixels; in the layout preview the value is returned unchanged.
         */
        private float toDisplayUnits(float pixels) {
            if (isInEditMode()) return pixels;
            return Util.scaleByDensity(context, pixels);
        }

        // Day offset (-2..2) shown at the needle for the given scroll offset
        public int getLabelIndex(float x) {
            // Counts whole days from the needle back to x, shifts the count by 2 so the base day
            // is -2, and clamps the result to -2..2. Example: centerX 360, no padding, 8640 px per
            // day: x 360 gives 0 - 2 = -2 and x -16920 gives 2 - 2 = 0. Exactly at upperLimit, -3
            // is used, which clamps to -2.
            int index = (x == upperLimit) ? -3
                    : (int) Math.floor((0.0f - (x - centerX + paddingPx)) / renderer.pixelsPerDay);
            int clamped = -2;
            int shifted = index - 2;
            if (shifted > 2) {
                clamped = 2;
            } else if (shifted >= -2) {
                clamped = shifted;
            }
            return clamped;
        }

        public boolean isReady() {
            return sizeReady;
        }

        /**
         * Null until loadAttributes has built the overlay list.
         */
        public SliderMarker getOverlayAt(int x, int y) {
            if (overlays == null) {
                return null;
            }
            return overlays.hitTest(x, y);
        }

        public float getOffsetX2() {
            return offsetX;
        }

        /**
         * Computed from the scale settings: with scaleSteps set it is floor(width / dp(scaleSteps)
         * * 60), otherwise floor(width / 2.5 or 3.5 / 60). Example: width 720, not phone, gives
         * floor(3.43) = 3, the pixels per minute that setScale(0, ...) uses.
         */
        public int getSecondsPerPixel() {
            double secondsPerPixel;
            if (scaleSteps > 0) {
                secondsPerPixel = Math.floor(displayWidth / toDisplayUnits(scaleSteps) * 60.0F);
            } else {
                float density = forPhone ? 2.5F : 3.5F;
                secondsPerPixel = Math.floor(displayWidth / density / 60.0F);
            }
            return (int) secondsPerPixel;
        }

        /**
         * Base time moved by whole days to the needle day. Example: needle day -1 gives base -
         * 86400.
         */
        public long getStampOffset() {
            if (baseTimeSeconds == 0L) {
                return 0L;
            }
            return baseTimeSeconds + getNeedleIndex() * 86400;
        }

        public long getTimeSeconds() {
            return getTimeSecondsAt(true);
        }

        /**
         * Time at the reference x (needle or anchor): the pixels from offsetX to it, divided by
         * pixels per minute and multiplied by 60. Times before the base are held at the base.
         * Example: centerX 360, 6 px per minute, offsetX -3240: floor(-3600 / 6 * 60) = -36000,
         * negated to 36000, which gives base + 36000.
         */
        public long getTimeSecondsAt(boolean useCenter) {
            if (this.baseTimeSeconds == 0L) {
                return 0L;
            }
            long floor = 0L - (long) Math.floor(
                    (offsetX - (useCenter ? centerX : this.anchorOffset)) / pixelsPerMinute * 60.0F);
            return floor > 0L ? this.baseTimeSeconds + floor : this.baseTimeSeconds;
        }

        public Date getNeedleDate() {
            return new Date(getTimeSeconds() * 1000L);
        }

        /**
         * Holds at most 10 entries; getBitmap3 returns null until this has run.
         */
        public void initBitmapCache() {
            bitmapCache = new LruCache<>(10);
        }

        /**
         * Called from the outer constructor. It registers the view as surface callback, so surface
         * events arrive only after this runs.
         */
        public void loadAttributes(AttributeSet attrs) {
            if (isInEditMode()) return;
            setZOrderMediaOverlay(true);
            timeSource = SessionManager.getInstance();
            resources = VMTimeSlider.this.getResources();
            if (overlays == null) {
                overlays = new OverlayList();
            }
            nowColor = Util.ViewHelper.getColorCompat(resources, 2131099878);
            getHolder().addCallback(VMTimeSlider.this);
            clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // The styled attribute indices feed largeTextSize, labelPadding and the outer markers,
            // needle and labels switches, with defaults 22, 0 and true.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimeSliderView, 0, 0);
            largeTextSize = a.getDimensionPixelSize(7, 22);
            labelPadding = a.getDimensionPixelSize(8, 0);
            markersEnabled = a.getBoolean(3, true);
            needleEnabled = a.getBoolean(2, true);
            labelsEnabled = a.getBoolean(1, true);
            a.recycle();
            if (markersEnabled) {
                nowLabel = resources.getString(2131821573);
            }
            if (labelsEnabled) {
                for (int i = 0; i < TIME_LABELS.length; i++) {
                    TIME_LABELS[i] = resources.getString(LABEL_IDS[i]).toUpperCase(
                            AppConfig.DEFAULT_LOCALE
                    );
                }
            }
            displayWidth = 720.0F;
            if (timeSource != null) {
                if (isInEditMode()) {
                    displayWidth = 640.0F;
                    pixelsPerMinute = 1.0F;
                } else {
                    displayWidth = EllaNoApp.getInstance().getScreenSize(VMTimeSlider.this.getContext());
                    // Pixels per minute from a scaled 6 dp; setScale(0, 0) just below replaces it
                    // with a value derived from the width.
                    pixelsPerMinute = (int) Math.floor(toDisplayUnits(6.0F));
                }
                centerX = displayWidth / 2.0F;
                anchorOffset = displayWidth / 3.0F;
                setScale(0, 0);
            }

            // pixelsPerHour here is the value setScale has just computed, so the limits follow the
            // new scale.
            pixelsPerDay = pixelsPerHour * 24.0F;
            lowerLimit = centerX - 5.0F * pixelsPerDay;
            upperLimit = centerX + pixelsPerDay * 2.0F;

            bitmapPaint = new Paint();
            bitmapPaint.setDither(true);
            bitmapPaint.setFilterBitmap(true);

            overlayPaint = new Paint();
            overlayPaint.setDither(true);
            overlayPaint.setFilterBitmap(true);
            overlayPaint.setAntiAlias(true);

            timeBarPaint = new Paint();
            timeBarPaint.setDither(false);
            timeBarPaint.setFilterBitmap(false);
            timeBarPaint.setAntiAlias(false);
            scrollOffset = 0.0F;
            // Label area height, 72 + 2 = 74 px with the default values.
            labelAreaHeight = ((int) Math.floor(labelSpan + labelGap));
            if (needleEnabled) {
                // A needle enabled later gets its bitmap when drawTimeBar first draws it.
                loadCenterBitmap();
            }
            // Lets each marker read the new geometry.
            if (overlays != null) {
                overlays.updateAll(renderer);
            }
        }

        /** Decodes the needle's centre bitmap, reads its size and centres it horizontally. */
        private void loadCenterBitmap() {
            centerBitmap = BitmapFactory.decodeResource(resources, 2131231798);
            centerBitmapHeight = centerBitmap.getHeight();
            centerBitmapWidth = centerBitmap.getWidth();
            bitmapX = ((int) ((displayWidth - centerBitmapWidth) / 2.0F));
        }

        /**
         * The new list is built from the current flags and forPhone; existing now and prime-time
         * markers are reused.
         */
        public void resetOverlays() {
            overlays = new OverlayList();
        }

        /**
         * Reads the screen size in dp. With invalidate true, a full resize (size-dependent values
         * and marker updates included) runs before setSize.
         */
        public void reinit(boolean invalidate) {
            Util.ScreenConfig cfg = EllaNoApp.getInstance().getScreenInfo(getContext());
            if (cfg != null) {
                StringBuilder builder = new StringBuilder("[reinitView] Display size is ");
                builder.append(cfg.screenWidthDp).append("x").append(cfg.screenHeightDp);
                if (invalidate) {
                    resize(cfg.screenWidthDp, cfg.screenHeightDp);
                }
                setSize(cfg.screenWidthDp, cfg.screenHeightDp);
            }
        }

        /**
         * Sets the geometry that depends on width: needle at half width, limits from the current
         * pixelsPerDay, and tick bounds. Example: width 720 gives centerX 360. The outer buffer
         * and canvas are created only when missing, and a redraw is requested.
         */
        public void setSize(int width, int height) {
            float width2 = width;
            displayWidth = width2;
            this.width = width;
            this.height = height;
            centerX = width2 / 2.0F;
            labelX = (centerX - paddingPx);
            scale = (width2 / pixelsPerHour);
            bitmapX = ((int) ((width2 - centerBitmapWidth) / 2.0F));
            lowerLimit = (centerX - 5.0F * pixelsPerDay);
            upperLimit = (pixelsPerDay * 2.0F + centerX);
            viewWidthCopy = width2;
            minBound = (0.0F - centerX - paddingPx - pixelsPerDay * 2.0F);
            maxBound = (centerX + width2);
            viewWidth = width2;
            if (buffer == null) {
                buffer = Bitmap.createBitmap(width, this.height, Bitmap.Config.ARGB_8888);
            }
            if (bufferCanvas == null) {
                bufferCanvas = new Canvas();
                bufferCanvas.setBitmap(buffer);
            }
            VMTimeSlider.this.invalidate();
        }

        /**
         * Padding shifts the day labels and the left tick bound; drawTimeBar translates the canvas
         * by it.
         */
        public void setPadding(int padding) {
            paddingPx = padding;
            negPadding = 0 - padding;
            minBound = (0.0F - centerX - padding);
            labelX = (centerX - padding);
        }

        /**
         * Sets the offset directly without animation. needleIndex gets the unclamped day number,
         * so values outside -2..2 can appear here.
         */
        public void setOffset(float offsetX) {
            VMTimeSlider.this.offsetX = offsetX;
            int index = (int) Math.floor((0.0F - (offsetX - centerX + paddingPx)) / renderer.pixelsPerDay) - 2;
            if (index != renderer.needleIndex) {
                renderer.needleIndex = index;
            }
            VMTimeSlider.this.invalidate();
            if (VMTimeSlider.this.timeSliderListener != null) {
                VMTimeSlider.this.timeSliderListener.onAnimate(VMTimeSlider.this.offsetX);
            }
        }

        public void setBarHeight(int barHeight) {
            this.barHeight = barHeight;
            calculateSizeDependentValues();
        }

        /**
         * Sets the span in seconds across the width less padding on both sides, where 0 picks the
         * default, and derives every per-time size, rounded to whole pixels per minute. Example:
         * width 720, not phone, span 0: floor(720 / 3.5 / 60) = 3 px per minute and a span of
         * 14400. That gives quarter ticks 45 px apart, half ticks 90 px, 180 px per hour, 4320 px
         * per day, and limits -21240 to 9000 with centerX 360.
         */
        public void setScale(int minutes, int padding) {
            stepMinutes = minutes;
            if (minutes == 0) {
                pixelsPerMinute = (int) Math.floor(displayWidth / (forPhone ? 2.5F : 3.5F) / 60.0F);
                stepMinutes = (int) Math.floor(displayWidth / pixelsPerMinute * 60.0F);
            } else {
                pixelsPerMinute = (displayWidth - padding - padding) / (minutes / 60.0F);
            }
            pixelsPerMinute = Math.round(pixelsPerMinute);
            quarterStep = 15.0F * pixelsPerMinute;
            halfStep = 30.0F * pixelsPerMinute;
            pixelsPerHour = pixelsPerMinute * 60.0F;
            labelTotalWidth = labelSpan * pixelsPerHour;
            scale = displayWidth / pixelsPerHour;
            pixelsPerDay = pixelsPerHour * 24.0F;
            lowerLimit = centerX - 5.0F * pixelsPerDay;
            upperLimit = centerX + pixelsPerDay * 2.0F;
        }

        public void setTime(Date initialTime) {
            baseTimeSeconds = (initialTime.getTime() / 1000L);
        }

        @Override
        public void onStarted(TimedValueAnimator animator) {
        }

        /**
         * Passes each animated offset on to the listener.
         */
        @Override
        public void onTick(TimedValueAnimator animator) {
            if (VMTimeSlider.this.timeSliderListener != null) {
                VMTimeSlider.this.timeSliderListener.onAnimate(getOffsetX2());
            }
        }

        /**
         * After an animation the buttons reflect the new day. Tablet layout may then fade them;
         * phone layout reports the needle time.
         */
        @Override
        public void onFinished(TimedValueAnimator animator) {
            VMTimeSlider.this.updateButtonStates();
            if (!forPhone) {
                VMTimeSlider.this.fadeButtons();
            } else {
                if (VMTimeSlider.this.timeSliderListener != null) {
                    VMTimeSlider.this.timeSliderListener.onTime(getNeedleDate(), 0.0F);
                }
            }
        }

        /**
         * Clamps the target to the limits, so 20000 becomes 17640 with an upper limit of 17640.
         * The single animator is finished and restarted from the current offset, so a new move
         * takes over from wherever the last one was. animating makes the render thread follow it.
         */
        public void animateTo(float target, long duration) {
            if (target > upperLimit) {
                target = upperLimit;
            } else if (target < lowerLimit) {
                target = lowerLimit;
            }
            if (fling != null) {
                fling.finish();
                fling.reset(offsetX, target, duration);
            } else {
                fling = new TimedValueAnimator(offsetX, target, duration);
                fling.setListener(this);
            }
            animating = true;
            fling.start();
        }

        /**
         * Puts the current time under the needle: hours since the base times pixels per hour is
         * the distance from offsetX, so the offset becomes centerX minus that distance. Example:
         * now = base + 36000 s at 360 px per hour gives 3600 px and a target of 360 - 3600 =
         * -3240.
         */
        public void animateToNow(long newFrameDelay) {
            setLocked(true);
            needleIndex = 0;
            float dist = (timeSource.now() / 1000L - baseTimeSeconds) / 3600.0F * pixelsPerHour;
            animateTo(centerX - dist, newFrameDelay);
        }

        /**
         * Same mapping for a given time in seconds; times after the base give offsets left of
         * centerX.
         */
        public void animateToTime(long customTime, long newFrameDelay) {
            float dist = (customTime - baseTimeSeconds) / 3600.0F * pixelsPerHour;
            animateTo(centerX - dist, newFrameDelay);
        }

        /**
         * Recomputes heights, text sizes and bounds from barHeight and resources, synchronized
         * with resize. Setting sizeReady lets drawTimeBar draw and stops onMeasure from changing
         * the bar height.
         */
        public synchronized void calculateSizeDependentValues() {
            // A zero height falls back to a resource dimension.
            if (barHeight == 0) {
                barHeight = getContext().getResources().getDimensionPixelSize(2131165741);
                StringBuilder builder = new StringBuilder("[calculateSizeDependantValues] Height is 0, forced to ");
                builder.append(barHeight).append("...");
            }
            lowerLimit = (centerX - 5.0F * pixelsPerDay);
            upperLimit = (centerX + pixelsPerDay * 2.0F);
            if (needleEnabled) {
                // The bottom of the needle bitmap sits on the bar's bottom edge.
                bitmapY = ((int) (barHeight - centerBitmapHeight));
            }
            if (markersEnabled) {
                barHeightF = barHeight;
            }
            timeLabelY = (barHeight - resources.getDimensionPixelOffset(2131165744));
            labelBaselineY = (barHeight - resources.getDimensionPixelOffset(2131165748));
            markerHeight = resources.getDimensionPixelOffset(2131165740);
            tickLength = resources.getDimensionPixelOffset(2131165743);
            labelTopOffset = resources.getDimensionPixelOffset(2131165749);
            labelBottomOffset = resources.getDimensionPixelOffset(2131165750);
            timeTextSize = resources.getDimensionPixelOffset(2131165752);
            labelSpacing = resources.getDimensionPixelOffset(2131165753);
            smallTextSize = resources.getDimensionPixelOffset(2131165751);
            overlayBase = negPadding;
            float w = displayWidth;
            viewWidthCopy = w;
            // After this call ticks are drawn from half a width left of the view up to one and a
            // half widths.
            minBound = (0.0F - centerX);
            maxBound = (centerX + w);
            viewWidth = w;
            sizeReady = true;
        }

        public synchronized void resize(int width, int height) {
            setSize(width, height);
            calculateSizeDependentValues();
            if (overlays != null) {
                overlays.updateAll(renderer);
            }
        }

        /**
         * Returns whether an animator existed. Clearing flinging keeps a stopped fling from
         * reporting onEnd.
         */
        public boolean stopFling() {
            boolean wasFling = false;
            if (fling != null) {
                fling.finish();
                animating = false;
                wasFling = true;
            }
            flinging = false;
            animating = false;
            return wasFling;
        }

        /**
         * Draws one frame into the given canvas: background, hour ticks from offsetX to the right
         * edge, day labels around the visible day boundary, the needle, the edge bitmaps and
         * finally the markers.
         */
        public void drawTimeBar(Canvas canvas, Paint paint) {
            if (!this.sizeReady) {
                return;
            }
            paint.setColor(0xFF163050);
            // Fills the whole renderer area, so each frame fully replaces the previous one in the
            // buffer.
            canvas.drawRect(0.0f, 0.0f, renderer.width, renderer.height, paint);
            float wrappedOffset;
            float startX = wrappedOffset = VMTimeSlider.this.offsetX;
            while (wrappedOffset > this.displayWidth) {
                wrappedOffset -= this.displayWidth;
            }
            while (wrappedOffset < 0.0f - this.displayWidth) {
                wrappedOffset += this.displayWidth;
            }
            while (wrappedOffset > this.pixelsPerHour) {
                wrappedOffset -= this.pixelsPerHour;
            }
            while (wrappedOffset < 0.0f - this.pixelsPerHour) {
                wrappedOffset += this.pixelsPerHour;
            }
            if (this.baseTimeSeconds > 0L) {
                Math.floor(VMTimeSlider.this.timeSource.now() / 1000L);
            }
            // The tick at x = offsetX gets hour startHour, and getTimeSecondsAt maps that same x
            // to the base time. Each step to the right adds one hour, wrapping at 24.
            this.startHourCopy = this.startHour;
            int hour = (int) Math.floor(this.startHourCopy + 0.0f);
            int fx = (int) Math.floor(startX) + this.overlayShift;
            this.maxBound += (float) this.overlayShift;
            boolean drawTimeLabel = false;
            // With padding, ticks and labels are drawn shifted right; the shift is undone before
            // the needle.
            if (this.paddingPx > 0) {
                canvas.save();
                canvas.translate((float) this.paddingPx, 0.0f);
                drawTimeLabel = true;
            }
            // Day at the needle; the boundary handling below may relabel the days on either side.
            int labelIndex = getLabelIndex(VMTimeSlider.this.offsetX);
            int nextLabelIndex = labelIndex + 1;
            int centerLabelIndex = labelIndex;
            // x position of the day boundary (6 o'clock) on screen, if any
            Integer vSecondHalfX = null;

            // Steps one hour at a time from offsetX. Positions at or left of minBound are skipped,
            // and the loop ends at maxBound or after the first tick past the right edge. With an
            // offset far to the left, many off-screen steps run first.
            while (true) {
                float f = fx;
                if (!(f < this.maxBound)) {
                    break;
                }
                paint.setColor(Color.WHITE);
                if (f > this.minBound) {
                    int actualHour = hour + 0;
                    String hourString = (actualHour < 10 ? "0" : "") + actualHour;
                    paint.setStrokeWidth(1.0f);
                    // Hour 6 is treated as the day boundary: it gets a full-height marker line
                    // instead of a tick and label.
                    if (actualHour != 6) {
                        paint.setColor(Color.WHITE);
                        canvas.drawLine(f, (float) this.timeLabelY, f, (float) (this.timeLabelY + this.tickLength), paint);
                        if (VMTimeSlider.this.getIsTimeLabelEnabled()) {
                            paint.setTextAlign(Paint.Align.RIGHT);
                            paint.setTextSize((float) this.timeTextSize);
                            paint.setTypeface(VMTimeSlider.this.boldTypeface);
                            // Moves 4 px right: the bold hour ends there and the normal "00"
                            // starts there, so the two read as one time. fx is recomputed from f
                            // after the step, so the shift does not build up.
                            fx += 4;
                            float vFirstHalf = fx;
                            canvas.drawText(hourString, vFirstHalf, (float) this.labelBaselineY, paint);
                            paint.setTypeface(VMTimeSlider.this.normalTypeface);
                            paint.setTextAlign(Paint.Align.LEFT);
                            paint.setTextSize((float) this.labelSpacing);
                            paint.setAntiAlias(true);
                            paint.setDither(true);
                            canvas.drawText(placeholderTime, vFirstHalf, (float) this.labelBaselineY, paint);
                        }
                    } else if (fx > this.negPadding && f <= this.displayWidth) {
                        paint.setColor(Color.WHITE);
                        canvas.drawLine(f, 0.0f, f, (float) this.markerHeight, paint);
                        // Two labels flank the boundary. If the boundary lies left of the needle,
                        // the needle's day is on its right, so the left label is for the previous
                        // day. Otherwise the left label is for the needle's day and the right one
                        // for the next day.
                        if (fx > this.negPadding && f < this.centerX - this.paddingPx) {
                            centerLabelIndex = labelIndex - 1;
                        } else {
                            centerLabelIndex = labelIndex;
                        }
                        vSecondHalfX = fx;
                        nextLabelIndex = centerLabelIndex + 1;
                    }
                    // Half-hour ticks at half alpha. Quarter-hour ticks appear only when 15
                    // minutes span more than 10 px, for example 45 px at 3 px per minute.
                    paint.setColor(0x80FFFFFF);
                    canvas.drawLine(f + this.halfStep, (float) this.timeLabelY, f + this.halfStep, (float) (this.timeLabelY + this.tickLength), paint);
                    if (this.quarterStep > 10.0f) {
                        paint.setColor(0x4DFFFFFF);
                        canvas.drawLine(f + this.halfStep + this.quarterStep, (float) this.timeLabelY, f + this.halfStep + this.quarterStep, (float) (this.timeLabelY + this.tickLength), paint);
                        canvas.drawLine(f + this.quarterStep, (float) this.timeLabelY, f + this.quarterStep, (float) (this.timeLabelY + this.tickLength), paint);
                    }
                }
                if (f > this.displayWidth) {
                    break;
                }
                if (++hour >= 24) {
                    hour -= 24;
                }
                fx = (int) (f + this.pixelsPerHour);
            }
            if (VMTimeSlider.this.labelsEnabled) {
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(this.smallTextSize);
                if (vSecondHalfX != null && (centerLabelIndex >= -2 || nextLabelIndex >= 0)) {
                    if (centerLabelIndex >= -2 && centerLabelIndex <= 2) {
                        // Example with centerX 360, no padding, half width 40 and the boundary at
                        // 380: 380 is below 360 + 40 + 8, so add = 28 and the left label is
                        // centred at 332, its right edge 8 px before the boundary. The right label
                        // is centred at max(380 + 40 + 8, 360) = 428, its left edge 8 px after the
                        // boundary.
                        int labelWidth = measureLabelWidth(centerLabelIndex, paint);
                        float add = 0.0f;
                        // push the current day label left when the boundary comes close
                        if (vSecondHalfX > negPadding && vSecondHalfX < this.centerX + labelWidth + 8.0f - this.paddingPx) {
                            add = this.centerX + labelWidth + 8.0f - vSecondHalfX - this.paddingPx;
                        }
                        canvas.drawText(TIME_LABELS[centerLabelIndex + 2], this.centerX - add - this.paddingPx, Util.scaleByDensity(context, 11.0f), paint);
                    }
                    if (vSecondHalfX > negPadding && nextLabelIndex >= -2 && nextLabelIndex <= 2) {
                        int labelWidth2 = measureLabelWidth(nextLabelIndex, paint);
                        canvas.drawText(TIME_LABELS[nextLabelIndex + 2], (float) ((int) Math.max(vSecondHalfX + labelWidth2 + 8, this.centerX - this.paddingPx)), Util.scaleByDensity(context, 11.0f), paint);
                    }
                } else {
                    // No boundary on screen: one label, for the needle's day, drawn at labelX.
                    canvas.drawText(TIME_LABELS[labelIndex + 2], this.labelX, Util.scaleByDensity(context, 11.0f), paint);
                }
            }
            if (drawTimeLabel) {
                canvas.restore();
            }
            // Loaded here when the needle was switched on after loadAttributes, with its y set so
            // it sits on the bottom of the bar.
            if (VMTimeSlider.this.needleEnabled) {
                if (this.centerBitmap == null) {
                    loadCenterBitmap();
                    this.bitmapY = (int) (this.barHeight - this.centerBitmapHeight);
                }
                canvas.drawBitmap(this.centerBitmap, (float) this.bitmapX, (float) this.bitmapY, paint);
            }
            // The edge bitmaps are stretched to needleWidth by the full renderer height.
            RectF frame = new RectF(0.0f, 0.0f, VMTimeSlider.this.needleWidth, VMTimeSlider.this.renderer.height);
            canvas.drawBitmap(VMTimeSlider.this.needleBitmap, null, frame, paint);
            float rightLeft = VMTimeSlider.this.renderer.width - VMTimeSlider.this.needleWidth;
            frame.set(rightLeft, 0.0f, VMTimeSlider.this.renderer.width, VMTimeSlider.this.renderer.height);
            canvas.drawBitmap(VMTimeSlider.this.needleBitmap2, null, frame, paint);
            // Markers come last so they cover ticks and labels.
            if (VMTimeSlider.this.markersEnabled) {
                if (this.overlays != null) {
                    this.overlays.draw(canvas);
                }
            }
        }

        /**
         * Returns the cached bitmap for the resource id, or decodes and caches it. A failed decode
         * is not cached, so it is tried again next time.
         */
        public Bitmap getBitmap3(Resources resources, Integer resourceId) {
            if (bitmapCache == null) {
                new StringBuilder().append("[getBitmap(").append(resourceId).append(")] initBitmapCache() not called!");
                return null;
            }
            Bitmap bitmap = this.bitmapCache.get(resourceId);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(resources, resourceId, null);
                if (bitmap != null) {
                    this.bitmapCache.put(resourceId, bitmap);
                }
            }
            return bitmap;
        }

        public Bitmap getBitmap2(Integer resourceId) {
            return getBitmap3(resources, resourceId);
        }

        /**
         * Day offset at the needle, always within -2..2.
         */
        public int getNeedleIndex() {
            return getLabelIndex(offsetX);
        }

        /**
         * Markers drawn on the bar. The now marker is always included; the prime-time marker is
         * included only when flag bit 2 is set at the time the list is built.
         */
        private class OverlayList {
            private ArrayList<SliderMarker> markers = new ArrayList<>();

            public OverlayList() {
                // Markers are kept on the renderer and reused when the list is rebuilt. The
                // prime-time marker's visibility is set from forPhone only when it is first
                // created.
                if (nowMarker == null) {
                    nowMarker = new NowMarker(VMTimeSlider.this);
                    nowMarker.setGap(needleWidth);
                }
                add(nowMarker);
                if ((flags & 2) == 2) {
                    if (primeTimeMarker == null) {
                        primeTimeMarker = new PrimeTimeMarker(VMTimeSlider.this);
                        primeTimeMarker.setVisible(!forPhone);
                    }
                    add(primeTimeMarker);
                }
            }

            /**
             * Sorts in place, then stacks visible left-side markers in steps of the outer bar
             * height through setDownX and right-side ones through setDownY, each counting from 0.
             * Example: three visible left markers get 0, 1 and 2 bar heights. Returns an array in
             * sorted order.
             */
            private SliderMarker[] layoutMarkers(boolean reverse) {
                Collections.sort(markers, reverse ? reverseComparator : normalComparator);
                int size = markers.size();
                int leftCount = 0;
                int rightCount = 0;
                for (int i = 0; i < size; i++) {
                    SliderMarker marker = markers.get(i);
                    marker.resetDrag();
                    if (marker.isVisible() && marker.isOnLeft()) {
                        marker.setDownX(VMTimeSlider.this.barHeight * leftCount);
                        leftCount++;
                    } else if (marker.isVisible() && marker.isOnRight()) {
                        marker.setDownY(VMTimeSlider.this.barHeight * rightCount);
                        rightCount++;
                    }
                }
                return markers.toArray(new SliderMarker[markers.size()]);
            }

            public void add(SliderMarker marker) {
                this.markers.add(marker);
            }

            /**
             * Returns the first marker in list order whose updatePressed accepts the point; the
             * prime-time marker counts only with flag bit 2.
             */
            public SliderMarker hitTest(int x, int y) {
                int size = markers.size();
                for (int i = 0; i < size; i++) {
                    SliderMarker marker = markers.get(i);
                    if (((flags & 2) == 2
                            || !(marker instanceof PrimeTimeMarker))
                            && marker != null
                            && marker.updatePressed(x, y)) {
                        return marker;
                    }
                }
                return null;
            }

            /**
             * Hands the renderer to each marker so it can read the geometry.
             */
            public void updateAll(Renderer renderer) {
                if (this.markers != null) {
                    int size = this.markers.size();
                    for (int i = 0; i < size; i++) {
                        this.markers.get(i).onSliderUpdate(renderer);
                    }
                }
            }

            /**
             * Two passes over the same list: left-side markers in normal order, then the rest in
             * reverse order, with a new layout before each pass. The prime-time marker needs flag
             * bit 2, and the now marker is hidden during the prime-time zoom.
             */
            public void draw(Canvas canvas) {
                SliderMarker[] left = layoutMarkers(false);
                if (left != null) {
                    for (int i = 0; i < left.length; i++) {
                        if (((flags & 2) == 2
                                || !(left[i] instanceof PrimeTimeMarker))
                                && (!primetimeScale
                                || !(left[i] instanceof NowMarker))
                                && left[i].isOnLeft()) {
                            left[i].draw(canvas, Renderer.this.overlayPaint, Renderer.this.paddingPx, false);
                        }
                    }
                }
                left = layoutMarkers(true);
                if (left != null) {
                    for (int i = 0; i < left.length; i++) {
                        if (((flags & 2) == 2
                                || !(left[i] instanceof PrimeTimeMarker))
                                && (!primetimeScale
                                || !(left[i] instanceof NowMarker))
                                && !left[i].isOnLeft()) {
                            left[i].draw(canvas, Renderer.this.overlayPaint, Renderer.this.paddingPx, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Background loop that waits for work, advances the animated offset and draws frames. paused
     * ends the loop, running switches between drawing and idling, and visible marks that a frame
     * is due.
     */
    private class RenderThread extends SurfaceRenderThread {
        public RenderThread(SurfaceView view) {
            super(view);
        }

        public boolean isRunning() {
            return paused;
        }

        public void markDirty() {
            visible = true;
        }

        /**
         * The interrupt cuts short the loop's 5 ms or frameDelay sleep, so the frame comes sooner.
         */
        public void stopRendering() {
            markDirty();
            interrupt();
        }

        /**
         * Turning drawing on marks a frame as due and returns whether the loop is still active.
         * Turning it off pauses the loop for good unless it is already paused, and returns true.
         */
        public synchronized boolean setDrawing(boolean drawing) {
            running = drawing;
            if (drawing) {
                visible = true;
                return !isRunning();
            }
            if (isRunning()) {
                return true;
            }
            paused = true;
            return true;
        }

        @Override
        public void run() {
            while (!paused) {
                // While drawing is off, the loop sleeps frameDelay ms per pass and marks a frame
                // as due for when drawing is turned back on.
                if (!running) {
                    try {
                        Thread.sleep(frameDelay);
                    } catch (InterruptedException ignored) {
                    }
                    visible = true;
                    continue;
                }
                Canvas canvas = null;
                try {
                    // Nothing to draw, so the loop polls every 5 ms.
                    if (!visible && !VMTimeSlider.this.animating) {
                        Thread.sleep(5L);
                        continue;
                    }
                    if (paused) {
                        return;
                    }
                    System.currentTimeMillis();
                    // Copies the animator's value into the offset on each pass. Once the animator
                    // is finished, the end value is set exactly, animating is cleared and the
                    // listener hears onAnimationEnd.
                    if (VMTimeSlider.this.animating && fling != null) {
                        setOffsetX(fling.getCurrentValue());
                        if (fling.isFinished()) {
                            VMTimeSlider.this.setOffsetX(fling.getEndValue());
                            VMTimeSlider.this.animating = false;
                            if (VMTimeSlider.this.timeSliderListener != null) {
                                VMTimeSlider.this.timeSliderListener.onAnimationEnd();
                            }
                        }
                    }
                    if (paused) {
                        return;
                    }
                    // No frame is drawn without buffer, canvas and matrix, for example after a
                    // failed allocation; visible is still cleared below.
                    if (VMTimeSlider.this.bufferCanvas != null && VMTimeSlider.this.buffer != null && VMTimeSlider.this.matrix != null) {
                        canvas = surfaceHolder.lockCanvas();
                        // A null canvas means the surface could not be locked, so the loop pauses
                        // and ends.
                        if (canvas == null) {
                            paused = true;
                            return;
                        }
                        // Draws off-screen first, then copies the result onto the surface with the
                        // matrix under the lock.
                        renderer.drawTimeBar(VMTimeSlider.this.bufferCanvas, VMTimeSlider.this.paint);
                        synchronized (VMTimeSlider.this.lock) {
                            canvas.drawBitmap(VMTimeSlider.this.buffer, VMTimeSlider.this.matrix, null);
                        }
                    }
                    if (paused) {
                        if (canvas != null) {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                        return;
                    }
                    // Frame done; the next frame waits for markDirty or an animation.
                    visible = false;
                } catch (InterruptedException ignored) {
                    // woken up while idle: redraw on the next pass
                } catch (Throwable th) {
                    // Releases the locked canvas before the error is passed on.
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                    throw th;
                }
                // Posts the frame drawn in this pass.
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
