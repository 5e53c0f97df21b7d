/*
 * Draws a custom fast-scroll track along the right edge of a list backed by a
 * DynamicListViewAdapter. The track shows one marker per section row, a thumb circle and a text
 * callout bound to the item under the thumb. onSizeChanged sets the strip and track rectangles,
 * and updateLayout derives contentHeight and rowHeight from them and the section count. Touches
 * inside the strip are intercepted and go through handleTouch, which moves scrollOffset, maps it
 * to a section item through applyDragPosition and calls setSelection when the finger lifts. List
 * scrolling works the other way: onScrollChanged and updateScrollPosition place the thumb from the
 * first visible position. fadeIn and fadeOut animate fadeAlpha, and dispatchDraw also draws a
 * pinned section header placed by updateItemHeader.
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
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.ui.broadcast.BroadcastCardView;
import app.config.AppConfig;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.view.LinkingListView;
import nl.melveza.android.R;
import nl.melveza.android.adapter.DynamicListViewAdapter;
import nl.melveza.android.views.TextCalloutDrawer;
import nl.melveza.android.views.VMListHeaderTextView;
import nl.melveza.android.views.VMListHeaderView;

public class DynamicLinkedListView extends LinkingListView {

    /**
     * Gates every Log.d call in this class.
     */
    private static final boolean debugLog = AppConfig.IS_BETA;

    /**
     * Drawn stretched over mTrackBounds as the track background, not over the thumb.
     */
    private BitmapDrawable thumbDrawable;
    /**
     * Vertical hit area for starting a thumb drag, recomputed by setThumbOffset; ACTION_DOWN tests
     * only its top and bottom.
     */
    private Rect thumbBounds;
    private float trackMargin;
    private int trackColor;
    private int textColor;
    private int thumbColor;
    /**
     * Set from a dimension in the constructor; it also gives the width of the scroller strip
     * (onSizeChanged) and the extra padding added around thumbBounds.
     */
    private int thumbHeight;
    /**
     * Pixel range of scrollOffset (the track height minus paddings and one marker);
     * applyDragPosition divides by it and throws when it is not positive.
     */
    private int contentHeight;
    private int viewHeight;
    /**
     * Vertical distance between two section markers, and the pixels that one section spans when
     * the thumb position is mapped.
     */
    private int rowHeight;
    private int trackOffsetX;
    private int markerSize;
    private int paddingTop;
    private int paddingBottom;
    private boolean customScrollBar;
    /**
     * Thumb position in pixels below the top of the track; drags clamp it to [minScroll,
     * maxScroll].
     */
    private float scrollOffset;
    private int minScroll;
    private int maxScroll;
    private int visibleRows;
    private boolean moved;
    /**
     * Set on each intercepted event and read by onTouchEvent to choose between the scroller and
     * normal list scrolling.
     */
    private boolean touchInList;
    /**
     * onTouchEvent overwrites it with the current event point before each handleTouch call, and
     * handleTouch clears it after use.
     */
    private Point touchDownPoint;
    /**
     * Previous event point; a thumb drag moves by the difference between it and touchDownPoint.
     */
    private Point lastPoint;
    private boolean draggingThumb;
    /**
     * True between ACTION_DOWN and release; while set, the callout is drawn with its last argument
     * false.
     */
    private boolean thumbPressed;
    private float halfMarkerSize;
    private boolean fadeEnabled;

    private int headerOffset;

    /**
     * First visible position last handled by onScrollChanged, -1 until then; updateScrollPosition
     * lowers it in place by the header rows before it.
     */
    private int firstVisible;
    private int visibleCount;

    private DynamicListViewAdapter sectionAdapter;

    private float dotRadius;
    private float halfDotSize;

    /**
     * Scroller opacity from 0 to 1; dispatchDraw scales it to 0..255 for the callout.
     */
    private float fadeAlpha = 1.0f;

    /**
     * Each animator field is non-null only while its animation runs, and the end and cancel
     * listeners clear it.
     */
    private ValueAnimator fadeInAnimator;
    private ValueAnimator fadeOutAnimator;

    /**
     * Static writers that the anonymous animator listeners below use to set fields on the given
     * view.
     */
    static void setFadeInAnimator(DynamicLinkedListView DynamicLinkedListView, ValueAnimator fadeAnim) {
        DynamicLinkedListView.fadeInAnimator = fadeAnim;
    }

    static void setFadeOutAnimator(DynamicLinkedListView DynamicLinkedListView, ValueAnimator fadeAnim) {
        DynamicLinkedListView.fadeOutAnimator = fadeAnim;
    }

    static void setFadeAlpha(DynamicLinkedListView DynamicLinkedListView, float alpha) {
        DynamicLinkedListView.fadeAlpha = alpha;
    }

    private boolean scrollActive;

    /**
     * Posted after scrolling becomes idle to fade the scroller out; touches and touch scrolling
     * remove it again.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            fadeOut(500L);
        }
    };
    /**
     * Null until the first onSizeChanged; updateLayout returns early until then, and the touch and
     * draw code read it.
     */
    private Rect mListBounds;
    private RectF mTrackBounds;

    /**
     * True while updateItemHeader binds the header view, so that onScrollChanged ignores scroll
     * changes made during binding.
     */
    private boolean updatingHeader;
    private TextCalloutDrawer fastScroller;
    private Bitmap[] bitmaps;

    public boolean getDoMarkers() {
        return true;
    }

    /**
     * One Paint for the track, the markers, the thumb and the callout; each draw step sets its own
     * colour, style and alignment first.
     */
    private final Paint paint = new Paint();

    public DynamicLinkedListView(Context context) {
        this(context, null, 0);
    }

    public DynamicLinkedListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only a DynamicListViewAdapter turns on the scroller; with any other adapter sectionAdapter
     * stays null, so dispatchDraw skips the header and track, and updateScrollPosition does
     * nothing.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.sectionAdapter = null;
        if (adapter instanceof DynamicListViewAdapter) {
            this.sectionAdapter = (DynamicListViewAdapter) adapter;
            updateLayout();
        } else if (AppConfig.IS_BETA) {
        }
    }

	/**
	 * The literal defaults below are mostly replaced by the resource values read afterwards;
	 * thumbBounds starts as a 1024-wide band at the top until setThumbOffset first places it.
	 */
	public DynamicLinkedListView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFakeBoldText(false);
        paint.setFilterBitmap(true);

        scrollOffset = 0;
        headerOffset = 25;
        thumbBounds = new Rect();
        mListBounds = null;
        mTrackBounds = null;
        contentHeight = 0;
        viewHeight = 0;
        thumbHeight = 40;
        rowHeight = 0;
        trackOffsetX = 0;
        paddingTop = 0;
        paddingBottom = 0;
        markerSize = 0;
        minScroll = 0;
        maxScroll = 0;
        halfMarkerSize = 0.0f;
        halfDotSize = 0.0f;
        trackMargin = 20.0f;
        dotRadius = trackMargin / 2.0f;
        fadeEnabled = true;

        sectionAdapter = null;
        scrollActive = false;
        draggingThumb = false;
        moved = false;
        touchInList = false;
        touchDownPoint = null;
        lastPoint = null;
        thumbDrawable = null;
        customScrollBar = true;
        fastScroller = null;
        bitmaps = null;
        thumbPressed = false;
        updatingHeader = false;
        firstVisible = -1;
        visibleCount = 0;
        fadeAlpha = 1.0f;
        fadeInAnimator = null;
        fadeOutAnimator = null;

        // Sizes and colours come from resources, so the track geometry follows the device density;
        // halfMarkerSize and halfDotSize offset the first marker from the track top.
        Resources r = getResources();
        thumbHeight = r.getDimensionPixelSize( R.dimen.x_active_card_title_logo_size );
        headerOffset = r.getDimensionPixelSize( R.dimen.header_offset );
        trackOffsetX = 0;
        paddingTop = 0;
        trackMargin = r.getDimensionPixelSize( R.dimen.track_margin );
        markerSize = r.getDimensionPixelSize( R.dimen.marker_size );
        halfMarkerSize = markerSize / 2.0f;
        dotRadius = r.getDimensionPixelSize( R.dimen.dot_radius );
        halfDotSize = dotRadius / 2.0f;
        trackColor = Util.ViewHelper.getColorCompat( r, R.color.scroll_track );
        textColor = Util.ViewHelper.getColorCompat( r, R.color.card_title );
        thumbColor = Util.ViewHelper.getColorCompat( r, R.color.scroll_thumb );
        thumbDrawable = (BitmapDrawable) Util.ViewHelper.getDrawableCompat(r, R.drawable.fastscroll__bubble_background);
        thumbBounds.set( 0, 0, 1024, thumbHeight );

        // Built-in scrollbars are off so that only the custom track is shown.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        setDivider(null);
        setDividerHeight(0);

        int textSize = r.getDimensionPixelSize( R.dimen.vm_callout_text_size );
        int cornerSize = r.getDimensionPixelSize( R.dimen.vm_callout_arrow_corner );
        CornerPathEffect pathEffect = new CornerPathEffect( cornerSize );
        // The callout shares this view's paint, so the text alignment changes in dispatchDraw also
        // apply to it.
        fastScroller = new TextCalloutDrawer( getContext(), textSize, paint, pathEffect );
    }

    /**
     * Returns until onSizeChanged has created mListBounds, which also means mTrackBounds exists.
     * Example: list bounds 0..1000 with no padding and markerSize 20 give contentHeight and
     * maxScroll 980; track height 1000, dotRadius 10 and 7 sections give rowHeight floor(970 / 7)
     * = 138.
     */
    private void updateLayout() {
        if (mListBounds == null) {
            return;
        }
        contentHeight = mListBounds.bottom - mListBounds.top - paddingTop
                - paddingBottom - markerSize;
        minScroll = 0;
        maxScroll = contentHeight;
        if (isInEditMode()) {
            visibleRows = 3;
        } else if (sectionAdapter != null) {
            if (!(sectionAdapter instanceof DynamicListViewAdapter)) {
                throw new IllegalStateException("mAdapter is null or of incompatible type!");
            }
            // One marker row for each section of the adapter; in the layout editor a fixed 3 rows
            // are used instead.
            visibleRows = sectionAdapter.getSectionCount();
            sectionAdapter.getHoursRange();
        }
        final int rows = visibleRows;
        rowHeight = (int) (Math.floor((mTrackBounds.height() - markerSize - dotRadius) / rows));
    }

    /**
     * Moves the thumb to match the list's first visible row. A header position counts against
     * firstVisible only if it comes before it; for example, headers at 0 and 5 with firstVisible 7
     * give 6 after the first header and 5 after the second, and the loop stops at the first header
     * at or past the current value.
     */
    private void updateScrollPosition() {
        if (sectionAdapter != null && firstVisible >= 0) {
            // Skip the header rows that precede the first visible position
            for (int i = 0; i < sectionAdapter.getSectionCount(); i++) {
                int headerIndex = sectionAdapter.getHeaderIndices()[i];
                if (headerIndex == -1) {
                    continue;
                }
                if (firstVisible <= headerIndex) {
                    break;
                }
                firstVisible--;
            }

            final DynamicListViewAdapter.DynamicListViewOffset offset = sectionAdapter
                    .getRelativeOffset(firstVisible);
            if (offset != null) {
                if (debugLog)
                {
                    Log.d(getClass().getSimpleName(), "[determineScrollPositionForItem] offset="
                            + offset.sectionIndex + "," + offset.offset);
                }

                // The adapter's getHeaderOffset is a count of sections, not the pixel field
                // headerOffset. Example: adapter offset 1, section 2, fraction 0.5 and rowHeight
                // 100 give y = 300 + 50 = 350.
                final int sIndex = sectionAdapter.getHeaderOffset()
                        + offset.sectionIndex;
                final float y = sIndex * rowHeight + rowHeight * offset.offset;
                setThumbOffset(y);
                final int tIndex = offset.sectionIndex;
                // The fraction within the section picks the item that the callout shows: 10 items
                // at 0.5 give item 5; it is bound without animation.
                int itemOffset = (int) Math.floor(sectionAdapter
                        .getSectionItemCount(tIndex) * offset.offset);
                VMContentItem item = (VMContentItem) sectionAdapter
                        .getSectionItem(offset.sectionIndex, itemOffset);
                if (item != null) {
                    // Start time is in seconds and is turned into milliseconds; zero or negative
                    // gives 0.
                    long timeInMillis = 0;
                    if (item.getSelectedBroadcastStart() > 0) {
                        timeInMillis = item.getSelectedBroadcastStart() * 1000L;
                        Util.formatTime(timeInMillis);
                    }
                    sectionAdapter.bindItemDetails(fastScroller, offset,
                            timeInMillis, item, false);
                }
            }
        }
    }

    /**
     * Inverse of updateScrollPosition: it turns scrollOffset into a section and an item, binds the
     * callout, and scrolls the list when updateAdapter is set. Example: scrollOffset 490 of 980 is
     * 0.5, and with 8 sections that is 4.0; with adapter offset 1, sIndex is 3 and relativeOffset
     * 0, so pos is the first position of section 3. It throws when contentHeight is not positive
     * or no section adapter is set.
     */
    private void applyDragPosition(boolean updateAdapter, boolean animate) {
        if (contentHeight > 0) {
            if (sectionAdapter instanceof DynamicListViewAdapter) {
                final DynamicListViewAdapter adapter = sectionAdapter;
                final float offset = scrollOffset
                        / (float) contentHeight;
                final float offsetIndex = offset * adapter.getSectionCount();
                final int sCount = (int) Math.floor(offsetIndex);
                final int sIndex = sCount - adapter.getHeaderOffset();
                final float relativeOffset = offsetIndex - sCount;
                final int itemOffset = (int) Math.floor(adapter.getSectionItemCount(sIndex) * relativeOffset);
                final int index = adapter.getPositionForSection(sIndex);

                final int pos = index + itemOffset;
                final DynamicListViewAdapter.DynamicListViewOffset relOffset = new DynamicListViewAdapter.DynamicListViewOffset(
                        sIndex, relativeOffset);
                adapter.getSectionItemCount(sIndex);
                VMContentItem item = (VMContentItem) adapter.getSectionItem(sIndex, itemOffset);
                if (item != null) {
                    long timeInMillis = 0;
                    if (item.getSelectedBroadcastStart() > 0) {
                        timeInMillis = item.getSelectedBroadcastStart() * 1000L;
                        Util.formatTime(timeInMillis);
                    }
                    adapter.bindItemDetails(fastScroller, relOffset,
                            timeInMillis, item, animate);
                }

                // Only release calls this with updateAdapter true; during a drag only the callout
                // follows the thumb.
                if (updateAdapter) {
                    setSelection(pos);
                }
                return;
            }
        }
        throw new IllegalStateException("Incompatible mAdapter!");
    }

    /**
     * Runs the scroller gesture for touches inside the strip; each event first cancels a pending
     * hide and fades in. It returns true only for ACTION_DOWN, and ACTION_MOVE returns false
     * early, which skips the tail below.
     */
    private boolean handleTouch(MotionEvent ev) {
        if (fadeEnabled) {
            removeCallbacks(hideTask);
            fadeIn(250L);
        }

        final float y = ev.getY();
        final int action = ev.getAction();
        boolean mHandled = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                moved = false;
                final Rect bounds = thumbBounds;
                // A drag starts only when the press lands within the thumb's vertical band; other
                // presses jump on the first move or tap on release.
                draggingThumb = (y >= bounds.top && y <= bounds.bottom);
                lastPoint = touchDownPoint;
                touchDownPoint = null;
                thumbPressed = true;
                fadeIn(275L);
                mHandled = true;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                moved = true;
                if (draggingThumb) {
                    if (lastPoint == null) {
                        lastPoint = touchDownPoint;
                    }
                    // st is the previous y minus the current y, so the thumb follows the finger:
                    // moving from y 300 to 320 gives st -20 and adds 20 to scrollOffset.
                    final int st = lastPoint.y - touchDownPoint.y;
                    float nextScroll = scrollOffset - st;
                    if (nextScroll < minScroll) {
                        nextScroll = minScroll;
                    } else if (nextScroll > maxScroll) {
                        nextScroll = maxScroll;
                    }
                    scrollOffset = nextScroll;
                    applyDragPosition( false, true );
                    setThumbOffset(scrollOffset);
                    lastPoint = touchDownPoint;
                    touchDownPoint = null;
                    scrollActive = true;
                    postInvalidate();
                }
                else {
                    // A move that began off the thumb puts scrollOffset at the finger's y and
                    // switches to drag mode; the thumb rectangle is placed on the next move.
                    draggingThumb = true;
                    scrollOffset = touchDownPoint.y;
                    lastPoint = touchDownPoint;
                    scrollActive = true;
                    postInvalidate();
                }
                return mHandled;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE: {
                // Release commits a drag with setSelection; a tap without movement first moves the
                // thumb to the tapped y, capped at maxScroll. It then fades out and clears all
                // drag state.
                if (scrollActive) {
                    if (draggingThumb) {
                        applyDragPosition( true, false );
                    }
                    else {
                        if (!moved) {
                            setThumbOffset(Math.min(ev.getY(), maxScroll));
                            applyDragPosition( true, true );
                        }
                    }
                    fadeOut(500L);
                }

                scrollActive = false;
                draggingThumb = false;
                lastPoint = null;
                touchDownPoint = null;
                thumbPressed = false;

                mHandled = false;
                break;
            }
        }

        // This runs after every event that does not return early, including release, so
        // scrollActive is left true after this point.
        scrollActive = true;
        postInvalidate();
        return mHandled;
    }

    /**
     * Builds the drag hit area around the thumb. Example: track top 0, offset 100, markerSize 20
     * and thumbHeight 80 give top 100 - 40 = 60 and bottom 140 + 40 = 180. It is moved up as a
     * whole when it would end below viewHeight, and needs the bounds from onSizeChanged.
     */
    private void setThumbOffset(float offset) {
        scrollOffset = offset;
        Rect bounds = thumbBounds;
        bounds.top = (int) (mTrackBounds.top + offset);
        bounds.bottom = bounds.top + markerSize + markerSize;
        bounds.left = mListBounds.left;
        bounds.right = mListBounds.right;

        int scaledDrawableHeight = thumbHeight / 2;
        bounds.top = bounds.top - scaledDrawableHeight;
        bounds.bottom = bounds.bottom + scaledDrawableHeight;

        if (bounds.bottom > viewHeight) {
            int delta = bounds.bottom - viewHeight;
            bounds.top -= delta;
            bounds.bottom -= delta;
        }
        postInvalidate();
    }

    private void setPaintColor(int color) {
        paint.setColor(color);
    }

    /**
     * Children are drawn first, so the pinned header and scroller are drawn on top of the rows.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (sectionAdapter != null)
        {
            // The canvas is saved and restored only when the header is moved, and headerSection
            // and headerTranslateY come from updateItemHeader.
            boolean offsetCanvas = false;
            if (headerTranslateY != 0) {
                offsetCanvas = true;
                canvas.save();
                canvas.translate(0, headerTranslateY);
            }

            View currView = sectionAdapter.getHeaderView(headerSection);
            if (currView != null) {
                currView.draw(canvas);
            }

            if (offsetCanvas) {
                offsetCanvas = false;
                canvas.restore();
            }
        }

        // //
        // Draw scroller
        // //
        if (customScrollBar && mListBounds != null && sectionAdapter != null) {
            setPaintColor(trackColor);
            paint.setStyle( Paint.Style.FILL_AND_STROKE );
            thumbDrawable.setBounds((int) mTrackBounds.left, (int) mTrackBounds.top, (int) mTrackBounds.right, (int) mTrackBounds.bottom);
            thumbDrawable.draw(canvas);
            // Markers, thumb and callout are centred on the middle of the track.
            float markerX = mTrackBounds.left
                    + (mTrackBounds.right - mTrackBounds.left) / 2.0f;
            setPaintColor(textColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTextAlign(Paint.Align.CENTER);
            int textHeight = getResources().getDimensionPixelSize( R.dimen.vm_markers_text_size );
            paint.setTextSize(textHeight);
            // One marker per rowHeight from the first marker line down to the track bottom: the
            // section id text, or a dot when the adapter returns null; the first label is moved
            // down half a text height.
            int maxY = (int) mTrackBounds.bottom;
            int trackY = (int) Math.floor(mTrackBounds.top + halfMarkerSize + halfDotSize);
            int index = 0;
            while (trackY < maxY) {
                String marker = sectionAdapter.getSectionId(index);

                if (marker == null) {
                    canvas.drawCircle(markerX, trackY, dotRadius, paint);
                }
                else {
                    int offset = (index == 0 ? (textHeight / 2) : 0);
                    canvas.drawText(marker, markerX, trackY + offset, paint);
                }
                trackY += rowHeight;
                index++;
            }
            // Alignment is reset because the callout uses the same paint.
            paint.setTextAlign(Paint.Align.LEFT);
            setPaintColor(thumbColor);

            // The thumb uses the same base line as the first marker, plus scrollOffset, with
            // radius markerSize.
            canvas.drawCircle( markerX, (int) mTrackBounds.top + halfDotSize + halfMarkerSize + scrollOffset, markerSize, paint );


            if (fastScroller != null) {
                // Rounds up, so fadeAlpha 0.5 gives 128.
                final int a = (int) Math.ceil(fadeAlpha * 255);

                fastScroller.setAlpha(a);
                fastScroller.draw(canvas, mListBounds.left - 10, paddingTop + scrollOffset + halfDotSize + markerSize, !thumbPressed, getHeight());
            }
        }
    }

    public int getVisibleItemCount() {
        return visibleCount;
    }

    /**
     * The colour's own alpha is scaled by fadeAlpha and rounded down: alpha 200 at 0.5 gives 100.
     */
    public void setPaintColorWithAlpha(int color) {
        paint.setColor( color );
        final int alpha = (int) Math.floor( fadeAlpha * Color.alpha( color ) );
        paint.setAlpha(alpha);
    }

    /**
     * Does nothing when fading is off, a fade-in is already running, or the scroller is fully
     * shown. A running fade-out is cancelled first; its cancel listener sets alpha to 0, so this
     * animation always goes from 0 to 1.
     */
    public void fadeIn(final long duration) {
        if (!fadeEnabled) {
            return;
        }

        if (fadeInAnimator != null) {
            return;
        }

        if (fadeAlpha == 1.0f) {
            return;
        }

        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            setFadeOutAnimator(this, null);
        }

        fadeInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setFadeAlpha(DynamicLinkedListView.this, (Float) animation
                        .getAnimatedValue());
                postInvalidate();
            }
        });
        fadeInAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            // Both end and cancel set full opacity and clear the field, so a later fadeIn can
            // start again.
            @Override
            public void onAnimationEnd(Animator animation) {
                setFadeAlpha( DynamicLinkedListView.this, 1.0f );
                setFadeInAnimator(DynamicLinkedListView.this, null);
                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setFadeAlpha( DynamicLinkedListView.this, 1.0f );
                setFadeInAnimator(DynamicLinkedListView.this, null);
                postInvalidate();
            }
        });

        fadeInAnimator.setDuration(duration);
        fadeInAnimator.start();
    }

    /**
     * The fade-in is cancelled before the alpha check; its cancel listener sets alpha to 1, so the
     * fade-out then runs from 1 to 0, and it returns only if nothing was showing.
     */
    public void fadeOut(final long duration) {
        if (!fadeEnabled) {
            return;
        }

        if (fadeOutAnimator != null) {
            return;
        }

        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
            setFadeInAnimator(this, null);
        }

        if (fadeAlpha == 0.0f) {
            return;
        }

        fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setFadeAlpha(DynamicLinkedListView.this, (Float) animation
                        .getAnimatedValue());
                postInvalidate();
            }
        });
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setFadeAlpha(DynamicLinkedListView.this, 0);
                setFadeOutAnimator(DynamicLinkedListView.this, null);
                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setFadeAlpha( DynamicLinkedListView.this, 0 );
                setFadeOutAnimator(DynamicLinkedListView.this, null);
                postInvalidate();
            }
        });

        fadeOutAnimator.setDuration(duration);
        fadeOutAnimator.start();
    }

    /**
     * updateLayout returns here until the view has been sized.
     */
    @Override
    public void onAttachedToWindow() {
        updateLayout();
        super.onAttachedToWindow();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Every touch inside the scroller strip is taken from the child rows so that onTouchEvent
     * handles it; this needs mListBounds from onSizeChanged.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        touchInList = mListBounds.contains((int) ev.getX(), (int) ev.getY());
        if (touchInList) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Skipped while a header is being bound and when the first visible position has not changed.
     * visibleCount is last minus first, so rows 3 to 7 give 4.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (updatingHeader) {
            return;
        }
        final int fItemPosition = getFirstVisiblePosition();
        if (fItemPosition == firstVisible) {
            return;
        }
        firstVisible = fItemPosition;
        visibleCount = getLastVisiblePosition() - firstVisible;
        updateScrollPosition();
    }

    /**
     * Finger scrolling shows the scroller and idle hides it 250 ms later through hideTask; fling
     * state is ignored.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            if (fadeEnabled) {
                removeCallbacks(hideTask);
                fadeIn(500L);
            }
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (fadeEnabled) {
                final long hideDelay = 250L;
                postDelayed(hideTask, hideDelay);
            }
        }
    }

    /**
     * The strip is the rightmost thumbHeight pixels, between the paddings; the track is
     * trackMargin wide at the strip's right edge, moved left by trackOffsetX. Example: w 1080,
     * thumbHeight 80 and trackMargin 20 give strip 1000..1080 and track 1060..1080.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (debugLog)
        {
            Log.d( getClass().getSimpleName(), "[onSizeChanged] dimensions=" + w + "x" + h );
        }
        super.onSizeChanged(w, h, oldw, oldh);

        viewHeight = h;
        if (mListBounds == null) {
            mListBounds = new Rect();
        }
        final int bX = w - thumbHeight;
        final int bT = paddingTop;
        final int bR = w;
        final int bB = h - paddingBottom;
        mListBounds.set(bX, bT, bR, bB);

        if (mTrackBounds == null) {
            mTrackBounds = new RectF();
        }
        final float tX = mListBounds.right - trackMargin - trackOffsetX;
        final int tT = mListBounds.top;
        final int tR = mListBounds.right - trackOffsetX;
        final int tB = mListBounds.bottom;
        mTrackBounds.set(tX, tT, tR, tB);

        updateLayout();
    }

    /**
     * With the custom bar off, the ListView handles every touch. Otherwise the touchInList value
     * from the last intercept decides; touches outside the strip reset drag state and scroll the
     * list normally.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!customScrollBar) {
            return super.onTouchEvent(ev);
        }

        if (touchInList) {
            touchDownPoint = new Point((int) ev.getX(), (int) ev.getY());
            return handleTouch(ev);
        } else {
            moved = false;
            scrollActive = false;
            lastPoint = null;
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Switches between the custom track and the built-in vertical scrollbar; when off,
     * dispatchDraw skips the track and the touch code hands every touch to the list.
     */
    public void setCustomScrollBarEnabled(boolean enabled) {
        if (debugLog)
        {
            Log.d(getClass().getSimpleName(), "[setCustomScrollBarEnabled(" + enabled);
        }
        this.customScrollBar = enabled;
        if (enabled) {
            setVerticalScrollBarEnabled(false);
        } else {
            setVerticalScrollBarEnabled(true);
        }
    }

    private float headerTranslateY;
    private int headerSection;

    /**
     * Sets the section and vertical shift of the pinned header that dispatchDraw draws, then binds
     * headerView. If the first child is null, the header fields keep their old values.
     */
    public void updateItemHeader(final int fItemPosition,
                                 final ListView mListView,
                                 final DynamicListViewAdapter mAdapter,
                                 final BroadcastCardView headerView,
                                 final int DIVIDER_OFFSET,
                                 final int offset) {
        if (mListView == null) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        final DynamicListViewAdapter.DynamicListViewOffset offs = mAdapter
                .getRelativeOffset(fItemPosition);
        if (offs == null) {
            return;
        }
        if (debugLog)
        {
            Log.d( getClass().getSimpleName(), "[updateItemHeader] offset=" + offs.toString() );
            Log.d( getClass().getSimpleName(), "[updateItemHeader] firstVisible=" + fItemPosition + ", sectionIndex=" + offs.getSectionIndex() );
        }
        View mItemView = mListView.getChildAt( 0 );
        View aItemView = mListView.getChildAt( 1 );
        if (mItemView != null) {
            int top = offset;
            int mTop = mItemView.getTop();

            // When the second child is a card or header view, the pinned header is pushed up by
            // it. Example: offset 0, child height 300, headerOffset 25, DIVIDER_OFFSET 0 and child
            // top -290 meet -290 <= -275, so mPosition is -15 and the header is drawn 15 px
            // higher.
            if (aItemView instanceof BroadcastCardView || aItemView instanceof VMListHeaderTextView || aItemView instanceof VMListHeaderView) {
                int mBottom = mItemView.getHeight();
                int mPosition = offset;
                if (mTop <= offset - (mBottom - headerOffset) + DIVIDER_OFFSET) {
                    mPosition = mBottom + mTop - headerOffset + DIVIDER_OFFSET;
                }
                if (mPosition <= top) {
                    top = mPosition;
                }
            }

            headerTranslateY = top;
            headerSection = offs.getSectionIndex();
        }

        final String viewTitle = mAdapter.getSectionTitle(offs.getSectionIndex());
        // updatingHeader is set around binding so scroll callbacks from it are ignored; if the
        // adapter does not bind the view, the section title is used as its primary text.
        updatingHeader = true;
        if (headerView != null) {
            if (!mAdapter.bindHeaderView(headerView, fItemPosition, offs)) {
                headerView.setPrimaryText(viewTitle);
            }
        }
        updatingHeader = false;
    }
}
