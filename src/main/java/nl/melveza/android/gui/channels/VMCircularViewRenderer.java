/*
 * Draws a list of channel items as rows laid around a large circle whose centre sits to the right
 * of the view, and turns touches into scrolling, clicks and swipes. A background RenderThread
 * locks the wrapped surface's canvas, advances any running TimedValueAnimator into position, and
 * calls renderFrame, which draws the wheel and then the selector graphics. Touch handling on the
 * UI side changes position through animateTo, and reports taps on the selector band and leftward
 * swipes through ItemListener. Auto-scroll fades the centred item out over several handler posts
 * and then has the render thread remove it from the list. Rows are rendered once into bitmaps held
 * in an LruCache keyed by item id, and that cache is flushed when icon change events arrive.
 * onSizeChanged must run before the first frame, because updateLayout creates the rectangles that
 * drawing and touch handling read.
 */
package nl.melveza.android.gui.channels;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.VelocityTracker;
import android.view.View;

import androidx.collection.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.AppConfig;
import nl.mirofen.android.lib.Util;
import nl.melveza.android.base.TimedValueAnimator;
import nl.melveza.android.gui.GuiLayoutHelper;
import nl.melveza.android.gui.TextureViewWrapper;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.RequestManager;

@SuppressLint("NewApi")
public class VMCircularViewRenderer implements ChangeEventsManager.ChangeListener,
		View.OnTouchListener, View.OnClickListener {

	/**
	 * ARGB_8888 keeps an alpha channel, so the parts of a row bitmap outside the icon and label
	 * stay transparent when the row is drawn over the wheel.
	 */
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

	private TextureViewWrapper surface;

	private int surfaceHeight;
	private int surfaceWidth;

	private Bitmap surfaceBitmap;
	private Canvas surfaceCanvas;
	private Matrix surfaceMatrix;

	private boolean isDrawing = false;
	private boolean isRendering = false;
	private boolean scrollCancelled = false;
	private float lastPosition = -1;

	protected Context context = null;

	enum ScrollDirection {
		NONE, VERTICAL, HORIZONTAL,
	}

	private VelocityTracker velocityTracker = null;

	/**
	 * androidx LruCache counts entries unless sizeOf is overridden, so up to 50 rendered row
	 * bitmaps are kept, keyed by ChannelItem.id. Every access is wrapped in synchronized on the
	 * cache itself.
	 */
	private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(
			50);

	private Bitmap selectorLeftBitmap;
	private Bitmap selectorLeftPressedBitmap;
	private Bitmap selectorRightBitmap;

	private boolean isNearItem = false;
	/**
	 * Converts vertical finger travel in pixels into item units: a 50 px drag moves position by
	 * 0.5.
	 */
	private float touchScale = 0.01f;
	private float itemSize = 40;
	private float itemGap = 20;

	private float labelSize = 0;
	private float labelPadding = 4;

	private Rect iconSrcRect = null;
	private Rect placeholderRect = null;

	private Rect selectorLeftSrc = null;
	private Rect selectorRightSrc = null;
	private Rect selectorRect = null;
	private Rect selectorRightDest = null;

	/**
	 * wakeUp sets this to true, and drawWheel uses it to choose between the solid paint and
	 * dimPaint for the wheel circle.
	 */
	private boolean isFront = true;

	/**
	 * id is the key into bitmapCache and itemBitmaps, label is drawn beside the icon, and iconPath
	 * with iconType are passed to RequestManager when the icon is loaded.
	 */
	public static class ChannelItem {
		public ChannelItem() {
		}

		public ChannelItem(String id, String label, Bitmap bitmap, int iconType, String iconPath) {
			this.id = id;
			this.label = label;
			this.bitmap = bitmap;
			this.iconType = iconType;
			this.iconPath = iconPath;
		}

		public String label;
		public String id;
		public Bitmap bitmap;
		public String iconPath;
		public int iconType;
	}

	private float ringOffsetX;
	private final Object lock = new Object();
	private ItemListener itemListener = null;
	/**
	 * Item index at the selector, possibly fractional: the whole part picks the centred item and
	 * the fraction rotates the wheel between two items. It is written by the render thread through
	 * updatePosition, and a value of -1 makes drawWheel stop after drawing the circle.
	 */
	private float position = 0.0f;
	private float wheelRadius = 60;
	private float wheelCenterX;
	private float wheelCenterY;

	/**
	 * Derived from the default radius of 60 only until init reads the real radius and recomputes
	 * it.
	 */
	private float halfWheelRadius = wheelRadius / 2;
	private CopyOnWriteArrayList<ChannelItem> items = null;

	private float wheelDrawRadius;
	private ChannelItem selectedItem = null;
	private Paint paint = null;
	private Paint dimPaint = null;
	private Paint selectorPaint = null;
	private Paint clearPaint = null;

	private Bitmap placeholderBitmap = null;

	/**
	 * Stay -1 until onSizeChanged supplies the view size, and bitmapWidth becomes 1.5 times the
	 * width.
	 */
	private int width = -1;
	private int height = -1;
	private int centerX = -1;
	private int bitmapWidth = -1;
	private int centerY = -1;
	private int itemCount = 0;

	int labelX = 0;
	float iconOffset = 0.0f;
	int textX = 0;

	int visibleCount = 0;

	private final int IGNORED_TOUCH_ID = Integer.MIN_VALUE;
	private float shadowRadius = 0;
	private float shadowDx = 0;
	private int iconPixelSize = 0;
	private boolean textStyleApplied = false;
	private final Rect textBounds = new Rect();
	private Bitmap itemBitmap = null;
	private Canvas itemCanvas = null;
	private Rect itemRect = null;
	/**
	 * Loaded icons by item id, kept apart from bitmapCache, so evicting rendered rows does not
	 * trigger a new icon request for icons that were already loaded.
	 */
	private HashMap<String, Bitmap> itemBitmaps = new HashMap<String, Bitmap>();
	private long cacheHits = 0;
	private int alpha = 255;

	// circumference of the wheel (2 * PI * radius)
	float angleRadians = 6.2831855f * wheelDrawRadius;
	/**
	 * Placeholder values: updateLayout recomputes anglePerItem from the measured geometry.
	 */
	float anglePerItem = 360 / (angleRadians / wheelRadius);
	private boolean isVisible = true;
	private float touchDownX = -1;
	private float touchDownY = -1;
	private float lastDragY = 0;
	private boolean isDraggingUp = false;
	private float totalDrag = 0;
	private ScrollDirection scrollDirection = ScrollDirection.NONE;
	private boolean isTouchActive = false;
	private boolean isDragVertical = false;
	private boolean isDragLarge = false;
	private long touchDownTime = 0;
	private float dragDistance = 0;
	private boolean isPressed = false;
	private boolean isCircular = false;
	private Rect touchBounds = new Rect();
	private boolean isScrolling = false;
	private float animTarget = 0.0f;
	private float animDelta = 0.0f;
	private float animDuration = 4.0f;
	private Handler handler = new Handler();

	private float horizontalDrag = 0;
	private TimedValueAnimator flingAnimator = null;
	private float offsetY = 0;

	/**
	 * autoscrolling will disable dragging, setting position, and such
	 */
	private boolean isAutoScrolling = false;
	/**
	 * drawWheel reads this flag to fade the centred row and slide the rows below it.
	 * isAutoScrolling separately makes onTouch ignore input.
	 */
	private boolean isAutoScrollActive = false;
	/**
	 * Fade factor running from 1 down toward 0. It drives the centred row's alpha and its offset
	 * to the right.
	 */
	private float autoScrollStep = 0;

	private ChannelItem targetItem = null;

	/**
	 * Each run multiplies the step by 0.6 and posts itself again: 1, 0.6, 0.36, 0.216, 0.13,
	 * 0.078, 0.047, 0.028. The eighth run reaches 0.0168, which is at or below 0.02, so it hands
	 * targetItem to scrollToItem instead of posting again.
	 */
	private Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			autoScrollStep *= 0.6f;

			if(autoScrollStep <= 0.02) {
				renderThread.scrollToItem(targetItem);
				return;
			}

			// update
			renderThread.wakeUp();
			handler.post(autoScrollTask);
		}
	};

	boolean isLastItem = false;

	/**
	 * Set by scrollToItem on the handler thread and consumed by the render loop between frames, so
	 * the list only shrinks while no frame is being drawn.
	 */
	private ChannelItem pendingRemove = null;
	private Canvas debugCanvas = null;

	/**
	 * The drawing loop runs on this thread, while touch and auto-scroll code change position,
	 * items and the animation fields from the UI side. A Thread cannot be started twice, so
	 * stopRenderThread drops the instance and startRenderThread builds a new one.
	 */
	private class RenderThread extends Thread {

		private boolean active = false;
		private boolean idle = false;
		private boolean needsRedraw = true;
		private boolean stopRequested = false;

		private long lastFrameStart = 0;
		private long lastDrawStart = 0;
		private long lastDrawTime = 0;

		public RenderThread(VMCircularViewRenderer _this) {
			super();
		}

		public void stopThread() {
			stopRequested = true;
		}

		public float getPosition() {
			return position;
		}

		public void markDirty() {
			needsRedraw = true;
		}

		/**
		 * Each pass draws into the canvas locked at the end of the previous pass and unlocks it,
		 * handles a pending removal, and then checks for a stop request before locking again. A
		 * stop therefore never leaves a canvas locked.
		 */
		public void renderLoop() {
			lastFrameStart = System.currentTimeMillis();

			Canvas tgtCanvas = null;

			while (true) {
				// On the first pass nothing has been locked yet, so drawing is skipped until the
				// lock at the bottom of the loop succeeds.
				if (tgtCanvas != null) {
					try {
						long frameStartTime = System.currentTimeMillis();

						// While a fling or drag animation runs, every frame copies the animator's
						// current value into position. Once the animator reports finished, its end
						// value is applied and the scrolling and vertical-drag flags are cleared.
						if (isScrolling && (flingAnimator != null)) {

							if (flingAnimator.isFinished()) {
								isScrolling = false;
								isDragVertical = false;
								updatePosition(flingAnimator.getEndValue());
							} else if (flingAnimator.isFinished()) {
								handler.removeCallbacks(this);
								isScrolling = false;
								updatePosition(flingAnimator.getEndValue());
							} else {
								float currentValue = flingAnimator.getCurrentValue();
								updatePosition(currentValue);
							}
						}

						if (surfaceCanvas == null) {
							throw new IllegalStateException("tgtCanvas is null");
						}

						// Clears the locked canvas to fully transparent first, because the surface
						// is non-opaque and would otherwise keep pixels from earlier frames.
						tgtCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						renderFrame(tgtCanvas);

						frameStartTime = System.currentTimeMillis();
						needsRedraw = false;
					} finally {
						// Unlocking in finally posts the canvas even when drawing throws, so the
						// surface is never left locked.
						surface.unlockCanvas(tgtCanvas);
					}
				}

				// After the item is removed, itemCount is refreshed, the selection is resolved
				// again, and all auto-scroll flags are cleared, so onTouch accepts input again.
				if (pendingRemove != null) {
					items.remove(pendingRemove);
					itemCount = items.size();
					pendingRemove = null;
					selectedItem = resolveCurrentItem();

					isAutoScrollActive = false;
					autoScrollStep = 0;
					isAutoScrolling = false;

					needsRedraw = true;
				}

				if (stopRequested)
					return;

				SystemClock.elapsedRealtime();
				// The canvas locked here is drawn and released at the top of the next pass.
				tgtCanvas = surface.lockCanvas();
				SystemClock.elapsedRealtime();
			}
		}

		/**
		 * Flags a redraw, marks the wheel as front, and interrupts the thread.
		 */
		public void wakeUp() {
			isFront = true;
			needsRedraw = true;
			this.interrupt();
		}

		/**
		 * Auto-scroll ends here: the given item is queued for removal from the list by the render
		 * loop.
		 */
		public void scrollToItem(ChannelItem item) {
			pendingRemove = item;
			wakeUp();
		}

		/**
		 * Starts the thread on the first activation only. Later calls just set the flag, because
		 * isAlive guards against starting it again.
		 */
		public void setActive(boolean value) {
			active = value;
			if (value) {
				if (!this.isAlive())
					super.start();
			}
		}

		/**
		 * The parameter shadows the outer field, so the value is stored through
		 * VMCircularViewRenderer.this and then marked dirty for the next frame.
		 */
		public void updatePosition(float position) {
			position = (position == Float.NaN) ? 0 : position;
			VMCircularViewRenderer.this.position = position;

			markDirty();
		}

		@Override
		public void run() {
			renderLoop();
		}
	}

	private RenderThread renderThread = null;
	private boolean needsThreadStart = true;

	final Resources resources;

	/**
	 * Wraps the control as a TextureView where possible and otherwise as a SurfaceView. The
	 * control must be a View, because its context supplies the resources and init.
	 */
	public VMCircularViewRenderer(CircularViewControl renderControl) {
		if (!tryUseTextureView(renderControl)) {
			surface = new TextureViewWrapper((SurfaceView) renderControl);
		}

		resources = ((View) renderControl).getContext().getResources();

		init(((View) renderControl).getContext(), null);
	}

	/**
	 * Draws one row onto the rotated wheel canvas. A cached row bitmap is reused when there is
	 * one; otherwise the row is built from the icon and label and then cached. offsetY is the
	 * row's top on the wheel, and offsetX moves the row left for positive values.
	 */
	private void drawItem(ChannelItem item, Canvas canvas, float offsetY, float offsetX) {
		boolean cacheHit = false;

		if (item == null)
			return;

		if (this.bitmapCache == null) {
			itemBitmap = null;
		} else {
			synchronized (this.bitmapCache) {
				itemBitmap = this.bitmapCache.get(item.id);
			}
		}

		if (itemBitmap != null) {
			cacheHit = true; // reused bitmap
		} else {

			Bitmap icon = null;
			// Icons already loaded come from itemBitmaps. Otherwise RequestManager is asked for an
			// icon of iconPixelSize square under the key "icn_" plus the id, and only a non-null
			// result is remembered.
			if (itemBitmaps.containsKey(item.id)) {
				icon = itemBitmaps.get(item.id);
			} else {
				icon = RequestManager.getInstance().loadResizedBitmap(
						GuiLayoutHelper.IconPaths
						.resolve(item.iconPath), item.iconType, "channels",
						"icn_"
								+ item.id,
						iconPixelSize,
						iconPixelSize,
						0L);

				if (icon != null) {
					itemBitmaps.put(item.id, icon);
				}
			}
			if (icon != null && iconSrcRect == null)
				iconSrcRect = new Rect(0, 0, icon.getWidth(), icon.getHeight());

			if (icon == null)
				icon = placeholderBitmap;

			int TRY_COUNT = 5;

			// Creating the row bitmap is tried up to five times. Each OutOfMemoryError empties
			// bitmapCache before the next try, and if all five fail, itemCanvas stays null and the
			// row is not drawn.
			somethingHappened:
			for (int i = 0; i < TRY_COUNT; i++) {
				itemBitmap = null;
				itemCanvas = null;

				try {
					itemBitmap = Bitmap.createBitmap(bitmapWidth,
							(int) wheelRadius, BITMAP_CONFIG);

					itemCanvas = new Canvas(itemBitmap);
				} catch (OutOfMemoryError oom) {

					if (AppConfig.IS_BETA) {
						new StringBuilder().append("[drawChild] WARNING: Out of memory; attempting to retry (#")
								.append(i).append(").");
					}

					if (this.bitmapCache != null)
						synchronized (this.bitmapCache) {
							this.bitmapCache.evictAll();
						}

					continue somethingHappened;
				}

				break somethingHappened;
			}

			if (itemCanvas == null)
				return;

			paint.setColor(Util.ViewHelper.getColorCompat(resources, 2131099727));
			paint.setAlpha(alpha);

			// itemRect is shared by every row, so it is shifted for this one draw and moved back
			// straight after.
			if (offsetX != 0) {
				itemRect.left -= offsetX;
				itemRect.right -= offsetX;
			}

			itemCanvas.drawBitmap(icon, null, itemRect, paint);

			if (offsetX != 0) {
				itemRect.left += offsetX;
				itemRect.right += offsetX;
			}

			// The label is vertically centred on the middle of the row, which is halfWheelRadius
			// in a row that is wheelRadius tall.
			drawLabel(item.label, itemCanvas, halfWheelRadius);
		}

		if (itemBitmap != null) {
			// Drawn at x = -offsetX, so a negative offset, as used while following a horizontal
			// drag, moves the row to the right.
			canvas.drawBitmap(itemBitmap, /*left*/0 - offsetX, offsetY, paint);

			// Only rows built in this call are stored. A row built with the placeholder is stored
			// too, and it stays until the cache is evicted.
			if (cacheHit == false) { // only cache NEW bitmaps
				synchronized (this.bitmapCache) {
					bitmapCache.put(item.id, itemBitmap);
					this.cacheHits += 1;
				}
			}
			itemCanvas = null;
		}
	}

	/**
	 * Drawn after the wheel, so the selector graphics sit over the rows. The pressed image is used
	 * while isPressed is set.
	 */
	private void drawSelectors(Canvas canvas) {

		// draw the left selector button
		Bitmap selectBtnBitmap;
		if (this.isPressed)
			selectBtnBitmap = this.selectorLeftPressedBitmap;
		else
			selectBtnBitmap = this.selectorLeftBitmap;

		canvas.drawBitmap(selectBtnBitmap, selectorLeftSrc, selectorRect,
				paint);

		// draw the right icon
		canvas.drawBitmap(selectorRightBitmap, selectorRightSrc,
				selectorRightDest, paint);
	}

	/**
	 * The typeface and text size are set on the shared paint once, on the first label, and are
	 * kept for every later draw with that paint.
	 */
	private void drawLabel(String text, Canvas canvas, float y) {
		if (textStyleApplied == false) {
			paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			paint.setTextSize(labelSize);
			textStyleApplied = true;
		}

		paint.getTextBounds(text, 0, text.length(), textBounds);

		Paint.FontMetrics fm = paint.getFontMetrics();
		float x = textX;
		// Ascent is negative, so subtracting half of descent plus ascent centres the glyphs on y.
		// For example, ascent -30 and descent 8 give y + 11.
		canvas.drawText(text, x, y - (fm.descent + fm.ascent) / 2, paint);
	}

	/**
	 * not optimally working: if reported position is currently 0.5 or 0.2,
	 * stuff may go wrong
	 *
	 * @return resolved ChannelItem at current centered position
	 */
	private ChannelItem resolveCurrentItem() {
		// Non-circular: the position is rounded to the nearest index and clamped to the last item.
		if (!isCircular) {
			float position = renderThread.getPosition();
			int intPosition = Math.round(position);

			// Example: with 5 items and position 5.2, the index rounds to 5, the wheel is animated
			// back to 4.2 over 100 ms, and item 4 is returned.
			if (itemCount > 0 && intPosition >= itemCount) {
				// position lies past the last item: animate back and use the last item
				animateTo(position - 1, 100);
				intPosition = itemCount - 1;
			}

			ChannelItem item = (items.size() == 0) ? null : items
					.get(intPosition);
			return item;
		} else {
			float position = renderThread.getPosition();

			float fractional = (float) Math.floor(position) - position;

			if (fractional < 0.1f || fractional > 0.9f) {
				// only resolve when close to a whole position
				int intPosition = (int) Math.floor(this.position);

				// Wraps the index into the list range. For example, with 5 items, 7 becomes 2 and
				// -1 becomes 4.
				while (intPosition > (itemCount - 1))
					intPosition -= itemCount;
				while (intPosition < 0)
					intPosition += itemCount;

				ChannelItem item = items.get(intPosition);

				if (item == null)
					return null;

				return item;
			} else
				return null;
		}
	}

	/**
	 * Clearing horizontalDrag puts the centred row back in its normal place on the next frame.
	 */
	private void resetPressState() {
		horizontalDrag = 0;
		isPressed = false;
	}

	private void init(Context context, AttributeSet attrs) {
		// The wrapped view is cast to TextureView and to TextureView.SurfaceTextureListener, so
		// the control must be both for init to complete.
		View surfaceView = surface.getView();
		surfaceView.isInEditMode();

		((TextureView) surface.getView()).setOpaque(false);
		((TextureView) surface.getView())
				.setSurfaceTextureListener((TextureView.SurfaceTextureListener) surfaceView);

		// Half the item size is the gap. updateLayout subtracts it from halfWheelRadius to place
		// the icon vertically in the row.
		itemSize = resources.getDimensionPixelSize(2131165630);
		itemGap = itemSize / 2;

		labelSize = resources.getDimensionPixelSize(2131165633);
		labelPadding = (float) resources.getDimensionPixelSize(2131165632);
		items = new CopyOnWriteArrayList<ChannelItem>();
		position = 0.0f;
		selectedItem = null;

		itemCount = 0;

		clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		dimPaint = new Paint();

		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setAntiAlias(true);

		this.selectorPaint = new Paint();
		this.selectorPaint.setFilterBitmap(true);
		this.selectorPaint.setDither(true);
		this.selectorPaint.setAntiAlias(true);

		// Only the application context is kept, so the renderer does not hold on to the view's
		// context.
		this.context = context.getApplicationContext();

		final float SHADOW_RADIUS = 4;
		final float SHADOW_OFFSET_X = -3f;
		shadowRadius = Util.scaleByDensity(this.context, SHADOW_RADIUS);
		shadowDx = Util.scaleByDensity(this.context, SHADOW_OFFSET_X);
		this.iconPixelSize = this.context.getResources().getDimensionPixelSize(2131165347);

		// A half-transparent black shadow offset to the left, scaled by screen density.
		selectorPaint.setShadowLayer(shadowRadius, shadowDx, 0, 0x80000000);

		selectorPaint.setStrokeWidth(4);
		selectorPaint.setColor(0xffd7d7d7);

		placeholderBitmap = BitmapFactory.decodeResource(resources, 2131231497);
		placeholderRect = new Rect(0, 0, placeholderBitmap.getWidth(),
				placeholderBitmap.getHeight());

		selectorLeftBitmap = BitmapFactory.decodeResource(resources, 2131231035);
		selectorLeftPressedBitmap = BitmapFactory.decodeResource(resources, 2131231034);
		selectorLeftSrc = new Rect(0, 0, selectorLeftBitmap.getWidth(),
				selectorLeftBitmap.getHeight());

		selectorRightBitmap = BitmapFactory.decodeResource(resources,
				2131231033);
		selectorRightSrc = new Rect(0, 0, selectorRightBitmap.getWidth(),
				selectorRightBitmap.getHeight());

		surfaceView.setOnTouchListener(this);
		surfaceView.setWillNotDraw(false);

		// halfWheelRadius has to be recomputed right after wheelRadius is read, because the row
		// height and label centre both come from these two values.
		wheelRadius = resources.getDimensionPixelSize(2131165631);
		halfWheelRadius = wheelRadius / 2;

		wakeRenderThread();
	}

	/**
	 * Creates a new RenderThread only after a stop or on first use, then activates it, which
	 * starts it if it is not yet alive.
	 */
	private void startRenderThread() {
		isAutoScrolling = false;

		if (needsThreadStart) {
			renderThread = new RenderThread(this);
			needsThreadStart = false;
		}

		renderThread.setActive(true);
	}

	/**
	 * Asks the loop to leave after its current pass and forgets the instance, so the next start
	 * builds a fresh thread.
	 */
	private void stopRenderThread() {
		if (renderThread != null) {
			renderThread.stopThread();
			renderThread = null;
		}
		needsThreadStart = true;
	}

	/**
	 * Derives all geometry from width, height, wheelRadius and offsetY. It runs from onSizeChanged
	 * and setOffsetY, and onSizeChanged sets centerY first.
	 */
	private void updateLayout() {
		centerX = width / 2;
		int y = (int) Math.floor((height / 2) - wheelRadius / 2 + offsetY);

		// The selector is a full-width band one row tall, centred vertically and moved by offsetY.
		// The same band is used for tap and press tests.
		selectorRect = new Rect(0, y, width, y + (int) wheelRadius);
		// Square of two thirds of a row, with its right edge 20 px left of the view centre. For
		// example, wheelRadius 80 gives a 52 px square.
		int selectionSize = (int) Math.floor(wheelRadius * 0.66);
		y = (int) Math.floor((height / 2) - (selectionSize / 2) + offsetY);
		selectorRightDest = new Rect((width / 2) - selectionSize - 20, y,
				(width / 2) - 20, y + selectionSize);
		// The circle's centre lies far to the right and only its left arc is visible. For example,
		// width 400 gives centerX 200, wheel centre x 1220 and radius 1010, so the arc's left edge
		// is at 210.
		wheelCenterX = ((centerX) * 6.1f);
		wheelCenterY = offsetY + centerY;
		wheelDrawRadius = ((centerX) * 5.05f);
		// Icons start at this x inside each row bitmap. With width 400 that is 200 + 10 + 20 =
		// 230, and the label follows after the icon and labelPadding.
		this.ringOffsetX = (centerX + (10.0f + (width * 0.05f)));
		// Top of the icon inside the row. For example, wheelRadius 80 and itemSize 40 give 40 - 20
		// = 20, so the icon fills 20 to 60 of an 80 px row.
		labelX = (int) (halfWheelRadius - itemGap);
		// Row top on the wheel canvas, chosen so the row's middle lines up with the wheel centre's
		// y.
		iconOffset = wheelCenterY - halfWheelRadius;

		textX = (int) (ringOffsetX + itemSize + labelPadding);

		// Degrees between neighbouring rows, so that each row covers one wheelRadius of arc,
		// truncated to a whole number. For example, radius 1010 and row 80 give about 6346 / 80 =
		// 79.3 rows around the circle, 4.54 degrees, stored as 4.
		anglePerItem = (int) (360.0f / ((wheelDrawRadius * 6.2831855f) / wheelRadius));

		itemRect = new Rect((int) ringOffsetX, labelX,
				(int) (ringOffsetX + itemSize),
				(int) (labelX + itemSize));

		// Rows drawn on each side of the centre row. For example, height 800 and row 80 give 4 +
		// ceil(5) = 9.
		visibleCount = (int) (4 + Math.ceil((height / wheelRadius) / 2));
	}

	/**
	 * Wraps the control only when it really is a TextureView on API 14 or later. A false result
	 * makes the constructor fall back to the SurfaceView wrapper.
	 */
	@TargetApi(14)
	private boolean tryUseTextureView(CircularViewControl renderControl) {
		// device has to support API 14 or the below code will crash!
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (renderControl instanceof TextureView) {
				surface = new TextureViewWrapper((TextureView) renderControl);
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * Rows are rebuilt on the next frame, while itemBitmaps keeps the loaded icons.
	 */
	public void clearBitmapCache() {
		synchronized (this.bitmapCache) {
			this.bitmapCache.evictAll();
		}
		this.requestRender();
	}

	public synchronized void clearItems() {
		items.clear();
		itemCount = 0;
	}

	/**
	 * Draws the circle, then the centred row, then pairs of rows above and below it. Each row is
	 * rotated about the wheel centre by its index distance times anglePerItem.
	 */
	public void drawWheel(Canvas canvas) {

		if (isFront) {
			paint.setColor(0xffd7d7d7);
			canvas.drawCircle(wheelCenterX, wheelCenterY, wheelDrawRadius,
					paint);
		} else {
			dimPaint.setColor(0xffd7d7d7);
			canvas.drawCircle(wheelCenterX, wheelCenterY, wheelDrawRadius - 2,
					dimPaint);
		}

		float renderPosition = this.position;

		float renderPositionAuto = autoScrollStep;
		boolean autoScrollActive = isAutoScrollActive;

		if (renderPosition == -1) {
			return;
		}

		// floor(p) - p lies in (-1, 0]. For example, position 3.25 gives topIndex 3 and remainder
		// -0.25.
		float remainder = ((float) Math.floor(renderPosition) - renderPosition);
		int topIndex = (int) Math.floor(renderPosition);

		// Circular mode wraps topIndex into range, so scrolling past either end continues from the
		// other.
		if (isCircular && itemCount != 0) {
			// do circular-index math

			while (topIndex > (itemCount - 1))
				topIndex -= itemCount;
			while (topIndex < 0)
				topIndex += itemCount;
		}

		selectedItem = null;
		if ((topIndex >= 0) && (topIndex < itemCount))
			selectedItem = items.get(topIndex);

		if (selectedItem == null) {
			new StringBuilder().append("There is no item at #").append(topIndex);
		}

		// oc = anglePerItem * fraction of position. For example, with anglePerItem 4 and remainder
		// -0.25, the whole wheel is turned 1 degree.
		float oc = 0 - anglePerItem * remainder;

		for (int i = 0; i < visibleCount; i++) {

			if (i == 0) {
				this.isNearItem = false;

				remainder = Math.abs(remainder);

				// The centred row counts as near when the position is within 0.1 of a whole index
				// and no vertical drag is running. Only then does it follow horizontalDrag.
				if ((remainder < 0.1 || remainder > 0.9)
						&& isDragVertical == false)
					this.isNearItem = true;

				// This save is not restored inside the loop. Every later row is therefore rotated
				// on top of oc, and the restore after the loop pairs with it.
				canvas.save();
				canvas.rotate(oc, wheelCenterX, wheelCenterY);

				float dx = 0;
				// During auto-scroll the centred row's alpha is 255 times the step and it slides
				// right by a quarter of the width times (1 - step). For example, step 0.36 gives
				// alpha 91 and, at width 400, a shift of 64 px.
				if (autoScrollActive) {
					alpha = (int) (255 * renderPositionAuto);
					paint.setAlpha(alpha);
					// set offset to the right side
					dx = ((float) width * 0.25f) * (1 - renderPositionAuto);
				} else {
					if (this.isNearItem)
						dx = 0.0f - horizontalDrag;
				}

				drawItem(selectedItem, canvas, iconOffset, dx);

				if (autoScrollActive) {
					alpha = 255;
					paint.setAlpha(alpha);
				}

			} else {
				// draw prev items
				// up first
				canvas.save();

				// Rows above the centre take lower indices and positive angles. Without circular
				// mode, an index below 0 is simply skipped.
				float angle = i * 1 * anglePerItem;

				canvas.rotate(angle, wheelCenterX, wheelCenterY);
				int index = topIndex - i;

				if (isCircular && itemCount > 0) {
					while (index < 0)
						index += itemCount;
				}

				if (index < 0 || index >= itemCount) {
					// no item. when circular, should never happen!
				} else {
					ChannelItem item = items.get(index);
					paint.setAlpha(255);

					drawItem(item, canvas, iconOffset, 0);
				}

				canvas.restore();

				// down
				canvas.save();

				// While auto-scroll fades the centred row, the rows below turn up by up to one
				// anglePerItem, so they close the gap as the step falls to 0.
				float f = 0;
				if (autoScrollActive)
					f = anglePerItem * (1 - renderPositionAuto);

				canvas.rotate((i * -1 * anglePerItem) + f, wheelCenterX, wheelCenterY);
				index = topIndex + i;

				if (isCircular && itemCount > 0) {
					while (index > (itemCount - 1))
						index -= itemCount;
				}

				if (index < 0 || index >= itemCount) {
					// no item. when circular, should never happen!
				} else {
					ChannelItem item = items.get(index);
					paint.setAlpha(255);

					drawItem(item, canvas, iconOffset, 0);

				}
				canvas.restore();
			}
		}

		// Pairs with the save made for the centred row, so the canvas leaves with no rotation.
		canvas.restore();
	}

	/**
	 * Fills the touch region: the full height of the right part of the view starting at width -
	 * width/2. For example, width 401 gives 201 to 401.
	 */
	public void fillSelectorBounds(Rect selectorRect) {
		selectorRect.top = 0;
		selectorRect.bottom = height;
		selectorRect.left = (width) - centerX;
		selectorRect.right = width;
	}

	public String getCurrentItemId() {
		ChannelItem item = resolveCurrentItem();

		return item != null ? item.id : null;
	}

	public void wakeRenderThread() {
		if (renderThread != null)
			renderThread.wakeUp();
	}

	/**
	 * Must run before the first frame. It sets the row bitmap width to 1.5 times the view width
	 * and then rebuilds the layout.
	 */
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
		bitmapWidth = (int) (w * 1.5f);

		centerY = (int) Math.floor((height / 2));

		updateLayout();
	}

	/**
	 * Allocates a bitmap and canvas the size of the wrapped surface and starts rendering. An
	 * OutOfMemoryError here is printed and leaves the thread unstarted. The render loop throws if
	 * surfaceCanvas is null.
	 */
	public void onSurfaceAvailable(SurfaceTexture surface, int width, int height) {

		if (this.surfaceBitmap != null)
			this.surfaceBitmap = null;

		if (this.surfaceCanvas != null)
			this.surfaceCanvas = null;

		try {
			surfaceWidth = this.surface.getWidth();
			surfaceHeight = this.surface.getHeight();

			surfaceBitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight,
					BITMAP_CONFIG);
			surfaceCanvas = new Canvas();
			surfaceCanvas.setBitmap(surfaceBitmap);
			surfaceMatrix = new Matrix();
			startRenderThread();
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		}
	}

	public boolean onSurfaceDestroyed(SurfaceTexture surface) {
		stopRenderThread();
		return true;
	}

	public void onSurfaceSizeChanged(SurfaceTexture texture, int width, int height) {

		requestRender();
	}

	/**
	 * Only up and cancel events are handled. A click fires when the press began on the selector
	 * and the release is still inside selectorRect.
	 */
	public boolean onTouchReleased(MotionEvent event) {
		if (!(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL))
			return false;

		// fire on click
		boolean becameTrue = selectorRect.contains((int) event.getX(),
				(int) event.getY());

		if (isPressed && becameTrue) {
			if (this.itemListener != null)
				this.itemListener.onItemClicked(this, selectedItem);

			renderThread.markDirty();
		}

		this.resetPressState();

		return true;
	}

	public void pause() {
		if (renderThread != null) {
			renderThread.setActive(false);
		}
	}

	public void resume() {
		if (renderThread != null)
			renderThread.wakeUp();
	}

	/**
	 * Synchronized, with an isRendering guard, so only one frame draws at a time. The wheel is
	 * drawn before the selectors, so they stay on top.
	 */
	public synchronized void renderFrame(Canvas tgtCanvas) {
		if (this.position == Float.NaN)
			this.position = 0;

		if (isRendering)
			return;

		isRendering = true;

		drawWheel(tgtCanvas);
		drawSelectors(tgtCanvas);
		lastPosition = position;
		isRendering = false;
	}

	public void release() {
		clearBitmapCache();
	}

	/**
	 * Captures the centred item as the one to fade and remove. With no resolvable item, nothing
	 * starts and touch input stays enabled.
	 */
	public void startAutoScroll() {
		targetItem = resolveCurrentItem();

		// The position is truncated, so 3.9 counts as index 3.
		int iPos = (int) renderThread.getPosition();
		isLastItem = iPos == itemCount - 1;

		if (targetItem == null)
			return;

		isAutoScrolling = true;
		isAutoScrollActive = true;
		autoScrollStep = 1; // start with a big step
		handler.post(autoScrollTask);
	}

	/**
	 * A new list is built and swapped in, so a frame still using the old list is not changed
	 * underneath it. The list and its count change between frames, never during one.
	 */
	public synchronized void setItems(ArrayList<ChannelItem> items) {
		CopyOnWriteArrayList<ChannelItem> list = new CopyOnWriteArrayList<VMCircularViewRenderer.ChannelItem>();
		for (ChannelItem item : items) {
			list.add(item);
		}

		this.items = list;
		itemCount = items.size();
	}

	public void setItemListener(ItemListener itemListener) {
		this.itemListener = itemListener;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
		updateLayout();
	}

	public void startRendering() {
		if (renderThread != null)
			renderThread.setActive(true);
	}

	/**
	 * onItemClicked can receive a null item, because onClick and the release check in onTouch pass
	 * selectedItem unchecked. onItemSwiped receives resolveCurrentItem, which can also be null.
	 */
	public static interface ItemListener {
		void onItemClicked(VMCircularViewRenderer caller, ChannelItem item);
		void onItemSwiped(VMCircularViewRenderer caller, ChannelItem item);
	}

	public void onDetached() {
		stopRenderThread();
	}

	/**
	 * The SurfaceHolder counterpart of onSurfaceAvailable. It keeps its canvas in debugCanvas and
	 * then starts the render thread.
	 */
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (surfaceBitmap != null)
			surfaceBitmap = null;

		if (debugCanvas != null)
			debugCanvas = null;

		try {
			surfaceWidth = surface.getWidth();
			surfaceHeight = surface.getHeight();

			surfaceBitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight,
					BITMAP_CONFIG);
			debugCanvas = new Canvas();
			debugCanvas.setBitmap(surfaceBitmap);
			surfaceMatrix = new Matrix();
			startRenderThread();
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		}
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// make sure we stop our thread so we don't cause a leak
		stopRenderThread();
	}

	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	/**
	 * An icon that arrives under the "icn_" prefix that drawItem uses for icon loads flushes every cached row.
	 * Rows drawn with the placeholder have no entry in itemBitmaps, so the next draw asks
	 * RequestManager again and can pick up the new icon.
	 */
	@Override
	public void onChangeEvent(Object value, ChangeEventsManager.EventType eventType) {

		// reload image changes
		if (ChangeEventsManager.EventType.BITMAP_RECEIVED.equals(eventType)) {

			if (value instanceof ChangeEventsManager.BitmapData) {
				ChangeEventsManager.BitmapData bm = (ChangeEventsManager.BitmapData) value;
				String kC = bm.key;

				// a failed load comes without a bitmap: drawing again would only ask for it again
				if (kC == null || bm.bitmap == null)
					return; // not a concern

				if (!kC.startsWith("icn_"))
					return;

				synchronized (this.bitmapCache) {
					this.bitmapCache.evictAll();
				}
				requestRender();

			} else if (value instanceof String) {

				// A bare key string is filtered by the same "icn_" prefix, with no bitmap to
				// check.
				String kC = (String) value;
				if (kC == null)
					return;

				if (!kC.startsWith("icn_"))
					return;

				synchronized (this.bitmapCache) {
					this.bitmapCache.evictAll();
				}
				requestRender();
			}
		}
	}

	private void requestRender() {
		if (renderThread != null)
			renderThread.markDirty();
	}

	@Override
	public void onClick(View v) {
		if (this.itemListener != null)
			this.itemListener.onItemClicked(this, this.selectedItem);
	}

	/**
	 * Returns false without a render thread or during auto-scroll, so the view does not take the
	 * event. Touches outside the right-hand region are consumed only when they fall inside
	 * selectorRect.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (this.renderThread == null)
			return false;

		// disabled when autoscrolling is active
		if (isAutoScrolling)
			return false;

		// Press state from the previous event, so a move can tell when the finger has just left
		// the selector.
		boolean lastOnSelector = isPressed;

		int action = e.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			isPressed = selectorRect.contains((int) e.getX(), (int) e.getY());
			scrollCancelled = false;
		}

		if (action == MotionEvent.ACTION_MOVE) {
			boolean onSelector = selectorRect.contains((int) e.getX(), (int) e.getY());
			if (lastOnSelector && (onSelector == false)) {
				// the touch point left the selector, so it's not supposed
				// to be a button click anymore
				scrollCancelled = true;
				resetPressState();
				// update state
				renderThread.markDirty();
			}

		}

		// A release on the selector after an undisturbed press fires the click here, before the
		// region check. isPressed is cleared, so the click check in the switch below does not fire
		// again for the same release.
		if (action == MotionEvent.ACTION_UP) {
			if (isPressed && scrollCancelled == false) {
				// fire click event
				if (this.itemListener != null)
					this.itemListener.onItemClicked(this, this.selectedItem);

				renderThread.markDirty();
			}

			isPressed = false;
		}

		fillSelectorBounds(touchBounds);
		if (!touchBounds.contains((int) e.getX(), (int) e.getY())) {
			return selectorRect.contains((int) e.getX(), (int) e.getY());
		}

		int remainder = -1;

		float positionTarget = renderThread.getPosition();
		// True only when position is a whole number, meaning no scroll is in progress. Horizontal
		// drags on the selector are tracked only in that state.
		boolean snapped = Math.round(positionTarget) == positionTarget;

		// horizontal movement taken by a horizontal drag on the selector
		float x = 0;

		switch (e.getAction()) {
			// A new touch stops any running animation at once and starts a fresh VelocityTracker,
			// which is recycled on up or cancel.
			case MotionEvent.ACTION_DOWN:
				velocityTracker = VelocityTracker.obtain();

				touchDownTime = System.currentTimeMillis();
				isTouchActive = true;
				isDragVertical = false;

				if (isScrolling) {
					flingAnimator.finish();
					isScrolling = false;
				}
				scrollDirection = ScrollDirection.NONE;
				touchDownX = e.getX();
				touchDownY = e.getY();
				totalDrag = 0;
				break;

			case MotionEvent.ACTION_MOVE:
				if (velocityTracker != null) {
					velocityTracker.addMovement(e);
				}

				// touchDownX and touchDownY are moved to the current point after every move, so x
				// and the distances below are deltas since the previous event, not since the first
				// touch.
				x = e.getX() - touchDownX;
				float ay = Math.abs((e.getY() - touchDownY));
				float ax = Math.abs((e.getX() - touchDownX));

				// The first move that is more vertical or more horizontal fixes the direction
				// until release. A perfectly diagonal move leaves it undecided.
				if (scrollDirection == ScrollDirection.NONE) {
					if (ay > ax)
						scrollDirection = ScrollDirection.VERTICAL;
					else if (ax > ay)
						scrollDirection = ScrollDirection.HORIZONTAL;
				}

				if (scrollDirection == ScrollDirection.VERTICAL) {

					lastDragY = Math.abs((e.getY() - touchDownY));
					isDragLarge = lastDragY > 10;

					totalDrag += lastDragY;
					// For example, a 30 px move gives 0.3 items.
					float relativeDrag = Math.abs((e.getY() - touchDownY)) * touchScale;
					this.dragDistance = relativeDrag;

					isDraggingUp = (e.getY() < touchDownY) ? true : false;

					// remainder is the sign applied to the drag: 1 for a finger moving up, so
					// position grows, and -1 for a finger moving down.
					if (isDraggingUp) {
						remainder = 1;
					}

					isDragVertical = (dragDistance != 0);
					x = ax;
				} else if (isPressed && snapped == true) {
					// horizontal drag on the selector: no longer a click
					scrollCancelled = true;
				} else {
					x = ax;
				}

				touchDownX = e.getX();
				touchDownY = e.getY();

				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isPressed && scrollCancelled == false) {
					// user touched the on-screen button without disturbing the
					// scroller first
					if (itemListener != null
							&& selectedItem != null) {
						this.itemListener.onItemClicked(this, this.selectedItem);
					}
					isPressed = false;
				}

				// Velocity is in pixels per second, converted to items as a quarter of the rows
				// per second.
				float yVel = 0.0f;
				if (velocityTracker != null) {
					velocityTracker.addMovement(e);
					velocityTracker.computeCurrentVelocity(1000);

					float pixelsPerSecond = velocityTracker.getYVelocity();

					velocityTracker.recycle();
					velocityTracker = null;
					// For example, -2000 px/s with wheelRadius 80 gives -6.25.
					yVel = pixelsPerSecond / wheelRadius * 0.25f;
				}

				isTouchActive = false;
				isDragVertical = false;

				// horizontalDrag sums signed deltas. For example, left moves of 30, 30 and 20 px
				// give -80, which is at or below -75 and reports a swipe.
				if (horizontalDrag <= -75) {
					if (itemListener != null) {
						this.itemListener.onItemSwiped(this, resolveCurrentItem());
					}
				}

				horizontalDrag = 0;
				touchDownX = -1;
				touchDownY = -1;

				// Snapping happens only after vertical travel, because totalDrag grows only in the
				// vertical branch.
				if (totalDrag != 0 && itemCount > 0) {

					// drag released
					float positionAdjust = Math.round(this.renderThread.getPosition());

					while (positionAdjust < 0)
						positionAdjust += itemCount;
					while (positionAdjust > (itemCount - 1))
						positionAdjust -= itemCount;

					if (Math.abs(yVel) < 2) {
						yVel = 0;
					}

					// For example, position 3 with yVel -6.25 gives round(9.25) = 9. A slow
					// release has yVel of 0 and snaps to the nearest whole index.
					float target = Math.round(positionAdjust - yVel);

					// 250 ms per item of velocity plus 250 ms, capped at one second. For example,
					// yVel 6.25 gives 1813 ms, capped to 1000, and yVel 0 gives 250.
					long duration = (long) Math.ceil((Math.abs(yVel) + 1) * 250.0f);
					if (duration > 1000)
						duration = 1000;

					if (isCircular == false) {

						if (target < 0)
							target = 0;
						else if (target > (itemCount - 1))
							target = itemCount - 1;
					}

					animateTo(target, duration);
				}

				scrollDirection = ScrollDirection.NONE;

				renderThread.wakeUp();
				return true;

			default:
				break;
		}

		// Each vertical move sends the wheel toward its target over 60 ms. While an animation
		// runs, the drag builds on its target rather than on the current position.
		if (dragDistance != 0) {
			if (scrollDirection == ScrollDirection.VERTICAL) {

				float target = isScrolling ? animTarget
						: position;

				target += dragDistance * remainder;

				if (!isCircular) {
					if (target < 0)
						target = 0;
					else if (target > itemCount - 1)
						target = itemCount - 1;
				}

				int smearTime = 60;

				animateTo(target, smearTime);

				return true;
			}
		}

		// Horizontal moves are always consumed. They only shift the centred row while it is
		// pressed and snapped.
		if (scrollDirection == ScrollDirection.HORIZONTAL) {

			if (isPressed && (snapped == true)) {

				// move the selected item along with the horizontal drag
				horizontalDrag += x;

				this.renderThread.markDirty();
			}

			return true;
		}

		return true;
	}

	/**
	 * Starts or redirects the TimedValueAnimator that the render loop samples every frame. With no
	 * render thread and no running animation, nothing happens.
	 */
	public void animateTo(float target, long durationMs) {
		// A running animation is restarted from its previous target to the new one, so quick drag
		// events chain target to target.
		if (isScrolling) {
			flingAnimator.reset(animTarget, target, durationMs);
			animTarget = target;
			return;
		} else {
			if (renderThread == null)
				return;

			isScrolling = true;
			animTarget = target;
			float currentPosition = renderThread.getPosition();

			// In circular mode the starting position is wrapped into [0, itemCount - 1] before the
			// delta is taken.
			if (isCircular && itemCount > 0) {
				while (currentPosition < 0)
					currentPosition += itemCount;
				while (currentPosition > itemCount - 1)
					currentPosition -= itemCount;
			}

			animDelta = animTarget - currentPosition;

			animDuration = Math.abs(animDelta / 2);

			if (animDuration < 0.02f)
				animDuration = 0.02f;
			else if (animDuration > 0.22f)
				animDuration = 0.22f;

			// The animator is created once and reused afterwards, always starting from the
			// position the render thread currently holds.
			if (flingAnimator == null)
				flingAnimator = new TimedValueAnimator(
						renderThread.getPosition(), target, durationMs);

			else
				flingAnimator.reset(renderThread.getPosition(), target, durationMs);

			flingAnimator.setRunning(false);
		}
	}
}
