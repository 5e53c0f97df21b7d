/*
 * Steps through the child views of slideContainer on a timer. Attaching to a window clears paused
 * and posts a shared Runnable on a Handler every intervalMillis. Each run calls advanceCarousel
 * while autoAdvance is set and reposts itself until paused, so after detaching the chain stops at
 * its next run.
 */
package nl.melveza.android.ellano.vertigo.editorial;

import ellano.ui.helpers.TvGuideViewUtil;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * This section view will show a scrolling carousel of editorial items.
 */
public class EditorialSectionCarouselView extends EditorialSectionView {

	protected RelativeLayout slideContainer;
	
	private Runnable autoAdvanceTask;
	private Handler handler;
	private int currentIndex = 0;

	protected boolean paused = true;
	/**
	 * Off by default; while false the timer keeps running but the slides stay put.
	 */
	protected boolean autoAdvance = false;
	protected long intervalMillis = 5000L;


	public EditorialSectionCarouselView(Context context) {
		this(context, null);
	}

	public EditorialSectionCarouselView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	// ------------------------------------------------------------------------
	
	public EditorialSectionCarouselView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// ------------------------------------------------------------------------
	
	protected void advanceCarousel() {

		if (slideContainer == null)
			return;

		int count = slideContainer.getChildCount();

		// With one or no slides, auto-advance is switched off for good.
		if (count <= 1) {
			autoAdvance = false;
			return;
		}

		final int maxIndex = count-1;

		// An index out of range restarts at the last child.
		if (currentIndex < 0 || currentIndex > maxIndex)
			currentIndex = maxIndex;


		// Slides are revealed from the last child downwards. Example with 3 children and index 0:
		// child 2 fades in and the index becomes -1; the next call resets the index to 2, shows
		// child 1, hides child 2 and leaves 1; then child 0 is shown, child 1 is hidden and the
		// index is 0 again.
		if (currentIndex == 0) {
			View ev = slideContainer.getChildAt(maxIndex);
			if (ev != null) {
				ev.setVisibility(View.VISIBLE);
				TvGuideViewUtil.showWithFadeIn(context, ev);
			}
		} else {
			if (currentIndex >= 1) {
				View ev = slideContainer.getChildAt(currentIndex - 1);
				if (ev != null)
					ev.setVisibility(View.VISIBLE);
			}
			View ev = slideContainer.getChildAt(currentIndex);
			if (ev != null) {
				ev.setVisibility(View.GONE);
				TvGuideViewUtil.fadeOut(context, ev);
			}
		}

		currentIndex--;
	}

	// ------------------------------------------------------------------------

	public void startAutoAdvance() {
		// The handler and the task are created lazily once and reused on later calls.
		if (handler == null) {
			handler = new Handler();
		}
		
		if (autoAdvanceTask == null) {
			autoAdvanceTask = new Runnable() {

				@Override
				public void run() {
					if (autoAdvance)
						advanceCarousel();

					if (!paused)
						handler.postDelayed(this, intervalMillis);
				}
				
			};
		}
		
		// Each call drops any pending run of the shared task and posts it again.
		handler.removeCallbacks(autoAdvanceTask);
		handler.postDelayed(autoAdvanceTask, intervalMillis);
	}

	// ------------------------------------------------------------------------
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		paused = false;
		startAutoAdvance();
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		paused = true;
	}
}
