/*
 * Shows a transparent overlay with a rewind button pinned to the left edge and a forward button
 * pinned to the right, and passes their clicks to one listener as back and next events. The
 * constructor reads the button-size flag from XML attributes before it builds the buttons.
 * setLargeButtons rebuilds the buttons when that flag changes. fadeOut and fadeIn switch
 * visibility with the platform fade animations, and the overlay becomes INVISIBLE only when a
 * fade-out finishes, so fadeIn can still cancel a fade-out that is running.
 */
package nl.melveza.android.gui.slider;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.config.AppConfig;

import nl.mirofen.ellano.R;

public class VMTimeSliderButtonOverlay extends RelativeLayout implements
		View.OnClickListener {

	protected Button rewindButton = null;
	protected Button forwardButton = null;

	private TimeSliderOverlayListener listener = null;
	/**
	 * Chooses between the large and the normal button width dimension; it is read from the styled
	 * attributes at construction and changed afterwards only through setLargeButtons.
	 */
	private boolean largeButtons = false;
	/**
	 * Set on the first setupView call and never replaced, so later rebuilds and both fade
	 * animations load resources from the same context.
	 */
	private Context context = null;

	public VMTimeSliderButtonOverlay(Context context) {
		this(context, null);
	}

	public VMTimeSliderButtonOverlay(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMTimeSliderButtonOverlay(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.VMTimeSliderButtonOverlay, 0, 0);
		if (typedArray != null) {
			// Index 0 is the first attribute of the VMTimeSliderButtonOverlay styleable; it falls
			// back to false, meaning normal-width buttons, when the attribute is not set.
			largeButtons = typedArray.getBoolean(0, false);
			typedArray.recycle();
		}

		// Must run after largeButtons is read, because setupView picks the button width from it.
		setupView(context);
	}

	private void setupView(Context context) {
		if (this.context == null) {
			this.context = context;
		}
		final int topPadding = this.context.getResources()
				.getDimensionPixelSize(R.dimen.padding_30);
		final int sidePadding = this.context.getResources()
				.getDimensionPixelSize(R.dimen.padding_10);
		setPadding(sidePadding, topPadding, sidePadding, 0);

		rewindButton = new Button(context);
		rewindButton.setBackgroundResource(R.drawable.bt_rewind_gallery);
		// onClick switches on the ids set here to tell the two buttons apart.
		rewindButton.setId(R.id.rewind);

		forwardButton = new Button(context);
		forwardButton.setBackgroundResource(R.drawable.bt_fastforward_gallery);
		forwardButton.setId(R.id.forward);

		final int buttonWidth = this.context.getResources()
				.getDimensionPixelSize(
						largeButtons ? R.dimen.slider_large_button_width
								: R.dimen.slider_normal_button_width);
		final int buttonHeight = this.context.getResources()
				.getDimensionPixelSize(R.dimen.slider_button_height);

		// Both buttons share the same width and height and differ only in their alignment rule, so
		// each one gets its own LayoutParams object.
		LayoutParams params = new LayoutParams(buttonWidth, buttonHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(rewindButton, params);

		params = new LayoutParams(buttonWidth, buttonHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(forwardButton, params);

		rewindButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		setBackgroundColor(0x00000000);
	}

	public void fadeOut(long startOffset) {
		// An overlay that is already hidden needs no fade, so no animation is started.
		if (getVisibility() == INVISIBLE) {
			return;
		}
		final Animation fadeOut = AnimationUtils.loadAnimation(context,
				android.R.anim.fade_out);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding only at the end keeps the overlay drawn while the fade runs; fadeIn
				// removes this listener to stop the hide.
				setVisibility(INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}

		});
		// A zero or negative offset leaves the animation to start at once.
		if (startOffset > 0) {
			fadeOut.setStartOffset(startOffset);
		}
		startAnimation(fadeOut);
	}

	/**
	 * Readies the overlay for its grid: it starts hidden and is faded in while the grid is
	 * touched.
	 */
	public void prepare() {
		clearAnimation();
		setVisibility(INVISIBLE);
	}

	public void fadeIn() {
		if (getVisibility() == VISIBLE) {
			final Animation current = getAnimation();
			if (current != null) {
				// A pending fade-out must not hide the overlay while the grid is touched.
				current.setAnimationListener(null);
				clearAnimation();
			}
			return;
		}

		// Becoming visible before the animation starts lets the fade-in draw from its first frame.
		setVisibility(VISIBLE);
		final Animation fadeIn = AnimationUtils.loadAnimation(context,
				android.R.anim.fade_in);
		startAnimation(fadeIn);
	}

	@Override
	public void onClick(View view) {
		// Clicks reach the listener only when one is set, and ids other than the two buttons are
		// ignored.
		if (listener != null) {
			switch (view.getId()) {
			case R.id.rewind:
				listener.onBackClicked(this);
				break;
			case R.id.forward:
				listener.onNextClicked(this);
				break;
			default:
				break;
			}
		} else {
			// clicks are ignored while no listener is set
			boolean isBeta = AppConfig.IS_BETA;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	public void setLargeButtons(boolean large) {
		// Rebuilding only on a real change avoids recreating identical buttons. removeAllViews
		// must come first so that a second pair is not added, and setupView attaches click
		// handling again so the current listener keeps receiving clicks.
		if (large != largeButtons) {
			largeButtons = large;
			removeAllViews();
			setupView(context);
		}
	}

	public void setTimeSliderOverlayListener(TimeSliderOverlayListener listener) {
		this.listener = listener;
	}

	public interface TimeSliderOverlayListener {
		public void onBackClicked(VMTimeSliderButtonOverlay overlay);

		public void onNextClicked(VMTimeSliderButtonOverlay overlay);
	}
}
