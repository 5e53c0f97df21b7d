/*
 * Extends ListView with a right-edge scroll track and a floating section header, both drawn over
 * the children in dispatchDraw. The track shows one marker per adapter section, an indicator dot
 * at scrollOffset, and a text callout. Its visibility follows overlayAlpha, which fade animators
 * drive from scroll-state changes. Touches inside listBounds are intercepted and handled by
 * processTouchScrollBar, which moves scrollOffset and maps it through scrollToScrollOffset to a
 * section item, jumping the list there with setSelection on release. The geometry comes from
 * onSizeChanged, so updateScrollMetrics and the scroll-bar drawing do nothing until the first size
 * change and a DynamicListViewAdapter are present.
 */
package nl.melveza.android.gui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.ui.broadcast.BroadcastCardView;
import app.config.AppConfig;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.melveza.android.adapter.DynamicListViewAdapter;
import nl.melveza.android.views.TextCalloutDrawer;
import nl.melveza.android.views.VMListHeaderTextView;
import nl.melveza.android.views.VMListHeaderView;

/**
 * The view registers itself as its own scroll listener in the constructor. Only
 * onScrollStateChanged does work; row tracking happens in onScrollChanged.
 */
public class DynamicLoadingListView extends ListView implements
		AbsListView.OnScrollListener
{
	/**
	 * Marker interface for a list's top view; while such a view is the first visible child, the floating header is not drawn.
	 */
	public interface HeaderMarker
	{
	}

	/**
	 * Cleared through setDrawHeader. Together with headerAtTop it decides whether dispatchDraw
	 * paints the floating header.
	 */
	private boolean drawHeader = true;
	/**
	 * Pixel position of the indicator along the track. Dragging clamps it to minScroll..maxScroll.
	 * scrollToScrollOffset divides it by totalScrollRange to choose a section and item.
	 */
	private float scrollOffset = 0;
	private int stickyHeaderHeight = 25;

	/*
	 * Scroll bar/marker rectangles
	 */
	private Rect thumbRect = new Rect();
	/**
	 * Stays null until the first onSizeChanged. It is a strip thumbHeight wide at the right edge,
	 * and every touch inside it is intercepted.
	 */
	private Rect listBounds = null;
	/**
	 * A strip scrollBarWidth wide, right-aligned inside listBounds (less scrollBarInset), with the
	 * same top and bottom.
	 */
	private RectF trackRect = null;

	/*
	 * Scroll bar/marker position/scroll calculation values
	 */
	private int totalScrollRange = 0;
	/**
	 * Height from the last onSizeChanged. Keeps the thumb touch rect from extending below the
	 * view.
	 */
	private int viewHeight = 0;
	/**
	 * Used both as the width of listBounds and as the extra touch area added around the thumb
	 * (half above, half below).
	 */
	private int thumbHeight = 40;
	/**
	 * Section count from the adapter, or 3 in edit mode. It divides the track height into
	 * markerStep.
	 */
	private int markerCount;
	/**
	 * Pixel distance between markers. While it is 0, the marker loop in dispatchDraw draws
	 * nothing.
	 */
	private int markerStep = 0;

	/*
	 * Heights used in various calculations
	 */
	private boolean customScrollBarEnabled = true;
	private int scrollBarInset = 0;
	private int paddingTop = 0;
	private int paddingBottom = 0;
	/**
	 * Radius of the indicator dot. Also half the height of the thumb rect before it is grown by
	 * thumbHeight.
	 */
	private int markerSize = 0;
	private int minScroll = 0;
	private int maxScroll = 0;
	/**
	 * Half the indicator size. Added with bottomInset to push the first marker and the indicator
	 * below the track top.
	 */
	private float topInset = 0;
	private float bottomInset = 0;

	/*
	 * Float values
	 */
	private float scrollBarWidth = 20;
	/**
	 * Only a placeholder until the constructor replaces it with a dimension resource.
	 */
	private float markerRadius = scrollBarWidth / 2;

	/*
	 * Boolean values
	 */
	private boolean animationsEnabled = true;

	/*
	 * Adapter
	 */
	private DynamicListViewAdapter adapter = null;

	/*
	 * State
	 */
	private boolean touchActive = false;
	/**
	 * Set on ACTION_DOWN when the touch lands inside thumbRect. Otherwise the first ACTION_MOVE
	 * starts the drag.
	 */
	private boolean dragging = false;
	/**
	 * True once the absolute movement summed since ACTION_DOWN reaches touchSlop. A release before
	 * that counts as a tap that jumps the list.
	 */
	private boolean scrolledBeyondSlop = false;
	/**
	 * Result of the last intercept check. onTouchEvent passes events to processTouchScrollBar only
	 * while it is true.
	 */
	private boolean touchOnScrollBar = false;
	/**
	 * Replaced with the current event's position each time onTouchEvent handles a scroll-bar
	 * event. The drag delta is measured against lastTouchPoint.
	 */
	private Point touchDownPoint = null;
	private Point lastTouchPoint = null;
	/**
	 * True from a touch scroll or fling until the list goes idle. Prevents repeated show calls and
	 * lets idle schedule the hide.
	 */
	protected boolean scrolling = false;
	private int touchSlop = 4;
	/**
	 * Sum of absolute Y moves since ACTION_DOWN, compared with touchSlop.
	 */
	private int accumulatedScroll = 0;

	/*
	 * Other objects
	 */
	private final Runnable hideScrollBarTask = new Runnable()
	{
		// Posted 667 ms after scrolling goes idle. It is removed when scrolling restarts or the
		// scroll bar is touched, so the fade-out only happens after a quiet period.
		@Override
		public void run()
		{
			fadeOutAfterDelay();
		}
	};
	/**
	 * Bitmap stretched over trackRect as the track background.
	 */
	private BitmapDrawable thumbDrawable = null;
	/**
	 * Draws the callout beside the track. Its content is bound by the adapter in bindItemDetails.
	 */
	private TextCalloutDrawer calloutDrawer = null;
	private Bitmap[] bitmapCache = null;
	private int thumbColor;
	private int textColor;
	private int indicatorColor;

	/**
	 * True between ACTION_DOWN and release on the scroll bar. Passed negated to the callout
	 * drawer.
	 */
	private boolean pressed = false;
	/**
	 * Set while updateFloatingHeader binds the header, so scroll changes fired by that binding
	 * don't re-run onScrollChanged's work.
	 */
	private boolean updatingHeader = false;
	/**
	 * True when position 0 is visible and its view is a HeaderMarker. The floating header is then
	 * not drawn.
	 */
	private boolean headerAtTop = false;
	/**
	 * -1 differs from any real position, so the first onScrollChanged always runs
	 * updateStickyHeader.
	 */
	private int firstVisiblePosition = -1;
	/**
	 * Last minus first visible position, one less than the number of visible rows. For example,
	 * rows 3 to 7 give 4.
	 */
	private int visibleItemCount = 0;

	/**
	 * Overlay opacity from 0 to 255, multiplied into color alpha by setPaintColorWithAlpha. It
	 * starts fully visible.
	 */
	private int overlayAlpha = 255;
	/**
	 * Non-null only while a fade-in runs. Each fade method uses both animator fields as
	 * in-progress flags.
	 */
	private ValueAnimator fadeInAnimator = null;
	private ValueAnimator fadeOutAnimator = null;

	/**
	 * Vertical canvas translation applied before drawing the floating header. Negative values push
	 * it up.
	 */
	private float headerTranslateY = 0f;
	private int headerPosition = 0;
	/**
	 * Set only when updateFloatingHeader filled the header itself. Otherwise dispatchDraw asks the
	 * adapter for a header view.
	 */
	private BroadcastCardView headerView = null;

	/*
	 * (Re-)usable objects
	 */
	private final Paint paint = new Paint();

	public DynamicLoadingListView(Context context)
	{
		this(context, null, 0);
	}

	public DynamicLoadingListView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * Initialize with custom paint and path effect
	 */
	public DynamicLoadingListView(Context context, AttributeSet attrs,
			int defStyle)
	{
		// Reads all sizes and colors from resources and replaces the platform scroll bar and
		// dividers with the custom drawing.
		super(context, attrs, defStyle);

		// Set it all up
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFakeBoldText(false);
		paint.setFilterBitmap(false);

		// Get/cache resources
		Resources res = getResources();

		// Measure stuff
		this.thumbHeight = res.getDimensionPixelSize(2131165564);
		stickyHeaderHeight = res.getDimensionPixelSize(2131165551);

		this.scrollBarInset = 0;
		this.paddingTop = 0;
		this.scrollBarWidth = res
				.getDimensionPixelSize(2131165566);
		this.markerSize = res
				.getDimensionPixelSize(2131165569);
		this.topInset = markerSize / 2f;
		// markerRadius must be read before bottomInset is derived from it.
		this.markerRadius = res
				.getDimensionPixelSize(2131165556);
		this.bottomInset = markerRadius / 2f;

		// Cache default colors
		this.thumbColor = res.getColor(2131099814);
		this.textColor = res.getColor(2131099686);
		this.indicatorColor = res.getColor(2131099815);

		// Drawables
		this.thumbDrawable = (BitmapDrawable) Util.ViewHelper.getDrawableCompat(
				getResources(), 2131231797);

		// Initialize rects (excluding view width and scroll area)
		this.thumbRect.set(0, 0, 1024, thumbHeight);

		// Disables the built-in scroll bars, overscroll glow and dividers, since the custom track
		// replaces them.
		setOverScrollMode(OVER_SCROLL_NEVER);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setDivider(null);
		setDividerHeight(0);

		float rx = res.getDimensionPixelSize(2131165552);
		// Rounds the callout's corners with the radius from resources. The callout receives this
		// view's Paint.
		CornerPathEffect pathEffect = new CornerPathEffect(rx);
		int inset = res.getDimensionPixelSize(2131165555);
		calloutDrawer = new TextCalloutDrawer(getContext(), inset, paint,
				pathEffect);

		// Makes onScrollStateChanged receive touch, fling and idle transitions that drive the
		// fade.
		setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		// The same adapter instance returns early, so super.setAdapter and the metric update do
		// not run again. The adapter field holds only a DynamicListViewAdapter; any other
		// adapter clears the field.
		if (this.adapter == adapter)
			return;
		super.setAdapter(adapter);

		if (adapter instanceof DynamicListViewAdapter)
		{
			this.adapter = (DynamicListViewAdapter) adapter;
			// Returns early if no layout has happened yet; onSizeChanged recomputes later.
			updateScrollMetrics();
		}
		else
		{
			this.adapter = null;
			boolean isBeta = AppConfig.IS_BETA;
		}
	}

	/*
	 * Drawing
	 */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Children are drawn first, so the header and scroll bar paint over them.
		super.dispatchDraw(canvas);

		if ((adapter != null) && drawHeader && !headerAtTop)
		{
			// Save and restore both use the same condition, so the canvas stays balanced as long
			// as headerTranslateY is unchanged during the draw.
			if (this.headerTranslateY != 0)
			{
				canvas.save();
				canvas.translate(0, this.headerTranslateY);
			}

			// Prefers the header bound in updateFloatingHeader. Otherwise the adapter supplies the
			// view for headerPosition.
			View v = this.headerView != null ? (View) headerView
					: adapter.getHeaderView(this.headerPosition);
			if (null != v)
			{
				v.draw(canvas);
			}
			else
			{
				boolean isBeta = AppConfig.IS_BETA;
			}

			if (this.headerTranslateY != 0)
				canvas.restore();
		}

		// Needs listBounds from onSizeChanged and an adapter. Without them only the header is
		// drawn.
		if (customScrollBarEnabled && (listBounds != null) && (adapter != null))
		{
			/*
			 * Draw background
			 */
			setPaintColor(thumbColor);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);

			thumbDrawable.setBounds((int) this.trackRect.left,
					(int) this.trackRect.top, (int) this.trackRect.right,
					(int) this.trackRect.bottom);
			thumbDrawable.draw(canvas);

			float centerX = this.trackRect.left
					+ ((this.trackRect.right - this.trackRect.left) / 2);
			// Marker text and dots take the text color with its alpha scaled by overlayAlpha, so
			// they fade with the overlay.
			setPaintColorWithAlpha(textColor);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setTextAlign(Paint.Align.CENTER);
			int textSize = getResources().getDimensionPixelSize(2131165563);
			paint.setTextSize(textSize);

			int bottom = (int) this.trackRect.bottom;
			// The first marker sits at track top + topInset + bottomInset, and later markers
			// follow every markerStep. For example, top 0, insets 6 and 4, step 98 give 10, 108,
			// 206. The markerCount and markerStep checks keep a zero step from looping forever.
			for (int offCount = 0, i = (int) Math.floor(this.trackRect.top
					+ this.topInset + this.bottomInset); this.markerCount > 0 && this.markerStep > 0
					&& i < bottom; i += this.markerStep, offCount++)
			{
				// A null section id draws a dot. Otherwise the id is drawn as text, and the first
				// label is moved down half the text size because drawText positions by baseline.
				String markerText = adapter.getSectionId(offCount);
				if (null == markerText)
					canvas.drawCircle(centerX, i, this.markerRadius, paint);
				else
					canvas.drawText(markerText, centerX, i
							+ (offCount == 0 ? textSize / 2 : 0), paint);
			}
			paint.setTextAlign(Paint.Align.LEFT);

			setPaintColorWithAlpha(indicatorColor);
			// The indicator uses the same base as the markers plus scrollOffset, with radius
			// markerSize.
			canvas.drawCircle(centerX, (int)this.trackRect.top+this.bottomInset+this.topInset+scrollOffset, this.markerSize, paint);

			// Show calloutDrawer?
			if (calloutDrawer != null)
			{
				calloutDrawer.setAlpha(overlayAlpha);
				// The callout sits 10 px left of the strip, level with the indicator, and is drawn
				// with overlayAlpha.
				calloutDrawer.draw(canvas, listBounds.left - 10, paddingTop
						+ scrollOffset + bottomInset + markerSize,
						!pressed, getHeight());
			}
		}
	}

	/**
	 * Shows the scroll bar by fading it in.
	 */
	public void showScrollBar()
	{
		fadeIn(275);
	}

	/**
	 * Returns the visible item count as last computed in {@link #onScrollChanged(int, int, int, int)}.
	 */
	public int getVisibleItemCount()
	{
		return this.visibleItemCount;
	}

	/**
	 * Returns early if animations are off, a fade-in is already running, or the overlay is already
	 * fully visible. A running fade-out is cancelled first. The new fade always starts at 0.
	 */
	public void fadeIn(long duration)
	{
		if (!animationsEnabled)
			return;

		// Only if not yet fading in, or not yet faded in...
		if (fadeInAnimator != null)
		{
			return;
		}
		if (overlayAlpha == 255)
			return;

		// If still fading out, drop it like it's hot
		if (fadeOutAnimator != null)
		{
			fadeOutAnimator.cancel();
			fadeOutAnimator = null;
		}

		fadeInAnimator = ValueAnimator.ofInt(0, 255);
		fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animator)
			{
				// Each frame stores the animated alpha and requests a redraw.
				overlayAlpha = (Integer) animator.getAnimatedValue();
				// Put in redraw request
				postInvalidate();
			}
		});
		fadeInAnimator.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Pins the final alpha and clears the field so later fades aren't blocked.
				overlayAlpha = 255;
				fadeInAnimator = null;
				// Put in redraw request
				postInvalidate();
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
				// A cancelled fade-in leaves the overlay hidden and releases the field.
				overlayAlpha = 0;
				fadeInAnimator = null;
				// Put in redraw request
				postInvalidate();
			}
		});
		fadeInAnimator.setDuration(duration);
		fadeInAnimator.start();
	}

	/**
	 * Starts a 500 ms fade at once. The delay comes from posting hideScrollBarTask with
	 * postDelayed.
	 */
	public void fadeOutAfterDelay()
	{
		fadeOut(500);
	}

	/**
	 * Mirrors fadeIn. The alpha-is-zero check runs after any fade-in is cancelled, and the
	 * animation always starts at 255.
	 */
	public void fadeOut(long duration)
	{
		if (!animationsEnabled)
			return;

		// Only if not yet fading out, or not yet faded out...
		if (fadeOutAnimator != null)
		{
			return;
		}

		// If still fading in, drop it like it's hot
		if (fadeInAnimator != null)
		{
			fadeInAnimator.cancel();
			fadeInAnimator = null;
		}

		if (overlayAlpha == 0)
			return;

		fadeOutAnimator = ValueAnimator.ofInt(255, 0);
		fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animator)
			{
				overlayAlpha = (Integer) animator.getAnimatedValue();
				// Put in redraw request
				postInvalidate();
			}
		});
		fadeOutAnimator.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				overlayAlpha = 0;
				fadeOutAnimator = null;
				// Put in redraw request
				postInvalidate();
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
				// A cancelled fade-out leaves the overlay fully visible.
				overlayAlpha = 255;
				fadeOutAnimator = null;
				// Put in redraw request
				postInvalidate();
			}
		});
		fadeOutAnimator.setDuration(duration);
		fadeOutAnimator.start();
	}

	/**
	 * The header's vertical push is computed from list children 0 and 1. The field
	 * stickyHeaderHeight and the parameters stickyHeaderHeight and visibleItemCount are all used.
	 * Example: field 25, parameters 25 and 0, first child height 100 and top -110 give offsetY
	 * 100-110-25+25 = -10, so the header moves up 10. With top -90 offsetY is 10, which exceeds 0,
	 * so the offset stays 0.
	 */
	public void updateFloatingHeader(int firstVisibleItem, ListView list,
			DynamicListViewAdapter adapter, BroadcastCardView header,
			int stickyHeaderHeight, int visibleItemCount)
	{
		// Cleared first, so dispatchDraw falls back to the adapter's header unless binding below
		// stores one.
		this.headerView = null;

		if (list == null)
			return;

		if (adapter == null)
			return;

		// The list's own header views are subtracted before asking the adapter. A null offset
		// stops here.
		DynamicListViewAdapter.DynamicListViewOffset offset = adapter.getRelativeOffset(firstVisibleItem
				- getHeaderViewsCount());
		if (offset == null)
			return;

		View firstChild = list.getChildAt(0);
		View secondChild = list.getChildAt(1);
		if (null != firstChild)
		{
			// Calculate perceived offset
			int headerHeight = this.stickyHeaderHeight;
			int firstChildTop = firstChild.getTop();
			int perceivedOffset = visibleItemCount;
			if (secondChild instanceof BroadcastCardView
					|| secondChild instanceof VMListHeaderTextView
					|| secondChild instanceof VMListHeaderView)
			{
				// Determine how much further up we must push the sticky header to not clip the section header of section n+1
				int firstChildHeight = firstChild.getHeight();
				int offsetY;
				if (firstChildTop <= (visibleItemCount - (firstChildHeight - headerHeight)
						+ stickyHeaderHeight))
					offsetY = firstChildHeight + firstChildTop - headerHeight + stickyHeaderHeight;
				else
					offsetY = visibleItemCount;

				if (offsetY <= visibleItemCount)
					perceivedOffset = offsetY;
			}

			this.headerTranslateY = perceivedOffset;
			this.headerPosition = offset.getSectionIndex();
		}

		String txt = adapter.getSectionTitle(offset.getSectionIndex());

		updatingHeader = true;

		if (header != null)
		{
			// When the adapter does not bind the header, this method sets the section title and
			// horizontal padding itself and keeps the view for drawing.
			if (!adapter.bindHeaderView(header, firstVisibleItem, offset))
			{
				header.setPrimaryText(txt);

				View headerAsView = (View) header;
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerAsView.getLayoutParams();
				Resources res = getContext().getResources();
				if (res != null)
				{
					int p = res.getDimensionPixelSize(2131165568);
					headerAsView.setPadding(p, 0, p, 0);
				}

				this.headerView = header;
			}
		}

		updatingHeader = false;
	}

	/**
	 * Example: bounds 0 to 1000, no padding, markerSize 12 give a range of 988, so scrollOffset
	 * runs from 0 to 988.
	 */
	private void updateScrollMetrics()
	{
		if (listBounds == null)
			return;

		this.totalScrollRange = listBounds.bottom - listBounds.top
				- this.paddingTop - this.paddingBottom - this.markerSize;
		this.minScroll = 0;
		this.maxScroll = this.totalScrollRange;

		// Edit-mode previews get three markers without an adapter.
		if (isInEditMode())
		{
			this.markerCount = 3;
		}
		else
		{
			if (adapter != null)
			{
				if (adapter instanceof DynamicListViewAdapter)
				{
					this.markerCount = adapter.getSectionCount();
					adapter.getHoursRange();
				}
				else
				{
					throw new IllegalStateException(
							"mAdapter is null or of incompatible type!");
				}
			}
		}

		// Example: track 1000 high, markerSize 12, markerRadius 8, 10 sections give floor(980/10)
		// = 98. With 0 sections this is float division and throws nothing, and the draw loop skips
		// markers.
		this.markerStep = (int) Math
				.floor((this.trackRect.height()
						- (float) this.markerSize - this.markerRadius)
						/ this.markerCount);
	}

	@Override
	public void onAttachedToWindow()
	{
		// Does nothing until onSizeChanged has created listBounds.
		updateScrollMetrics();
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	/**
	 * Any touch inside the right-edge strip is taken from the children. listBounds must already
	 * exist, which onSizeChanged ensures after layout.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (customScrollBarEnabled == false)
			return super.onInterceptTouchEvent(ev);

		boolean intercept = listBounds.contains((int) ev.getX(), (int) ev.getY());
		this.touchOnScrollBar = intercept;
		return intercept ? true : super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);

		// Skips scroll changes caused by header binding.
		if (updatingHeader)
			return;

		int firstVisibleItem = this.getFirstVisiblePosition();
		boolean atTop = firstVisibleItem == 0 ? this.getChildAt(0) instanceof HeaderMarker
				: false;
		if (atTop != headerAtTop)
		{
			headerAtTop = atTop;
		}

		// The sticky header and thumb are updated only when the first visible row changes, not on
		// every pixel.
		if (firstVisibleItem != this.firstVisiblePosition)
		{
			this.firstVisiblePosition = firstVisibleItem;
			this.visibleItemCount = this.getLastVisiblePosition() - firstVisibleItem;
			updateStickyHeader();
		}
	}

	/**
	 * Converts the first visible list position into an item position by subtracting each section
	 * header row before it; -1 marks a section without one. Example: headers at 0 and 5 with
	 * position 7 give 6, then 5.
	 */
	private void updateStickyHeader()
	{
		// Find relative offset
		if (adapter == null || this.firstVisiblePosition < 0)
			return;

		int firstVisiblePosition = this.firstVisiblePosition;

		int[] headerIndices = adapter.getHeaderIndices();
		for (int i = 0; i < adapter.getSectionCount(); i++)
		{
			int idx = headerIndices[i];
			if (idx == -1)
				continue;
			if (firstVisiblePosition <= idx)
			{
				// No further headers before the first visible position
				break;
			}
			// Header lies before the first visible position
			firstVisiblePosition--;
		}

		DynamicListViewAdapter.DynamicListViewOffset relativeOffset = this.adapter
				.getRelativeOffset(firstVisiblePosition);
		if (relativeOffset == null)
			return;
		int markerIndex = relativeOffset.sectionIndex.intValue()
				+ this.adapter.getHeaderOffset();

		// The thumb sits at markerStep × (section marker + fraction within the section). Example:
		// step 98, marker 2, fraction 0.5 give 245.
		updateThumbPosition(this.markerStep * markerIndex + this.markerStep
				* relativeOffset.offset);

		// Picks the item at the same fraction of the section. For example, 10 items at 0.5 give
		// index 5.
		VMContentItem item = (VMContentItem) this.adapter.getSectionItem(
				relativeOffset.sectionIndex,
				(int) Math.floor(this.adapter.getSectionItemCount(relativeOffset.sectionIndex)
						* relativeOffset.offset));
		if (item != null)
		{
			// 0 stands in for the start when the item has no selected broadcast.
			long start = item.getSelectedBroadcast() != null ? item
					.getSelectedBroadcast().getStart() : 0;
			adapter.bindItemDetails(this.calloutDrawer, relativeOffset, start, item, false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount)
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// A touch scroll shows the bar and cancels a pending hide. Idle schedules the hide 667 ms
		// later. A fling only marks scrolling, so the later idle still hides the bar.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
		{
			// Touch scrolling started
			if (animationsEnabled && !scrolling)
			{
				scrolling = true;
				removeCallbacks(hideScrollBarTask);
				if (customScrollBarEnabled)
					showScrollBar();
			}
		}
		else
			if (scrollState == SCROLL_STATE_IDLE)
			{
				// Scrolling stopped
				if (animationsEnabled && scrolling)
				{
					if (customScrollBarEnabled)
						postDelayed(hideScrollBarTask, 667);
					scrolling = false;
				}
			}
			else
				scrolling = true;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewHeight = h;

		if (this.listBounds == null)
			this.listBounds = new Rect();
		// Example: w 1080, h 1920, thumbHeight 60 and scrollBarWidth 20 give listBounds 1020 to
		// 1080 and a track from 1060 to 1080.
		this.listBounds.set(w - this.thumbHeight, this.paddingTop, w, h
				- this.paddingBottom);

		if (this.trackRect == null)
			this.trackRect = new RectF();
		this.trackRect.set(this.listBounds.right - this.scrollBarWidth
				- this.scrollBarInset, this.listBounds.top, this.listBounds.right
				- this.scrollBarInset, this.listBounds.bottom);

		updateScrollMetrics();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (customScrollBarEnabled == false)
			return super.onTouchEvent(ev);

		if (this.touchOnScrollBar)
		{
			// Captured before processing, so ACTION_MOVE measures against the previous position
			// stored in lastTouchPoint.
			this.touchDownPoint = new Point((int) ev.getX(), (int) ev.getY());
			if (processTouchScrollBar(ev))
				return true;
			return super.onTouchEvent(ev);
		}

		// Touches outside the strip clear any leftover drag state.
		this.scrolledBeyondSlop = this.touchActive = false;
		this.lastTouchPoint = null;
		return super.onTouchEvent(ev);
	}

	private boolean processTouchScrollBar(MotionEvent ev)
	{
		// Every scroll-bar event cancels the pending hide and fades the overlay in.
		if (animationsEnabled)
		{
			removeCallbacks(hideScrollBarTask);
			fadeIn(250);
		}

		float touchY = ev.getY();
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				this.scrolledBeyondSlop = false;
				this.accumulatedScroll = 0;

				this.dragging = touchY >= this.thumbRect.top
						&& touchY <= this.thumbRect.bottom;

				this.lastTouchPoint = this.touchDownPoint;
				this.touchDownPoint = null;
				this.pressed = true;
				fadeIn(275);
				break;

			case MotionEvent.ACTION_MOVE:
				if (this.dragging == false)
				{
					// Start dragging from the touched position
					this.dragging = true;
					// The first move without a thumb hit jumps the indicator to the touch Y.
					// Returning false passes the event on to ListView.onTouchEvent.
					this.scrollOffset = this.touchDownPoint.y;
					this.lastTouchPoint = this.touchDownPoint;
					this.touchActive = true;
					postInvalidate();
					return false;
				}
				else
				{
					if (this.lastTouchPoint == null)
						this.lastTouchPoint = this.touchDownPoint;

					// Positive when the finger moves up. Example: last 500, now 520 gives -20, so
					// scrollOffset grows by 20 and follows the finger.
					int scrolled = this.lastTouchPoint.y - this.touchDownPoint.y;

					this.accumulatedScroll += Math.abs(scrolled);

					this.scrolledBeyondSlop = this.accumulatedScroll >= this.touchSlop;

					if (this.lastTouchPoint == null)
					{
						Log.wtf("DynamicLoadingListView",
								"[processTouchScrollBar] Unexpected null-ness of mLastTouchPoint!");
						return false;
					}

					float lastScrollOffset = this.scrollOffset;

					this.scrollOffset -= scrolled;
					if (this.scrollOffset < this.minScroll)
						this.scrollOffset = this.minScroll;
					else
						if (this.scrollOffset > this.maxScroll)
							this.scrollOffset = this.maxScroll;

					// Binds the callout to the new position without scrolling the list. If no item
					// is found there, the previous offset is restored.
					if (!scrollToScrollOffset(false, true))
					{
						this.scrollOffset = lastScrollOffset;
						this.lastTouchPoint = this.touchDownPoint;
					}
					else
					{
						this.lastTouchPoint = this.touchDownPoint;
						this.touchDownPoint = null;
					}

					updateThumbPosition(this.scrollOffset);

					this.touchActive = true;
					postInvalidate();
					return false;
				}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
				if (this.touchActive)
				{
					if (this.dragging)
						scrollToScrollOffset(true, false);
					else
						if (!this.scrolledBeyondSlop)
						{
							// A tap without drag sends a cancel event to end the list's own touch
							// handling, moves the thumb to the tap and jumps the list there.
							dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
									SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL,
									0f, 0f, 0));
							updateThumbPosition(ev.getY());
							scrollToScrollOffset(true, true);
						}
					fadeOut(500);
				}

				this.pressed = this.touchActive = this.dragging = false;
				this.lastTouchPoint = this.touchDownPoint = null;
				break;

			// Other actions are marked active and left for ListView to handle.
			default:
				this.touchActive = true;
				postInvalidate();
				return false;
		}

		this.touchActive = true;
		postInvalidate();
		return true;
	}

	/**
	 * Maps scrollOffset to a section and item. Example: offset 494, range 988, 10 sections give
	 * 5.0, which is section 5 minus the header offset at item 0. The list position is one past the
	 * section's position plus the item index. Returns false without a range, adapter or item.
	 */
	private boolean scrollToScrollOffset(boolean withJump, boolean force)
	{
		if (this.totalScrollRange == 0)
			return false;

		if (adapter != null)
		{
			float position = this.scrollOffset / this.totalScrollRange
					* this.adapter.getSectionCount();
			int offsetX = (int) Math.floor(position);
			int sectionIndex = offsetX - this.adapter.getHeaderOffset();
			float offset = position - offsetX;
			int selectedItemIndex = (int) Math.floor(this.adapter
					.getSectionItemCount(sectionIndex) * offset);
			int scrollPos = this.adapter.getPositionForSection(sectionIndex)
					+ 1 + selectedItemIndex;
			DynamicListViewAdapter.DynamicListViewOffset selectedOffset = new DynamicListViewAdapter.DynamicListViewOffset(
					sectionIndex, offset);
			VMContentItem item = (VMContentItem) adapter.getSectionItem(sectionIndex,
					selectedItemIndex);
			if (item != null)
			{
				long start = item.getSelectedBroadcast() != null ? item
						.getSelectedBroadcast().getStart() : 0;
				this.adapter.bindItemDetails(this.calloutDrawer, selectedOffset, start, item,
						force);
				if (withJump)
					setSelection(scrollPos);
				return true;
			}
		}

		return false;
	}

	/**
	 * Example: track top 0, offset 100, markerSize 12, thumbHeight 60 give 100 to 124, grown to 70
	 * to 154. Only the bottom edge is pulled back inside the view.
	 */
	private void updateThumbPosition(float yOffset)
	{
		this.scrollOffset = yOffset;

		int trackOffset = (int) (this.trackRect.top + this.scrollOffset);
		int thumbTop = trackOffset;
		int thumbBottom = trackOffset + this.markerSize + this.markerSize;
		this.thumbRect.top = thumbTop;
		this.thumbRect.left = this.listBounds.left;
		this.thumbRect.right = this.listBounds.right;
		this.thumbRect.bottom = thumbBottom;

		// Grow the touch area by half the thumb height on each side
		int offset = this.thumbHeight / 2;
		this.thumbRect.top -= offset;
		this.thumbRect.bottom += offset;

		// Offset if this causes the rect to go out of the view
		if (this.thumbRect.bottom > this.viewHeight)
		{
			int delta = this.thumbRect.bottom - this.viewHeight;
			this.thumbRect.top -= delta;
			this.thumbRect.bottom -= delta;
		}

		postInvalidate();
	}

	/**
	 * When disabled, touch handling falls back to ListView and the track is not drawn. No redraw
	 * is requested here.
	 */
	public void setCustomScrollBarEnabled(boolean enabled)
	{
		if (enabled != this.customScrollBarEnabled)
		{
			this.customScrollBarEnabled = enabled;
		}
	}

	public void setDrawHeader(boolean drawHeader)
	{
		this.drawHeader = drawHeader;
	}

	public boolean getDoMarkers()
	{
		return true;
	}

	private void setPaintColor(int color)
	{
		this.paint.setColor(color);
	}

	/**
	 * Example: overlayAlpha 128 with color alpha 200 gives floor(128/255 × 200) = 100.
	 */
	public void setPaintColorWithAlpha(int color)
	{
		// Scale the color's alpha by the overlay alpha
		this.paint.setColor(color);
		int aF = (int) Math.floor(overlayAlpha / 255f * Color.alpha(color));
		this.paint.setAlpha(aF);
	}

	/**
	 * Pixel distance that the summed drag movement must reach before a release stops counting as a
	 * tap.
	 */
	public void setTouchSlop(int slop)
	{
		this.touchSlop = slop;
	}

}
