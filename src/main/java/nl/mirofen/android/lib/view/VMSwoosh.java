/*
 * Shows a swoosh image in a vertical layout and pulses it with an alpha animation while loading.
 * applySwooshStyle rebuilds the children: style 1 puts a loading text above a small swoosh on a
 * busy background with padding, and any other style shows the footer swoosh alone. setLoading
 * starts and stops the pulse and, in style 1, hides the whole view when loading ends. The view can
 * also remember a previous parent and a copy of its layout params, so setPreviousParent must be
 * called before restoreToPreviousParent can move it back.
 */
package nl.mirofen.android.lib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.mirofen.android.lib.R;
import nl.mirofen.android.lib.Util;

@SuppressLint("NewApi")
public class VMSwoosh extends LinearLayout {

	private boolean loading = false;
	private AlphaAnimation pulseAnimation = null;
	private TextView loadingText = null;
	private ImageView swooshImage = null;
	private Context context = null;
	private boolean initialized = false;
	// Style 1 shows the centered busy indicator with a loading text.
	protected int swooshStyle = -1;
	private int paddingSize = 0;
	private ViewGroup previousParent = null;
	private ViewGroup.LayoutParams previousLayoutParams = null;

	public VMSwoosh(Context context) {
		this(context, null);
	}

	public VMSwoosh(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMSwoosh(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, 0);
	}

	private void applySwooshStyle(int newStyle) {

		// Rebuilds only when the style changes or on the first call. Both children share one
		// LayoutParams object, so the text and the image are centered horizontally in the same
		// way.
		if (swooshStyle != newStyle || !initialized) {

			swooshStyle = newStyle;

			LayoutParams params = new LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;

			removeAllViews();

			if (swooshStyle == 1) {
				// loading busy image
				paddingSize = context.getResources().getDimensionPixelSize(
						R.dimen.busy_loading_padding);

				setBackgroundResource(R.drawable.busy_loading_background);

				if (loadingText == null) {
					loadingText = new TextView(context);
					loadingText.setText(R.string.busy_loading);
					loadingText.setVisibility(View.VISIBLE);
					loadingText.setTextColor(context.getResources().getColor(
							R.color.busy_loading_text));
					loadingText.setVisibility(View.VISIBLE);
				}
				this.addView(loadingText, params);

				int imageMargin = context.getResources().getDimensionPixelSize(
						R.dimen.busy_loading_image_margin);

				loadingText.setPadding(0, 0, 0, imageMargin);

			} else {
				// Dropping the text view here means a later switch back to style 1 creates and
				// styles a fresh one.
				Util.ViewHelper.setBackgroundCompat(this, null);
				loadingText = null;
			}

			if (swooshImage == null) {

				swooshImage = new ImageView(context);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				swooshImage.setVisibility(View.VISIBLE);
				swooshImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}

			if (swooshStyle == 1) {
				swooshImage.setImageResource(R.drawable.swoosh_klein_wit);
			} else {
				swooshImage.setImageResource(R.drawable.footer_swoosh);
			}

			this.addView(swooshImage, params);

			if (paddingSize > 0) {
				setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
			}

			initialized = true;
		}
	}

	private void init(Context context, int style) {

		this.context = context;
		this.setOrientation(LinearLayout.VERTICAL);
		applySwooshStyle(style);
		// The constructors pass style 0, so the view starts with the footer swoosh and stays
		// visible. Only style 1 starts invisible until setLoading(true) is called.
		if (style == 1) {
			this.setVisibility(View.INVISIBLE);
		}
	}

	public void restoreToPreviousParent() {
		if (previousParent != null) {
			// The view must currently have a parent, because removeView is called on the result of
			// getParent() without a null check.
			ViewGroup parent = (ViewGroup) getParent();
			parent.removeView(VMSwoosh.this);
			if (previousLayoutParams != null) {
				previousParent.addView(VMSwoosh.this, previousLayoutParams);
			} else {
				previousParent.addView(VMSwoosh.this);
			}
		}
	}

	public boolean getHasPreviousParent() {
		return previousParent != null;
	}

	public ViewGroup.LayoutParams getPreviousLayoutParams() {
		return previousLayoutParams;
	}

	public ViewGroup getPreviousParent() {
		return previousParent;
	}

	public void setLoading(boolean loading) {

		if (loading != this.loading) {
			this.loading = loading;
		}

		if (this.loading) {

			// Every call with true shows the view and restarts the pulse. The animation is built
			// once (alpha 0.2 to 1.0 over 600 ms, reversing forever) and is reset on later calls.
			this.setVisibility(View.VISIBLE);

			if (swooshImage != null) {

				if (pulseAnimation == null) {
					pulseAnimation = new AlphaAnimation(0.2f, 1.0f);
					pulseAnimation.setDuration(600);
					pulseAnimation.setRepeatCount(Animation.INFINITE);
					pulseAnimation.setRepeatMode(Animation.REVERSE);
				} else {

					pulseAnimation.reset();
				}

				if (loadingText != null) {
					loadingText.setVisibility(View.VISIBLE);
				}
				swooshImage.startAnimation(pulseAnimation);
			}
		} else {

			if (swooshStyle == 1) {

				this.setVisibility(View.GONE);
			} else {

				if (pulseAnimation != null) {

					// setAlpha exists only from Honeycomb on, so the reset to full alpha and the
					// hiding of the loading text run only there, while the animation is cleared on
					// every version.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						this.setAlpha(1.0f);
						if (loadingText != null) {
							loadingText.setVisibility(View.INVISIBLE);
						}
					}
					swooshImage.clearAnimation();
				}
			}
		}
	}

	public void setPaddingSize(int size) {

		paddingSize = size;

		// A size of 0 leaves the current padding unchanged but, in style 1, hides the loading
		// text.
		if (paddingSize > 0) {
			setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
		}

		if (swooshStyle == 1 && loadingText != null) {
			loadingText.setVisibility(paddingSize == 0 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * The parent must be non-null. This copies this view's own layout params; if it has none,
	 * the copy is cleared.
	 */
	public void setPreviousParent(ViewGroup parent) {
		previousParent = parent;
		ViewGroup.LayoutParams params = getLayoutParams();
		// The ViewGroup.LayoutParams copy constructor keeps only width and height, so margins or
		// gravity from a params subclass are not restored later.
		previousLayoutParams = params != null ? new ViewGroup.LayoutParams(params) : null;
	}

	public void setSwooshStyle(int style) {
		applySwooshStyle(style);
	}

	public void setTextVisibility(boolean visible) {
		if (loadingText != null) {
			loadingText.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
