/*
 * Hosts an ad provider's view in a FrameLayout and tracks when that layout is on screen, sending
 * an Appear event when it comes into view and a Disappear event with the seconds it stayed
 * visible. Scroll, global layout, focus, animation, layout and visibility callbacks all route into
 * the same on-screen check from ViewVisibility. The check uses screen metrics captured in
 * onAttachedToWindow, so the tree listeners are registered there and removed on detach.
 * visibleSince and hasDrawn together form the state: a Disappear is only reported after the view
 * has been counted visible and has drawn at least once since.
 */
package com.drasalor.kit.advertisement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.drasalor.kit.analytics.base.Engine;
import com.drasalor.kit.analytics.base.events.AdView;
import com.drasalor.kit.analytics.base.events.ContentView;

import provider.AdProvider;

import app.util.DisplayUtils;
import app.util.ViewVisibility;

public class DKAdView extends FrameLayout {

  private static final String TAG = DKAdView.class.getName();

  private AdProvider adProvider;
  private String contentId;
  /**
   * Wall-clock millis when the view was last counted visible; 0 means not currently counted
   * visible, so both transition checks test it against 0.
   */
  private long visibleSince = 0;
  /**
   * Set by onDraw and cleared on attach, detach and hide, so a hide is only reported once a frame
   * has actually been drawn.
   */
  private boolean hasDrawn = false;
  private int statusBarHeight = 0;
  private int screenWidth = 0;
  private int screenHeight = 0;
  /**
   * Defaults to an empty array so events carry a non-null hierarchy until a setter replaces it.
   */
  private String[] sectionHierarchy = new String[0];

  public DKAdView(Context context) {
    this(context, null);
  }

