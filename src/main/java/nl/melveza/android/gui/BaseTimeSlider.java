/*
 * Draws a scrollable 24-hour timeline that starts at 06:00 onto a SurfaceView, and reports the
 * time under its centre needle to a TimelineListener. Touch events from onTouch or onTouchEvent
 * change a horizontal pixel offset, either through small drag animations or through fling and snap
 * animations. The offset is turned into a Unix timestamp from a reference time, a day offset and
 * the pixels-per-minute scale. A private RenderThread does all drawing: it moves the pending
 * TimedValueAnimator's value into offsetX, paints the timeline into an offscreen bitmap and copies
 * that bitmap onto the locked surface canvas. The view and that thread share offsetX,
 * frameRequested and pendingEnd, and invalidate only wakes the thread. Layout is computed once in
 * onMeasure, and drawTimeline draws nothing before then.
 */
package nl.melveza.android.gui;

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
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;

import java.util.Date;

import nl.mirofen.android.lib.Util;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.SurfaceReadyListener;
import nl.melveza.android.base.SurfaceRenderThread;
import nl.melveza.android.base.SwipeGestureListener;
import nl.melveza.android.base.TimedValueAnimator;
import nl.melveza.android.ellano.SessionManager;

/**
 * @see RenderThread
 */
public class BaseTimeSlider extends SurfaceView implements View.OnTouchListener, View.OnClickListener,
		SurfaceHolder.Callback, TimedValueAnimator.Listener {

	/**
	 * Static, so every instance shares these label strings; initialize fills them when
	 * showDayLabel is set, and the order follows dayLabelIds.
	 */
	private static final String[] dayLabels = { null, null, null };
	private static final int[] dayLabelIds = { R.string.scene_tomorrow, R.string.scene_today, R.string.scene_yesterday };


	protected TimelineListener eventListener = null;

	protected Paint paint = null;
	protected Paint bitmapPaint = null;

	protected int viewWidth, viewHeight;

	/**
	 * True once a drag has passed touchSlop; until then onTouchMove swallows small jitters.
	 */
	private boolean fingerMoving = false;
	/**
	 * Set while an offset animation is running, so the render loop keeps producing frames instead
	 * of sleeping.
	 */
	private boolean frameRequested = false;
	/**
	 * Set by a fling in onTouchUp so that onFinished sends onEnd only after the fling animation
	 * stops, not when the finger lifts.
	 */
	private boolean pendingEnd = false;
	/**
	 * Threshold in scaled pixels, compared against the precision-adjusted horizontal delta in
	 * onTouchMove.
	 */
	private int touchSlop = 4;

	protected boolean updatesEnabled = false;
	protected VelocityTracker velocityTracker = null;

	private boolean showThumb = true;
	private boolean showNowIcon = true;
	private boolean showDayLabel = true;


	// Full metrics for the timeline
	// All units are Pixels unless indicated otherwise
	private float pixelsPerHour = 320f;
	private float viewportWidth = 720f;
	private float centerX = 360;
	private float shadowWidth = 120;
	private float shadowHeight = 40;
	private float swooshProgress = 0f;
	protected float leftMaskWidth = 0;

	private float minorStep = pixelsPerHour / 2;
	private float pixelsPerMinute = 320f / 60f;
	/**
	 * Screen x of the 06:00 start of the shown day; drawTimeline starts its hour markers here, and
	 * it is clamped to [centerX - dayWidth, centerX].
	 */
	protected float offsetX = 0;

	/**
	 * Width of an entire day in pixels
	 */
	private float dayWidth = pixelsPerHour * 24;

	private Context context = null;

	// Minimum number of hours visible
	private float minHours = 24f;
	// Number of hours visible previous and next day on each side
	private float extraHours = 2f;
	// Number of pixels to show between days
	private float dayGap = pixelsPerHour * extraHours;
	private int visibleDays = (int) Math.floor(minHours + extraHours);

	/**
	 * Unix seconds set by setInitialTime; while it is 0, getStampAtNeedle returns 0 and the thumb
	 * is drawn as if the current time were the reference time.
	 */
	private long referenceTime = 0; // In seconds
	/**
	 * Whole days added to referenceTime, at 86400 seconds per day, when the needle time is
	 * computed.
	 */
	protected int dayOffset = 0;

	/**
	 * Touch area of the thumb in view coordinates; drawTimeline moves it every frame, and the
	 * touch handlers test only its left and right edges.
	 */
	private Rect hitRect = null;

	private int measuredHeight = 0;

	protected boolean acceptTouches = true;

	protected SessionManager guideData = null;
	protected Resources resources = null;

	private String centerLabel = null;

	protected int accentColor = 0;

	/**
	 * Lowest allowed offsetX, equal to centerX - dayWidth, so that the end of the day can reach
	 * the centre needle but never go past it.
	 */
	private float minOffset = 0;

	protected boolean layoutReady = false;

	private Drawable needleDrawable = null;

	private Bitmap leftIcon, rightIcon;
	private float iconCenterX = 0;
	private float iconCenterXRight = 0;

	private Bitmap thumbBitmap, thumbBitmapPressed, leftMarker, rightMarker, leftMarkerPressed,
			rightMarkerPressed, nowIcon;
	private Bitmap shadowBitmap, shadowBitmapPressed;
	private float thumbTop; // Top on the screen on which to draw the Thumb
	private float halfThumbWidth = 0;
	private float thumbWidth = 0; // Display Width of the thumb itself
	private float thumbHeight = 0;

	private float iconHeight = 0;

	private int labelY;
	private int iconY;
	private int textY;
	private int nowIconX;
	private int nowIconY;

	private float largeTextSize = 50;
	private float hourTextSize = 28;
	private float minuteTextSize = 20;
	private float centerTextSize = 22;
	private float dayTextSize = 18;
	private float iconBottomMargin = 10;

	private float dragMinX;
	private float dragMaxX;
	private float snapLeft;
	private float snapRight;
	private float upperBound, lowerBound;

	protected boolean needleOnHit = false;
	/**
	 * Set to 1 or -1 by setOffsetX when canDrag is true, and read by callers through
	 * getReloadDirection.
	 */
	private int reloadDirection = 0;

	/**
	 * True when the needle falls in the gap between two days; with dayGap at 0 this is never set.
	 */
	private boolean inDayWrap = false;
	private boolean reloading = false;
	/**
	 * When true, onTouchMove ignores leftward drags, and onTouchUp starts a reload instead of
	 * changing days.
	 */
	private boolean edgeReached = false;
	protected int surfaceWidth = 0;
	protected int surfaceHeight = 0;
	protected boolean drawEnabled = true;
	protected SurfaceReadyListener surfaceReadyListener = null;

	// Members related to dedicated renderThread
	private Bitmap offscreenBitmap = null;
	private Canvas offscreenCanvas = null;
	private Matrix bitmapMatrix = null;
	private RenderThread renderThread = null;

	private float pendingOffset = 0;

	/**
	 * Disallow handling gestures when locked (while loading data)
	 */
	private boolean locked = false;

	private int swipeDirection = 0;
	/**
	 * Last timestamp passed to onTime, used to keep onTime calls at least one minute apart.
	 */
	private long lastStampSent = 0;

	private final float dragSensitivity = 3.0f;
	private final float zoomLimit = 10.0f;
	private float lastDragDelta = 0;

	/**
	 * Maps swipe callbacks onto the touch handlers. While locked, each callback returns early, and
	 * the return value depends on the direction: true for right and up, false for down and left.
	 */
	private SwipeGestureListener gestureListener = new SwipeGestureListener() {
		@Override
		public boolean onSwipeLeft(float velocity) {
			return !BaseTimeSlider.this.isLocked() && onGestureEnd();
		}

		@Override
		public boolean onSwipeRight(float velocity) {
			if (BaseTimeSlider.this.isLocked()) {
				return true;
			}
			onGestureEnd();
			return true;
		}

		@Override
		public boolean onSwipeUp(float velocity) {
			if (BaseTimeSlider.this.isLocked()) {
				return true;
			}
			onGestureEnd();
			return true;
		}

		@Override
		public boolean onSwipeDown(float velocity) {
			if (BaseTimeSlider.this.isLocked()) {
				return false;
			}
			return onGestureEnd();
		}

		@Override
		public boolean onGestureEnd() {
			return BaseTimeSlider.this.isLocked() || BaseTimeSlider.this.onTouchUp(null);
		}

		@Override
		public boolean onDown(MotionEvent event) {
			return !BaseTimeSlider.this.isLocked() && BaseTimeSlider.this.onTouchDown(event);
		}

		@Override
		public boolean onScroll(MotionEvent startEvent, MotionEvent event, float distanceX, float distanceY) {
			if (BaseTimeSlider.this.isLocked()) {
				return false;
			}
			BaseTimeSlider.this.scrollBy(distanceX);
			return false;
		}
	};

	/**
	 * Finger x of the previous move event, or -1 when no drag is active; onTouchMove resets it to
	 * the current x so each delta is incremental.
	 */
	private float dragStartX = -1;
	private boolean dragActive = false;

	public BaseTimeSlider(Context context) {
		super(context);
		this.context = context;
		initialize(null);
	}

	public BaseTimeSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize(attrs);
	}

	public BaseTimeSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initialize(attrs);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Returns false here, so the fling and onEnd branches of onTouchUp run; a subclass that
	 * returns true gets the day-change and reload branch, and notifyTime stays quiet unless
	 * forced.
	 */
	public boolean canDrag() {
		return false;
	}

	/**
	 * Begins a gesture. It cancels any running offset animation so the finger takes over from the
	 * current position, resets the velocity tracker, and reports the current needle time through
	 * onStart.
	 */
	private boolean onTouchDown(MotionEvent event) {
		int touchX = (int) event.getX();
		stopRenderThread();

		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		} else {
			this.velocityTracker.clear();
		}
		this.velocityTracker.addMovement(event);

		dragActive = true;
		dragStartX = touchX;

		if (showThumb) {
			boolean prevHit = needleOnHit;
			needleOnHit = false;
			Rect r = hitRect;
			// Only the horizontal span counts; the thumb is hit when the touch x lies strictly
			// inside the hit rect.
			if (r.left < touchX && r.right > touchX) {
				needleOnHit = true;
			}

			if (prevHit != needleOnHit) {
				invalidate();
			}
		}

		// Cleared so that a tap with no drag does not carry the previous gesture's direction into
		// the reload choice in onTouchUp.
		lastDragDelta = 0;

		if (eventListener != null) {
			eventListener.onStart(getTimeAtNeedle());
		}

		return false;
	}

	private void onViewSized() {}

	/**
	 * Animator callback. Clearing frameRequested lets the render loop go idle; a pending fling end
	 * is reported here with the settled needle time, and scrollBy(0) then pushes an onTime update.
	 */
	@Override
	public void onFinished(TimedValueAnimator animation) {

		this.frameRequested = false;

		if (this.pendingEnd) {
			this.pendingEnd = false;
			this.eventListener.onEnd(this.getTimeAtNeedle());
			scrollBy(0);
		}

	}

	@Override
	public void onStarted(TimedValueAnimator animation) {
		this.frameRequested = true;
	}

	@Override
	public void onTick(TimedValueAnimator animation) {
	}

	/**
	 * Turns finger motion into offset changes. Each accepted move animates over 30 ms from the
	 * target of any animation still running, so quick moves add up instead of restarting from an
	 * offset that lags behind.
	 */
	private boolean onTouchMove(MotionEvent event) {
		float x = event.getX();

		if (velocityTracker != null) {
			this.velocityTracker.addMovement(event);
		}

		if (dragActive) {
			float modMove = 1f;
			float touchMoveX;
			// getXPrecision scales the raw delta; a value of 0 would cancel all movement, so it
			// falls back to 1.
			modMove = event.getXPrecision();
			if (modMove == 0) {
				modMove = 1f;
			}
			// Example: previous x 100, current x 112, precision 1 gives touchMoveX 12, which
			// passes the default slop of 4.
			touchMoveX = (x - this.dragStartX) * modMove;

			// Ignore small movements until the finger really moves
			if (!this.fingerMoving && Math.abs(touchMoveX) <= touchSlop) {
				return true;
			}

			setFingerMoving(true);
			// At a day edge only leftward drags are ignored, so the user can still drag back away
			// from the edge.
			if (this.edgeReached && touchMoveX < 0) {
				return true;
			}

			lastDragDelta = touchMoveX;
			needleOnHit = false;

			if (touchMoveX != 0) {
				// While an animation is running, its end value is used as the base; otherwise the
				// current offset is used.
				float baseX = (frameRequested && renderThread != null && renderThread.pendingAnimation != null)
						? renderThread.pendingAnimation.getEndValue() : getOffsetX();
				this.animateOffsetTo(baseX + touchMoveX, 30);
			} else {
				setFingerMoving(false);
			}
			dragStartX = x;
			// When dragging is not enabled, each move also sends a throttled onTime so listeners
			// follow the scroll.
			if (!this.canDrag()) {
				this.scrollBy(0);
			}

		}

		// The thumb stays pressed only while the finger is still over its horizontal span.
		if (showThumb) {
			if (needleOnHit) {
				// Also check if thumb or needleIcon is moved
				needleOnHit = false;
				Rect r = hitRect;

				if (r.left < x && r.right > x) {
					needleOnHit = true;
				}

			}

		}

		return false;
	}

	/**
	 * Ends a gesture. It turns the tracked velocity into a fling, a tap on the thumb, or, when
	 * canDrag is true, a day change or a reload request. The velocity tracker is always recycled
	 * here, so the next onTouchDown must obtain a new one.
	 */
	private boolean onTouchUp(MotionEvent event) {

		float xMovement;
		float x = event.getX();
		float xVelocity = 0;

		if (this.velocityTracker != null) {
			// Velocity in pixels per second, divided by 4 and used directly as the fling distance
			// in pixels.
			this.velocityTracker.computeCurrentVelocity(1000);
			xMovement = this.velocityTracker.getXVelocity();
			if (xMovement != 0) {
				xMovement = xMovement / 4;
			}
			this.velocityTracker.recycle();
			this.velocityTracker = null;
			xVelocity = xMovement;
		} else {
			xMovement = 0;
		}

		dragActive = false;
		setFingerMoving(false);
		invalidate();

		dragStartX = -1;

		Rect r = hitRect;
		// A tap on the thumb wins over every other outcome: it plays the click sound and reports
		// onNowTouched instead of a time.
		if (r != null && r.left <= x && r.right >= x && needleOnHit) {
			playSoundEffect(SoundEffectConstants.CLICK);
			if (this.eventListener != null) {
				eventListener.onNowTouched();
			}
			needleOnHit = false;
			invalidate();
			return true;
		} else if (!this.canDrag()) {
			if (this.eventListener != null) {
				// Example: raw velocity -2000 px/s gives xVelocity -500, so the fling target is
				// offsetX - 500, clamped to centerX - dayWidth and reached in one second. Speeds
				// up to 100 px/s after the division report onEnd at once.
				if (Math.abs(xVelocity) > 100f) {
					this.pendingEnd = true;
					float newOffset = this.offsetX + xVelocity;
					if (xVelocity < 0) {
						if (newOffset < this.centerX - this.dayWidth) {
							newOffset = this.centerX - this.dayWidth;
						}
						animateOffsetTo(newOffset, 1000);
					} else {
						if (newOffset > this.centerX) {
							newOffset = this.centerX;
						}
						animateOffsetTo(newOffset, 1000);
					}
				} else {
					eventListener.onEnd(this.getTimeAtNeedle());
				}
			}
			this.scrollBy(0);
			return false;
		} else {
			// Before the edge is reached, swipeDirection picks the next day or a snap to the day
			// edge; at the edge, one reload is started and the view stays locked until a caller
			// unlocks it.
			if (!isEdgeReached()) {
				int dir = this.swipeDirection;
				if (dir < 0) {
					this.changeDay(this.dayOffset + 1, 250);
				} else if (dir > 0) {
					this.animateToDayEdge(250);
				}
				return true;
			} else {
				if (!this.isReloading()) {
					this.setLocked(true);
					this.setIsReloading(true);

					if (this.eventListener != null) {
						// The day to load is one ahead after a leftward drag and one back
						// otherwise.
						int loadDay = this.getDayOffset() + (this.lastDragDelta < 0 ? 1 : -1);
						eventListener.onLoad(loadDay);
					}
				}

			}
		}
		return false;
	}

	/*
	 * Recalculate all heights, sizes and positions at once.
	 */
	private void recalculateLayout() {

		// Builds every vertical position from measuredHeight and the bitmap sizes, and every
		// horizontal bound from viewportWidth and the thumb width. It needs shadowBitmap, and
		// thumbBitmap when showThumb is set, so it must run after initialize.
		this.minOffset = (this.centerX - ((this.dayGap + this.dayWidth) * 3)) + this.dayGap;
		this.minOffset = this.centerX - this.dayWidth;

		int actualHeight = measuredHeight;
		int shadowHeight = shadowBitmap.getHeight();

		if (this.showNowIcon) {
			this.nowIconY = (int) (actualHeight - this.iconHeight);
		}
		if (this.showThumb) {
			this.thumbTop = actualHeight - thumbBitmap.getHeight();
			// The centre label sits 4 dp below the vertical middle of the thumb bitmap.
			this.labelY = (int) (this.thumbTop + Util.scaleByDensity(context, 4) + this.thumbHeight / 2);
		}
		if (this.leftIcon != null) {
			this.iconY = actualHeight - this.leftIcon.getHeight() - (int) this.iconBottomMargin;
			this.textY = actualHeight - this.leftIcon.getHeight() - (int) iconBottomMargin
					- (int) iconBottomMargin;
		} else {
			// Example: height 100 with a 5 px margin gives iconY 95 and textY 90, so hour text
			// sits two margins above the bottom.
			this.iconY = actualHeight - (int) this.iconBottomMargin;
			this.textY = actualHeight - (int) this.iconBottomMargin - (int) this.iconBottomMargin;
		}

		this.dragMinX = 0 - halfThumbWidth * 2;
		this.dragMaxX = this.viewportWidth + halfThumbWidth * 2;
		this.snapLeft = this.thumbWidth;
		this.snapRight = this.viewportWidth - this.snapLeft;
		// Hour markers are drawn only between lowerBound and upperBound, that is half a viewport
		// beyond each side of the screen.
		this.lowerBound = 0 - this.centerX;
		this.upperBound = this.viewportWidth + this.centerX;

		// Allows drawTimeline to draw, and stops onMeasure from running the layout again.
		this.layoutReady = true;
	}

	/**
	 * Scales by screen density, except in the layout editor where the value is returned unchanged.
	 */
	private float toDp(float dp) {
		if (!this.isInEditMode()) {
			return Util.scaleByDensity(context, dp);
		} else {
			return dp;
		}
	}

	public boolean isEdgeReached() {
		return edgeReached;
	}

	public boolean isReloading() {
		return this.reloading;
	}

	public void scrollBy(float velocity) {
		notifyTime(velocity, false);
	}

	/**
	 * Sends onTime only when the needle timestamp has moved more than 59 seconds from the last one
	 * sent. When canDrag is true, it sends only if force is set.
	 */
	public void notifyTime(float velocity, boolean force) {
		if (!force && this.canDrag()) {
			return;
		}
		long stamp = getStampAtNeedle();
		// This prevents sending multiple times while scrolling within a minute
		if (Math.abs(lastStampSent - stamp) > 59) {
			lastStampSent = stamp;

			if (eventListener != null) {
				eventListener.onTime(new Date(stamp * 1000), velocity);
			}

		}

	}

	/**
	 * Call this to start a new render loop.
	 */
	public void startRenderThread() {
		// Any existing thread is told to quit before its replacement starts. drawEnabled is
		// cleared because drawing now runs on the thread.
		this.frameRequested = false;
		if (this.renderThread != null) {
			this.renderThread.quit();
			this.renderThread = null;
		}
		this.renderThread = new RenderThread(this);
		this.drawEnabled = false;
		this.renderThread.setRenderEnabled(true);
		this.renderThread.start();

	}

	public int getDayOffset() {
		return this.dayOffset;
	}

	/**
	 * Example: centerX 360 at 2 pixels per minute gives 180 minutes, so 10800 seconds.
	 */
	public int getHalfWidthInSeconds() {
		return (int) Math.ceil((centerX / this.pixelsPerMinute) * 60);
	}

	@Override
	public void getHitRect(Rect outRect) {
		// Reports the full viewport width and the measured height as the hit area, whatever the
		// view's own bounds are.
		outRect.top = this.getTop();
		outRect.left = 0;
		outRect.bottom = outRect.top + this.measuredHeight;
		outRect.right = (int) this.viewportWidth;
	}

	/**
	 * Local midnight today plus offsetX read as minutes; for example, offsetX 120 at 2 pixels per
	 * minute gives midnight plus one hour, returned in seconds.
	 */
	public long getOffsetTime() {
		Date start = new Date();
		start = new Date(start.getYear(), start.getMonth(), start.getDate());
		Date current = new Date((long) (start.getTime() + ((this.offsetX / this.pixelsPerMinute) * 60000)));
		return current.getTime() / 1000;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public int getReloadDirection() {
		return this.reloadDirection;
	}

	public long getStampAtNeedle() {
		if (referenceTime == 0)
			return 0;

		// Example: offsetX 240, centerX 360 and 2 pixels per minute give -(-120 / 2 * 60) = 3600,
		// so the stamp is one hour past the day's reference time. Offsets right of the centre add
		// nothing.
		long stamp = referenceTime + (86400 * dayOffset);

		long offsetTime = 0 - (long) Math
				.floor(((this.offsetX - this.centerX) / this.pixelsPerMinute) * 60);

		if (offsetTime > 0) {
			stamp += offsetTime;
		}

		return stamp;
	}

	public Date getTimeAtNeedle() {
		long stamp = getStampAtNeedle();
		return new Date(stamp * 1000);
	}

	@Override
	public void invalidate() {

		// Skips the normal View invalidation; a redraw only means waking the render thread, so
		// nothing is drawn without one.
		if (this.renderThread != null) {
			this.renderThread.wakeUp();
		}
	}

	/**
	 * Does nothing when there is no render thread. The lower clamp is done here and again in
	 * animateTo, which also clamps the upper end.
	 */
	public void animateOffsetTo(float newOffset, long duration) {
		if (this.renderThread != null) {
			if (newOffset < this.minOffset) {
				newOffset = this.minOffset;
			}
			this.renderThread.animateTo(newOffset, duration);
		}

	}

	public void animateToDayEdge(long duration) {
		// For day 0, the target places the end of the 24 hours at the centre needle; for example,
		// centerX 360 and 60 pixels per hour give -1080.
		float left = (this.dayOffset == 0) ? (this.centerX - (this.pixelsPerHour * this.minHours))
				: (this.centerX - (this.pixelsPerHour * (this.minHours + (this.visibleDays * this.dayOffset))));

		this.renderThread.animateTo(left, duration);
	}

	public void changeDay(int day, long duration) {
		// scrollToNow resets dayOffset to 0, so the requested day must be assigned after it.
		scrollToNow(duration);
		this.dayOffset = day;
	}

	public void scrollToNow(long duration) {
		// Locks gestures and animates so the current time sits under the centre. Example: now is
		// three hours past referenceTime at 60 pixels per hour, so nowX is 180 and the target
		// offset is 360 - 180 = 180.
		this.guideData.init(getContext()).configureFromResources(getContext(), this.resources);
		this.setLocked(true);
		this.dayOffset = 0;
		float nowX = ((guideData.now() / 1000) - referenceTime) / 3600f * this.pixelsPerHour;
		this.animateOffsetTo(this.centerX - nowX, duration);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Drawing happens on the render thread; a system draw pass only wakes it.
		this.invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int newHeight = this.getMeasuredHeight();

		// Layout runs once, on the first measure pass shorter than 200 pixels; later size changes
		// do not recompute it.
		if (!this.layoutReady && newHeight < 200) {
			this.measuredHeight = newHeight;
			recalculateLayout();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.viewWidth = w;
		this.viewHeight = h;
		this.onViewSized();

		super.onSizeChanged(w, h, oldw, oldh);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// Handles touches when the view is its own OnTouchListener and always consumes them;
		// onTouchEvent below is the path gated by acceptTouches.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.onTouchDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			this.onTouchMove(event);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			this.onTouchUp(event);
			break;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean invalidate = false;

		// With touches disabled, no handler runs and the event is not consumed.
		if (!this.acceptTouches)
			return false;

		final float x = event.getX();

		final float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
			invalidate = true;
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			onTouchUp(event);
			invalidate = true;
			break;

		case MotionEvent.ACTION_MOVE:
			invalidate = true;
			this.onTouchMove(event);
			break;
		default:
			invalidate = false;
			break;
		}

		if (invalidate == true) {
			invalidate();
		}

		// Returns false after handling even though it acted on the event.
		return false;
	}

	public void setAcceptTouches(boolean doAccept) {
		this.acceptTouches = doAccept;

		// Turning touches on replaces the render thread with a new one.
		if (this.acceptTouches) {
			this.startRenderThread();
		}
	}

	public void setDayOffset(int offset, boolean animate) {
		if (animate) {
			// The now-centred target is computed before dayOffset changes, and its 250 ms
			// animation uses the new day offset only for later time readings.
			float nowX = ((guideData.now() / 1000) - referenceTime) / 3600f * this.pixelsPerHour;
			this.animateOffsetTo(this.centerX - nowX, 250);
		}

		dayOffset = offset;
		invalidate();
	}

	public void setEventListener(TimelineListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setFingerMoving(boolean finger) {
		this.fingerMoving = finger;
		// Releasing the finger wakes the thread so a final frame is drawn.
		if (!finger && this.renderThread != null) {
			this.renderThread.wakeUp();
		}
	}

	public void setInitialTime(Date inital) {
		// Stored in whole seconds; milliseconds are truncated.
		this.referenceTime = inital.getTime() / 1000;
	}

	public void setIsReloading(boolean reload) {
		this.reloading = reload;
	}

	public void setLoadProgress(int direction, float progress) {
		// A progress of exactly 1 means loading is finished, so the swoosh is hidden.
		if (progress == 1) {
			this.swooshProgress = 0;
		} else {
			this.swooshProgress = progress;
		}

		if (this.renderThread != null)
			this.renderThread.wakeUp();
	}

	public void setLocked(boolean lock) {
		this.locked = lock;
	}

	public boolean isLocked() {
		return this.locked;
	}

	public void setOffsetX(float offsetX, boolean animate) {
		this.setOffsetX(offsetX);
	}

	public void setOffsetX(float offsetX) {
		// Clamps to [centerX - dayWidth, centerX] and refreshes minOffset as a side effect of the
		// comparison.
		if (offsetX > this.centerX) {
			offsetX = this.centerX;
		}
		if (offsetX < (this.minOffset = this.centerX - this.dayWidth)) {
			offsetX = this.minOffset;
		}

		this.offsetX = offsetX;

		// Distance from the start of the day to the needle, used to find where the needle falls
		// across repeated days and gaps.
		float calcX = this.centerX + Math.abs(this.offsetX);

		// Determine relative position with daywidth
		boolean isDayWrapped = false;
		// Example with dayGap 0: dayWidth 2880, centerX 360 and offsetX -2600 give calcX 2960,
		// which drops by 2880 to 80.
		while (calcX > this.dayWidth) {
			if (calcX < this.dayWidth + this.dayGap) {
				isDayWrapped = true;
				calcX -= this.dayWidth;
				break;
			}
			calcX -= this.dayWidth + this.dayGap;
		}

		this.inDayWrap = isDayWrapped;
		// Only drag-enabled views turn the position within the gap into swoosh progress and an
		// edge state; the others always clear both.
		if (this.canDrag()) {
			float offset = 0;

			offset = calcX / this.dayGap;

			if (this.swipeDirection == -1) {
				offset = 1 - offset;
			}

			if (offset <= 0.5d) {
				this.swooshProgress = offset * 2;
			}
			isDayWrapped = offset >= 0.5d;

			if (this.swipeDirection == 1) {
				reloadDirection = 1;
			} else {
				reloadDirection = -1;
			}

		} else {
			this.swooshProgress = 0;
			isDayWrapped = false;
		}

		// edgeReached follows the value chosen above, which is always false when canDrag is false.
		this.edgeReached = isDayWrapped;

		this.canDrag();

		if (this.renderThread != null) {
			this.renderThread.requestDraw();
		}
	}

	public void setOnSurfaceReadyListener(SurfaceReadyListener readyListener) {
		this.surfaceReadyListener = readyListener;
	}

	public void setPixelsPerMinute(float pixelsPerMinute) {
		this.pixelsPerMinute = pixelsPerMinute;
		// minorStep is the pixel width of 30 minutes, where the right icon is placed inside each
		// hour.
		this.minorStep = this.pixelsPerMinute * 30f;

		this.pixelsPerHour = this.pixelsPerMinute * 60f;
		this.dayWidth = this.pixelsPerHour * 24;

		invalidate();
	}

	public void setReloadDirection(int reloadDirection) {
		this.reloadDirection = reloadDirection;
	}

	public void setSwooshProgress(float progress) {
		this.swooshProgress = progress;
	}

	public void setTouchSlop(int touchSlop) {
		this.touchSlop = touchSlop;
	}

	public void setUpdatesEnabled(boolean doEnable) {
		super.setEnabled(doEnable);
		this.updatesEnabled = doEnable;

		if (this.renderThread != null) {
			// Disabling render also ends the thread's loop, because setRenderEnabled(false) marks
			// it paused.
			this.renderThread.setRenderEnabled(doEnable);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// A new offscreen bitmap matches each new surface size, while the canvas and matrix
		// objects are reused.
		this.offscreenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		if (offscreenCanvas == null) {
			offscreenCanvas = new Canvas();
		}
		offscreenCanvas.setBitmap(offscreenBitmap);

		if (this.bitmapMatrix == null) {
			this.bitmapMatrix = new Matrix();
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Offscreen buffers are rebuilt only when the view size differs from the last surface. If
		// allocation throws OutOfMemoryError, they stay null and the render loop skips the copy
		// until surfaceChanged supplies a bitmap.
		if (this.surfaceWidth != this.getWidth() || this.surfaceHeight != this.getHeight()) {
			this.offscreenCanvas = null;
			this.offscreenBitmap = null;

			try {
				this.surfaceWidth = this.getWidth();
				this.surfaceHeight = this.getHeight();
				this.offscreenBitmap = Bitmap.createBitmap(this.surfaceWidth, this.surfaceHeight,
						Bitmap.Config.ARGB_8888);
				this.offscreenCanvas = new Canvas();
				this.offscreenCanvas.setBitmap(offscreenBitmap);
			} catch (OutOfMemoryError exc) {

			}

		}

		// Listeners are told after the buffers are in place.
		if (this.surfaceReadyListener != null) {
			this.surfaceReadyListener.onSurfaceReady(this);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The thread is stopped before the surface goes away, so it does not lock a destroyed
		// surface.
		if (renderThread != null) {
			this.renderThread.setRenderEnabled(false);
			this.renderThread.quit();
			this.renderThread = null;
		}
	}

	public boolean stopRenderThread() {
		if (this.renderThread != null) {
			// Cancels only the running offset animation and any pending fling end; the thread
			// itself keeps running.
			return this.renderThread.cancelAnimation();
		}
		return false;
	}

	public void drawSwoosh(Canvas canvas) {
		// Cover the left mask area
		if (this.leftMaskWidth > 0) {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, 0, leftMaskWidth, viewHeight, paint);
		}
	}

	/**
	 * Overridable draw method
	 * 
	 * @param canvas
	 */
	public void drawTimeline(Canvas canvas) {
		// Paints one frame at the current offsetX. It draws the out-of-day masks, the hour markers
		// from 06:00 to 06:00, the day label, the now icon and the thumb with its label, then the
		// swoosh. It also moves hitRect to follow the thumb.
		if (!this.layoutReady || canvas == null) {
			return;
		}

		float calcX = this.offsetX;

		// Wrap calcX within the viewport width, then within one hour
		while (calcX > viewportWidth) {
			calcX -= this.viewportWidth;
		}

		while (calcX < 0 - this.viewportWidth) {
			calcX += this.viewportWidth;
		}

		while (calcX > this.pixelsPerHour) {
			calcX -= this.pixelsPerHour;
		}
		while (calcX < 0 - this.pixelsPerHour) {
			calcX += this.pixelsPerHour;
		}

		float quarterY = this.iconY;

		// Seconds from referenceTime to the current time; dividing by 3600 and multiplying by
		// pixelsPerHour gives the x of "now" within the day.
		float stamp = referenceTime > 0 ? (float) (Math.floor((this.guideData.now() / 1000)) - referenceTime) : 0;
		float centerX = ((stamp / 3600) * pixelsPerHour);
		float centerXOffset = this.dayWidth * dayOffset;

		float localX = 0;

		if (showThumb) {
			// Screen x of the current time, after subtracting the width of whole days the view is
			// shifted by.
			localX = centerX + (offsetX) - centerXOffset;

			this.hitRect.left = (int) (localX - halfThumbWidth);
			this.hitRect.right = (int) (localX + halfThumbWidth);
		}

		// The timeline starts at 06:00
		int hour = (int) Math.floor(0 + 6f);
		int quarters = 0;

		// The first marker is the day's 06:00 at offsetX; anything left of it is filled with the
		// accent colour and closed with a separator line.
		int lastX = (int) Math.floor(this.offsetX);

		int maskTop = 0;

		if (lastX > 0) {
			paint.setAlpha(255);
			paint.setColor(accentColor);
			canvas.drawRect(0, maskTop, lastX, measuredHeight, paint);
			paint.setColor(0xFF8998B7);
			canvas.drawLine(lastX, maskTop, lastX, measuredHeight, paint);
		}

		// Vertical markers
		while (lastX < this.upperBound) {
			int pointX = (int) Math.floor(lastX);

			paint.setColor(Color.WHITE);

			// Markers left of lowerBound are skipped but still counted, so hours stay in step.
			if (pointX > this.lowerBound) {
				// Two-digit hour text: 9 becomes "09", 10 stays "10".
				String hourString = (hour > 9 ? "" : "0") + (hour + 0);

				// The 06:00 marker that starts the day gets no hour text.
				if (hour != 6) {
					if (leftIcon != null) {
						canvas.drawBitmap(leftIcon, pointX - iconCenterX, quarterY, bitmapPaint);
					}
					paint.setTextAlign(Paint.Align.RIGHT);
					paint.setTextSize(hourTextSize);
					canvas.drawText(hourString, lastX - 2, textY, paint);
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setTextSize(minuteTextSize);
					canvas.drawText("00", lastX + 2, textY, paint);
				}
				if (rightIcon != null) {
					canvas.drawBitmap(rightIcon, pointX + this.minorStep - iconCenterXRight, quarterY,
							bitmapPaint);
				}
			}

			// Stops after 05:00 of the next day. Starting at 06:00, that is the 23rd step, so the
			// mask starts at offsetX + 24 hours, the end of the day.
			if (quarters == 1 && hour == 5) {
				paint.setColor(accentColor);
				canvas.drawRect(pointX + this.pixelsPerHour + leftMaskWidth, maskTop, this.viewportWidth,
						measuredHeight, paint);
				paint.setColor(0xFF8998B7);
				canvas.drawLine(pointX + this.pixelsPerHour, maskTop, pointX + this.pixelsPerHour, measuredHeight,
						paint);
				break;
			}

			// quarters counts passes over midnight; after the first one, hour 5 ends the day.
			if (++hour >= 24) {
				hour = hour - 24;
				quarters += 1;
			}
			lastX = (int) (pointX + this.pixelsPerHour);
		}

		if (this.showDayLabel) {
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setTextSize(dayTextSize);
			// Only offsets -1..1 have a label. dayLabels follows dayLabelIds (tomorrow, today,
			// yesterday), so the index is 1 - dayOffset.
			if (dayOffset >= -1 && dayOffset <= 1) {
				canvas.drawText(dayLabels[1 - dayOffset], viewportWidth - 10, dayTextSize, paint);
			}
		}
		// Draw now over timeline

		if (this.showNowIcon) {
			canvas.drawBitmap(this.nowIcon, this.nowIconX, this.nowIconY, paint);
		}

		if (this.showThumb) {
			// Outside the snap points the thumb becomes an edge marker. Between a snap point and
			// its wrap point the marker slides in from the edge; beyond the wrap point it stays
			// pinned at the edge.
			int leftWrapPoint = 0 - (int) this.halfThumbWidth - (int) this.thumbWidth;
			int leftSnapPoint = 0 - (int) this.halfThumbWidth;
			int rightSnapPoint = (int) (this.viewportWidth + this.halfThumbWidth);
			int rightWrapPoint = rightSnapPoint + (int) this.thumbWidth;
			float thumbX = localX;

			Bitmap tBitmap = this.needleOnHit ? this.thumbBitmapPressed : thumbBitmap;

			if (localX < leftWrapPoint) {
				// left marker
				tBitmap = this.needleOnHit ? this.leftMarkerPressed : this.leftMarker;
				centerXOffset = 0;
				localX = 0 + this.halfThumbWidth;
			} else if (localX > leftWrapPoint && localX < leftSnapPoint) {
				// left marker, sliding out
				tBitmap = this.needleOnHit ? this.leftMarkerPressed : this.leftMarker;

				// Example with halfThumbWidth 20: leftWrap is -60 and leftSnap is -20. At localX
				// -40 the marker is drawn at -20, and it reaches 0 as localX reaches -60.
				float shadowPos = (0 - this.halfThumbWidth - this.halfThumbWidth)
						+ (leftSnapPoint - localX);
				localX = shadowPos + this.halfThumbWidth;
				centerXOffset = shadowPos;
			} else if (localX >= leftSnapPoint && localX <= rightSnapPoint) {
				// within bounds, move normally
				centerXOffset = localX - this.halfThumbWidth;
			} else if (localX > rightSnapPoint && localX < rightWrapPoint) {
				// right marker, sliding out
				tBitmap = this.needleOnHit ? this.rightMarkerPressed : this.rightMarker;
				// Mirrors the left case, so the marker reaches viewportWidth - thumbWidth as
				// localX reaches rightWrapPoint.
				float shadowPos = (int) this.viewportWidth - (this.halfThumbWidth + this.halfThumbWidth
						- (rightWrapPoint - localX));
				centerXOffset = shadowPos;
				localX = centerXOffset + this.halfThumbWidth;
			} else if (localX > rightWrapPoint) {
				// right marker
				tBitmap = this.needleOnHit ? this.rightMarkerPressed : this.rightMarker;
				centerXOffset = (int) this.viewportWidth - this.halfThumbWidth - this.halfThumbWidth;
				localX = centerXOffset + this.halfThumbWidth;
			} else {
				// Reached only when localX equals one of the wrap points exactly.
				centerXOffset = localX;
			}

			if (tBitmap != null) {
				canvas.drawBitmap(tBitmap, centerXOffset, this.thumbTop, paint);
			}

			// Near either edge the tap area becomes a full thumb width against that screen edge,
			// whatever the slide position.
			if (thumbX < this.snapLeft) {
				this.hitRect.left = 0;
				this.hitRect.right = (int) this.thumbWidth;
			} else if (thumbX > this.snapRight) {
				this.hitRect.left = (int) (this.viewportWidth - this.thumbWidth);
				this.hitRect.right = (int) this.viewportWidth;
			}

			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(centerTextSize);

			// The label follows the thumb's adjusted centre, so it stays on screen with the edge
			// markers.
			canvas.drawText(this.centerLabel, localX, this.labelY, paint);

		}

		// The swoosh is drawn last, so its mask covers everything drawn before it.
		this.drawSwoosh(canvas);

	}

	public void initialize(AttributeSet attrs) {
		// Sets up paints, resources, scale and bitmaps; runs before any layout, and
		// recalculateLayout depends on the bitmaps loaded here.
		if (!this.isInEditMode()) {
			this.setZOrderMediaOverlay(true);
		}

		this.guideData = SessionManager.getInstance();
		this.resources = getResources();
		this.accentColor = Util.ViewHelper.getColorCompat(resources, R.color.menu_background);

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		Paint clearPaint = new Paint();
		PorterDuffXfermode clearXFerMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		clearPaint.setXfermode(clearXFerMode);

		// Hour, minute text sizes and the icon margin are read as plain floats and scaled to dp,
		// while the centre and day text sizes are read as dimensions already in pixels.
		TypedArray aArr = context.obtainStyledAttributes(attrs, R.styleable.TimeSliderView, 0, 0);
		this.hourTextSize = this.toDp(aArr.getFloat(R.styleable.TimeSliderView_hourTextSize, 15f));
		this.minuteTextSize = this.toDp(aArr.getFloat(R.styleable.TimeSliderView_minuteTextSize, 10f));
		this.centerTextSize = aArr.getDimensionPixelSize(R.styleable.TimeSliderView_centerTextSize, 22);
		this.dayTextSize = aArr.getDimensionPixelSize(R.styleable.TimeSliderView_dayTextSize, 22);
		this.iconBottomMargin = this.toDp(aArr.getFloat(R.styleable.TimeSliderView_iconBottomMargin, 5f));
		this.leftMaskWidth = aArr.getDimensionPixelSize(R.styleable.TimeSliderView_leftMaskWidth, 0);
		this.showThumb = aArr.getBoolean(R.styleable.TimeSliderView_showThumb, true);
		this.showNowIcon = aArr.getBoolean(R.styleable.TimeSliderView_showNowIcon, true);
		this.showDayLabel = aArr.getBoolean(R.styleable.TimeSliderView_showDayLabel, true);
		aArr.recycle();
		if (this.showThumb) {
			this.centerLabel = resources.getString(R.string.scene_now);
		}
		// Writes the shared static labels, so the last view created with labels decides their
		// text.
		if (this.showDayLabel) {
			for (int i = 0; i < 3; i++) {
				dayLabels[i] = resources.getString(dayLabelIds[i]);
			}
		}

		this.setWillNotDraw(false);

		// When a SessionManager instance exists, the viewport becomes the screen size and the
		// scale one density-scaled pixel per minute; in the layout editor fixed values are used.
		this.viewportWidth = 720;
		if (this.guideData != null) {
			if (this.isInEditMode()) {
				this.viewportWidth = 640;
				this.pixelsPerMinute = 1;
			} else {
				this.viewportWidth = EllaNoApp.getInstance().getScreenSize(getContext());
				this.pixelsPerMinute = Util.scaleByDensity(context, 1f);
			}
			this.minorStep = this.pixelsPerMinute * 30;
			this.pixelsPerHour = this.pixelsPerMinute * 60;
			this.centerX = this.viewportWidth / 2;
		}
		this.dayWidth = this.pixelsPerHour * 24;

		this.setOnTouchListener(this);

		this.bitmapPaint = new Paint();
		this.bitmapPaint.setDither(true);
		this.bitmapPaint.setFilterBitmap(true);

		this.paint = new Paint();
		this.paint.setDither(true);
		this.paint.setFilterBitmap(true);
		this.paint.setAntiAlias(true);

		Paint noFilterPaint = new Paint();
		noFilterPaint.setDither(false);
		noFilterPaint.setFilterBitmap(false);
		noFilterPaint.setAntiAlias(false);

		this.leftIcon = null;
		this.rightIcon = null;
		this.iconCenterX = 0.5f;
		this.iconCenterXRight = 0.5f;

		if (this.showNowIcon) {
			this.nowIcon = BitmapFactory.decodeResource(resources, R.drawable.tt_now_icon_tr);
		}
		shadowBitmap = BitmapFactory.decodeResource(resources, R.drawable.tt_shadow_hor);
		shadowBitmapPressed = BitmapFactory.decodeResource(resources, R.drawable.tt_shadow_hor_active);
		this.shadowWidth = this.shadowBitmap.getWidth();
		this.shadowHeight = this.shadowBitmap.getHeight();

		// Resize to the number of objects potentially visible
		this.extraHours = ((viewportWidth - this.pixelsPerHour) / this.pixelsPerHour);
		// Example: viewport 1080 and 180 pixels per hour give 5 extra hours, capped to 3.5, so
		// visibleDays is floor(27.5) = 27.
		if (this.extraHours > 3.5) {
			this.extraHours = 3.5f;
		}

		// Days are laid out with no gap between them.
		this.dayGap = 0;
		this.visibleDays = (int) Math.floor(minHours + extraHours);
		this.needleDrawable = Util.ViewHelper.getDrawableCompat(resources, R.drawable.now_tint);

		if (this.showThumb) {
			this.thumbBitmap = BitmapFactory.decodeResource(resources, R.drawable.tt_slider_thumb);
			this.thumbBitmapPressed = BitmapFactory.decodeResource(resources,
					R.drawable.tt_slider_thumb_active);
			this.leftMarker = BitmapFactory.decodeResource(resources, R.drawable.tt_slider_left);
			this.leftMarkerPressed = BitmapFactory.decodeResource(resources, R.drawable.tt_slider_left_active);
			this.rightMarker = BitmapFactory.decodeResource(resources, R.drawable.tt_slider_right);
			this.rightMarkerPressed = BitmapFactory.decodeResource(resources, R.drawable.tt_slider_right_active);
			this.thumbWidth = this.thumbBitmap.getWidth();
			this.halfThumbWidth = this.thumbBitmap.getWidth() * 0.5f;
			this.thumbHeight = this.thumbBitmap.getHeight();
			// The first hit area is two thumb widths wide, centred on the view; drawTimeline
			// replaces it on the first frame.
			this.hitRect = new Rect(
					(int) (this.centerX - this.thumbWidth),
					0,
					(int) (this.centerX + this.thumbWidth),
					(int) this.thumbHeight);
		}

		if (this.showNowIcon) {
			this.iconHeight = this.nowIcon.getHeight();
			float iconWidth = this.nowIcon.getWidth();
			// The now icon is centred horizontally in the viewport.
			this.nowIconX = (int) ((this.viewportWidth - iconWidth) / 2);
		}
	}

	/**
	 * Render loop bound to the outer view; it reads and writes the view's offsetX and
	 * frameRequested and draws through drawTimeline. quit and setRenderEnabled(false) set paused,
	 * and paused ends run for good, so a stopped thread is replaced rather than restarted.
	 */
	private class RenderThread extends SurfaceRenderThread {

		private TimedValueAnimator pendingAnimation;

		public RenderThread(BaseTimeSlider t) {
			super(t);
			pendingAnimation = null;
		}

		/**
		 * Clamps the target to [minOffset, centerX] and restarts the single reused animator from
		 * the current offsetX; the view is its listener.
		 */
		public void animateTo(float newOffset, long duration) {
			if (newOffset > centerX) {
				newOffset = centerX;
			} else if (newOffset < minOffset) {
				newOffset = minOffset;
			}

			// The running animation is finished before reset, so the new one starts from wherever
			// the old one had moved offsetX.
			if (this.pendingAnimation != null) {
				this.pendingAnimation.finish();
				this.pendingAnimation.reset(offsetX, newOffset, duration);
			} else {
				this.pendingAnimation = new TimedValueAnimator(offsetX, newOffset, duration);
				this.pendingAnimation.setListener(BaseTimeSlider.this);
			}
			// Set before start so the loop draws frames from the first tick.
			frameRequested = true;

			this.pendingAnimation.start();
		}

		/**
		 * Returns true only if an animator existed. pendingEnd is cleared in every case, so an
		 * interrupted fling never reports onEnd.
		 */
		public boolean cancelAnimation() {
			boolean didCancel = false;
			if (this.pendingAnimation != null) {
				this.pendingAnimation.finish();
				frameRequested = false;
				didCancel = true;
			}
			pendingEnd = false;
			frameRequested = false;

			return didCancel;
		}

		/**
		 * Only marks the loop to end; the thread stops at its next check of paused.
		 */
		public void quit() {
			this.paused = true;
		}

		public boolean isQuitting() {
			return this.paused;
		}

		/**
		 * Asks for one frame; run clears visible after drawing it.
		 */
		public void requestDraw() {
			this.visible = true;
		}

		/**
		 * Interrupt cuts short any sleep, and run catches the InterruptedException, so the frame
		 * is drawn at once.
		 */
		public void wakeUp() {
			this.requestDraw();
			this.interrupt();
		}

		/**
		 * Enabling reports whether the loop is still alive. Disabling sets paused, which ends run,
		 * so later enabling returns false.
		 */
		public boolean setRenderEnabled(boolean doEnable) {
			this.running = doEnable;
			if (doEnable) {
				this.visible = true;
				return !this.isQuitting();
			}
			if (!this.isQuitting()) {
				this.paused = true;
			}
			return true;
		}

		@Override
		public void run() {
			long frameStart = 0;

			while (!paused) {
				// While rendering is off, the loop polls about 60 times a second and marks a frame
				// as due for when it is back on.
				if (!running) {
					try {
						Thread.sleep(1000 / 60);
					} catch (InterruptedException exc) {

					}
					this.visible = true;
					continue;
				}

				Canvas c = null;
				try {
					// Idle when nothing asked for a frame and no animation is running.
					if (!this.visible && !frameRequested) {
						Thread.sleep(5);
						continue;
					}
					// Checked between steps, so quit stops the loop before the surface is touched.
					if (this.paused) {
						return;
					}

					frameStart = System.currentTimeMillis();

					// The animated value is written straight into offsetX, bypassing setOffsetX;
					// on the last tick it snaps to the exact end value and reports onAnimationEnd.
					if (frameRequested && this.pendingAnimation != null) {
						offsetX = this.pendingAnimation.getCurrentValue();
						if (this.pendingAnimation.isFinished()) {
							offsetX = this.pendingAnimation.getEndValue();
							frameRequested = false;
							if (eventListener != null) {
								eventListener.onAnimationEnd();
							}
						}
					}

					if (this.paused) {
						return;
					}

					// Draw the timeline offscreen and copy the bitmap onto the surface
					if (offscreenCanvas != null && offscreenBitmap != null && bitmapMatrix != null) {
						c = surfaceHolder.lockCanvas();

						// A null canvas means the surface is gone, so the loop ends.
						if (c == null) {
							this.paused = true;
							return;
						}

						// The needle drawable is painted over the whole offscreen buffer first, so
						// each frame starts from a full background.
						needleDrawable.setBounds(0, 0, viewWidth, viewHeight);
						needleDrawable.draw(offscreenCanvas);

						((BaseTimeSlider) surfaceView).drawTimeline(offscreenCanvas);

						// The copy onto the surface runs while holding the holder's monitor.
						synchronized (surfaceHolder) {
							c.drawBitmap(offscreenBitmap, bitmapMatrix, null);
						}
					}

					if (this.paused) {
						return;
					}

					// Marks the frame as done; the next one waits for requestDraw, wakeUp or a
					// running animation.
					this.visible = false;
				} catch (InterruptedException exc) {
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						surfaceHolder.unlockCanvasAndPost(c);
					}
				}

				// Counts frames that reached the drawing stage since the loop started.
				if (frameStart > 0) {
					frameStart = System.currentTimeMillis();
					this.frames++;
				}

			}
		}

	}
}
