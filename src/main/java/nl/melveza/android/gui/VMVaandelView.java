/*
 * Text view that paints a banner behind its upper-cased text. An inner Drawable fills a path with
 * a notch at each end, sized from the view's own width and height. A VMSizes step, taken from a
 * styled attribute or from setVaandelSize, fixes the notch depth, horizontal padding, text size
 * and layout height, each converted from dp to pixels. Size changes flow from onSizeChanged into
 * applySize and on into the drawable's path. draw also rebuilds the path whenever the view's
 * dimensions differ from the cached bounds.
 */
package nl.melveza.android.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import app.config.AppConfig;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.VMSizes;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.R;

public class VMVaandelView extends VMTextView {

	/**
	 * Sets centered text, the font and a default-colored banner before reading attributes. Index 0
	 * is the banner color, 1 the size name and 2 the text color. Without an attribute array the
	 * text is white.
	 */
	@SuppressLint("NewApi")
	public VMVaandelView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setGravity(Gravity.CENTER);
		
		setTypefacePath("fonts/relaycond_medium.otf");

		arrowDrawable = new ArrowDrawable(Color.parseColor("#00b26f")); // :DEFAULT
		Util.ViewHelper.setBackgroundCompat(this, arrowDrawable);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VMVaandelView);
		if (a != null) {
			int vcolorint = a.getColor(0, Color.parseColor("#00b26f")); // :DEFAULT
			// Only a color that differs from the default is applied, since the drawable already
			// holds the default.
			if (vcolorint != Color.parseColor("#00b26f")) {
				arrowDrawable.setColor(vcolorint);
			}
			
			int textcolorint = a.getColor(2, Color.WHITE); // :DEFAULT
			this.setTextColor(textcolorint);
			
			String vsize = a.getString(1);
			if (vsize != null) {
				// Any value other than the four names selects XXLARGE; for example "huge" gives
				// XXLARGE.
				VMSizes size = VMSizes.SMALL;
				switch (vsize) {
					case "small":
						size = VMSizes.SMALL;
						break;
					case "medium":
						size = VMSizes.MEDIUM;
						break;
					case "large":
						size = VMSizes.LARGE;
						break;
					case "xlarge":
						size = VMSizes.XLARGE;
						break;
					default:
						size = VMSizes.XXLARGE;
						break;
				}
				// Runs before layout, so viewWidth and viewHeight are still 0. The drawable's
				// resize(0, 0) then matches its empty bounds and leaves the path unbuilt, while
				// padding and text size take effect now.
				setVaandelSize(size);
			}
			
			a.recycle();
		}
		else {
			setTextColor(Color.WHITE); // :DEFAULT
		}
	}
	public VMVaandelView (Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public VMVaandelView (Context context) {
		this(context, null, 0);
	}

	
	/*______________________________________________________________________|| i n n e r  c l a s s */

	public class ArrowDrawable extends Drawable {
		private Rect bounds = null;
		private Path path = null;
		private Paint paint = null;
		
		/**
		 * Fills its path with a solid, anti-aliased paint. The path stays empty until the bounds
		 * get a positive height.
		 */
		public ArrowDrawable (int color) {
			bounds = new Rect();
			path = new Path();
			paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setDither(true);
			paint.setAntiAlias(true);
			setColor(color);
		}

		/**
		 * Traces the banner with an inward notch at each end, its tip arrowOffset pixels in at
		 * mid-height. For example, bounds of 100 by 20 with arrowOffset 4 give (0,0), (100,0),
		 * (96,10), (100,20), (0,20), (4,10). Nothing is traced while the height is not positive.
		 */
		private synchronized void updatePath () {
			if (bounds.bottom <= 0) return;
			float halfH = (float) bounds.height() / 2f;
			path.reset();
			path.moveTo(0, 0);
			path.lineTo(bounds.right, 0);
			path.lineTo(bounds.right - arrowOffset, halfH);
			path.lineTo(bounds.right, bounds.bottom);
			path.lineTo(0, bounds.bottom);
			path.lineTo(arrowOffset, halfH);
			path.close();
			if (VMVaandelView.this.isInEditMode()) {
				// Update debug text when viewing in IDE's Layout Viewer.
				VMVaandelView.this.setText(bounds.toString());
			}
		}

		/**
		 * Rebuilds only when the size actually changed, so repeated applySize calls with the same
		 * size leave the path as is.
		 */
		private void resize (int right, int bottom) {
			if (bounds.bottom != bottom || bounds.right != right) {
				bounds.bottom = bottom;
				bounds.right = right;
				updatePath();
			}
		}

		public void setColor (int color) {
			paint.setColor(color);
		}
		
		@Override
		public int getOpacity () {
	        // Translucent because only the path is filled, leaving the notch areas uncovered.
	        return PixelFormat.TRANSLUCENT;
	    }

		@Override
		public void draw (Canvas canvas) {
			// Uses the view's current size rather than the drawable's bounds, so the path follows
			// the view even without applySize. Nothing is drawn at zero height.
			int w = VMVaandelView.this.getWidth(), h = VMVaandelView.this.getHeight();
			if (h <= 0) return;
			if (w != bounds.right || h != bounds.bottom) {
				bounds.right = w;
				bounds.bottom = h;
				updatePath();
			}
			canvas.drawPath(path, paint);
		}

		@Override
		public void setAlpha (int alpha) {
			if (paint != null)
				paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter (ColorFilter cf) {
			if (paint != null)
				paint.setColorFilter(cf);
		}
	}

	
	/*_________________________________________________________________________|| p r i v a t e */
	
	private ArrowDrawable arrowDrawable = null;
	/**
	 * Starts at SMALL, and the constructor replaces it only when a size attribute is present.
	 */
	private VMSizes size = VMSizes.SMALL;
	/**
	 * Pixel values derived from size by applySize. arrowOffset is also read by the drawable when
	 * it traces its path.
	 */
	private int arrowHeight = 0, arrowOffset = 0, horizontalPadding = 0, textSize = 0;
	/**
	 * Last size passed to applySize, reused when setVaandelSize changes the step.
	 */
	private int viewWidth, viewHeight;
	
	/**
	 * Maps the size step to dp values and converts them to pixels. For example, MEDIUM at density
	 * 2 gives a height of 32 px, a notch of 10, padding of 22 and a text size of 24.
	 */
	private void applySize (int w, int h) {
		Resources res = this.getContext().getResources();
		viewWidth = w;
		viewHeight = h;
		
		switch (size) {
			case SMALL:
				arrowHeight = dpToPx(res, 14);
				arrowOffset = dpToPx(res, 4);
				horizontalPadding = dpToPx(res, 9);
				textSize = dpToPx(res, 11);	
				break;
			case MEDIUM:
				arrowHeight = dpToPx(res, 16);
				arrowOffset = dpToPx(res, 5);
				horizontalPadding = dpToPx(res, 11);
				textSize = dpToPx(res, 12);	
				break;
			case LARGE:
				arrowHeight = dpToPx(res, 18);
				arrowOffset = dpToPx(res, 6);
				horizontalPadding = dpToPx(res, 13);
				textSize = dpToPx(res, 14);	
				break;
			case XLARGE:
				arrowHeight = dpToPx(res, 24);
				arrowOffset = dpToPx(res, 8);
				horizontalPadding = dpToPx(res, 18);
				textSize = dpToPx(res, 18);	
				break;
			case XXLARGE:
				arrowHeight = dpToPx(res, 28);
				arrowOffset = dpToPx(res, 10);
				horizontalPadding = dpToPx(res, 21);
				textSize = dpToPx(res, 18);	
				break;
		}
		
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		if (lp != null) {
			// Only the height comes from the step; the width is left as laid out.
			lp.height = arrowHeight;
		}
		
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setPadding(horizontalPadding, 0, horizontalPadding, 0); // left, top, right, bottom
		arrowDrawable.resize(w, h);
	}
	
	public int dpToPx (Resources appResources, int dp) {
        // Rounds to the nearest pixel: 14 dp at density 1.5 is 21 px, and 5 dp is 7.5, which
        // rounds to 8.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, appResources.getDisplayMetrics());
        return Math.round(px);
	}
	
	
	
	/*_________________________________________________________________________|| p u b l i c */
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		// applySize runs only on a real change, which recomputes the pixel sizes and the drawable
		// path.
		if (oldh != h || oldw != w) {
			applySize(w, h);
		}
	}
	
	/**
	 * Upper-cases with the US locale, so the result does not depend on the device locale. null
	 * passes through unchanged.
	 */
	public void setText (String text) {
		if (text == null) super.setText(null);
		else super.setText(text.toUpperCase(AppConfig.LOCALE_US));
	}
	
	public void setVaandelColor (int color) {
		arrowDrawable.setColor(color);
	}
	
	/**
	 * Reapplies against the last known view size, so it works both before and after layout.
	 */
	public void setVaandelSize (VMSizes newSize) {
		size = newSize;
		applySize(viewWidth, viewHeight);
	}
	
	public void setupVaandelWithAccessLevel (VMAccessLevel accessLevel) {
		// Resolves accessLevel.color through getColorCompat with the view's resources. accessLevel
		// must be non-null.
		int color = Util.ViewHelper.getColorCompat(context.getResources(), accessLevel.color);
		setVaandelColor(color);
		setText(accessLevel.text);
	}

}