  public DKAdView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DKAdView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // ViewGroups skip onDraw unless told otherwise; without this, hasDrawn would stay false and no
    // hidden transition would ever be reported.
    this.enableDrawing();
  }

  /**
   * Held in fields so the same instances can be passed to the remove calls in
   * onDetachedFromWindow.
   */
  private ViewTreeObserver.OnScrollChangedListener scrollListener =
      new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
          updateVisibility();
        }
      };

  private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
      new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          updateVisibility();
        }
      };

  private ViewTreeObserver.OnGlobalFocusChangeListener focusListener =
      new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
          updateVisibility();
        }
      };

  private void onBecomeVisible() {
    this.visibleSince = System.currentTimeMillis();
    this.reportAppear();
  }

  private void onBecomeHidden() {
    this.reportDisappear();
    this.visibleSince = 0;
    this.hasDrawn = false;
    // Requests a redraw so onDraw runs again and can set hasDrawn for the next visible period.
    this.invalidate();
  }

  /**
   * Only two transitions happen here: not counted visible and now on screen gives an Appear, while
   * counted visible, now off screen and drawn gives a hide; a visible view that has not drawn yet
   * stays counted visible.
   */
  private void updateVisibility() {
    boolean newVisible = ViewVisibility.isViewOnScreen(this, statusBarHeight, screenWidth, screenHeight);
    //if no previous value saved, just use the new one
    if (this.visibleSince == 0 && newVisible) {
      this.onBecomeVisible();
      return;
    }
    //previous value says visible, so act upon a change in visibility
    if (this.visibleSince > 0 && !newVisible && this.hasDrawn) {
      onBecomeHidden();
    }
  }

  private void enableDrawing() {
    this.setWillNotDraw(false);
  }

  private void sendViewEvent(boolean start) {
    AdView.AdInfo adInfo = new AdView.AdInfo();
    adInfo.clicks = this.getMeasuredHeight(); // height
    adInfo.impressions = this.getMeasuredWidth(); // width
    // Integer division truncates, so 12,999 ms visible reports 12 seconds; Appear events send 0
    // instead.
    long durationSeconds = (System.currentTimeMillis() - this.visibleSince) / 1000;
    AdView event =
        new AdView(
            adInfo,
            this.contentId,
            null,
            null,
            null,
            start ? 0 : durationSeconds,
            start ? ContentView.ViewEventType.Appear : ContentView.ViewEventType.Disappear,
            sectionHierarchy);
    Engine.send(event);
  }

  private void reportAppear() {
    this.sendViewEvent(true);
  }

  private void reportDisappear() {
    this.sendViewEvent(false);
  }

  /**
   * Does nothing when no provider is attached, and clears the reference so a repeated call is a
   * no-op.
   */
  public void destroyAd() {
    if (adProvider == null) {
      return;
    }
    adProvider.destroy();
    adProvider = null;
  }

  /**
   * A null provider returns without changing anything; otherwise the provider's view is added to
   * fill this layout before loadAd is called, and a DKAdException from the provider goes to the
   * caller.
   */
  public <T extends AdProvider> void attachAd(T adProvider) throws DKAdException {
    if (adProvider == null) {
      return;
    }

    this.adProvider = adProvider;

    View adView = adProvider.createView(this.getContext());
    this.addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    adProvider.loadAd();
  }

  public String getContentId() {
    return contentId;
  }

  public String[] getSectionHierarchy() {
    return sectionHierarchy;
  }

  public void pauseAd() {
    if (adProvider == null) {
      return;
    }
    adProvider.onPause();
  }

  public void resumeAd() {
    if (adProvider == null) {
      return;
    }
    adProvider.onResume();
  }

  @Override
  protected void onAnimationEnd() {
    super.onAnimationEnd();
    this.updateVisibility();
  }

  @Override
  protected void onAnimationStart() {
    super.onAnimationStart();
    this.updateVisibility();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    this.hasDrawn = false;
    // The platform id is 0 when the dimension does not exist, which leaves statusBarHeight at 0.
    int statusBarResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (statusBarResId > 0) {
      this.statusBarHeight = getResources().getDimensionPixelSize(statusBarResId);
    }
    Point size = DisplayUtils.getScreenSize(this.getContext());
    this.screenWidth = size.x;
    this.screenHeight = size.y;
    this.getViewTreeObserver().addOnScrollChangedListener(this.scrollListener);
    this.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    this.getViewTreeObserver().addOnGlobalFocusChangeListener(this.focusListener);
    // Listeners only fire on later changes, so a view that is already on screen at attach needs
    // this direct check to send its Appear.
    boolean visible = ViewVisibility.isViewOnScreen(this, statusBarHeight, screenWidth, screenHeight);
    if (this.visibleSince == 0 && visible) {
      this.onBecomeVisible();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    this.getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
    // removeOnGlobalLayoutListener exists from API 16; older versions only have the older
    // removeGlobalOnLayoutListener name.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      this.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
    } else {
      this.getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
    }
    this.getViewTreeObserver().removeOnGlobalFocusChangeListener(this.focusListener);
    // State is reset after the optional Disappear, so a later reattach can report a fresh Appear.
    if (this.visibleSince > 0 && hasDrawn) {
      this.reportDisappear();
    }
    this.visibleSince = 0;
    this.hasDrawn = false;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    this.hasDrawn = true;
  }

  @Override
  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    this.updateVisibility();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    this.updateVisibility();
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    boolean newVisible = ViewVisibility.isViewOnScreen(this, statusBarHeight, screenWidth, screenHeight);
    // For INVISIBLE or GONE, the hide runs only when the view is counted visible, has drawn and
    // the on-screen check still passes; it returns either way so the Appear branch below is never
    // reached.
    if (visibility == View.INVISIBLE || visibility == View.GONE) {
      if (this.visibleSince > 0 && newVisible && hasDrawn) {
        onBecomeHidden();
      }
      return;
    }
    if (visibility == View.VISIBLE && this.visibleSince == 0 && newVisible) {
      this.onBecomeVisible();
    }
  }

  public void setContentId(String contentId) {
    this.contentId = contentId;
  }

  public void setSectionHierarchy(String[] sectionHierarchy) {
    this.sectionHierarchy = sectionHierarchy;
  }
}
