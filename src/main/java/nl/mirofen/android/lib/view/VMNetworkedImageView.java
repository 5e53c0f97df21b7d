package nl.mirofen.android.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import image.ImageSource;

import app.ui.TouchOverlay;

import nl.mirofen.android.lib.R;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;

/**
 * Networked image viewer for loading images. Will automatically cancel the
 * request when it is detached, and supports horizontally scrollable and
 * tiled images.
 */
public class VMNetworkedImageView extends ImageView implements
		ImageSource.ImageListener {

	private ImageSource imageLoader;
	private ImageSource.ImageContainer imageContainer;
	private String imageUrl;
	private int imageIndex;
	private boolean attached = false;
	private boolean drawBorder = false;
	private boolean clearOnDetach = false;
	private boolean blueFilter = false;
	private boolean whiteFilter = false;
	private int maxWidth;
	private int maxHeight;
	private int retryCount;
	private boolean retryEnabled;
	private boolean scrollable;
	private int errorImageResId;
	private int defaultImageResId = 0;
	private boolean imageHorizontallyTiled = false;

	private Bitmap defaultImageBitmap = null;
	private Bitmap imageBitmap = null;

	private int tileSize;
	private int parentWidth;
	private int viewHeight;

	private float[] cornerRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	private boolean squareCorners = true;

	final Path clipPath = new Path();
	final RectF viewRect = new RectF(0, 0, 0, 0);
	final Paint borderPaint = new Paint();

	private int bitmapWidth;
	private int bitmapHeight;
	private float aspectRatio = 0;
	private float horizontalOffset = 0;
	private RectF tileRect;
	private long pendingDelay = 0;

	/**
	 * Runs on the main thread through postDelayed and reads the stored size and URL when it fires,
	 * so a later storeRequestParams call changes what an already posted request loads.
	 */
	private final Runnable requestRunnable = new Runnable() {

		@Override
		public void run() {
			imageContainer = imageLoader.load(imageUrl, imageIndex,
					VMNetworkedImageView.this, maxWidth, maxHeight);
		}

	};

	public VMNetworkedImageView(Context context) {
		this(context, null);
	}

	public VMNetworkedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Constructor with explicit styles.
	 */
	public VMNetworkedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// setLayerType exists only from API 11, and software rendering is forced only on API 11
		// through 15.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		tileRect = new RectF(0, 0, 0, 0);
		viewHeight = 0;
		readAttributes(context, attrs);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStrokeWidth(0.33f);
	}

	/**
	 * Color filters are skipped in the layout editor, and blue takes precedence when both filter
	 * attributes are set.
	 */
	private void applyDefaultState() {
		if (defaultImageResId > 0) {
			setImageResource(defaultImageResId);
			setDefaultImageResId(defaultImageResId);
		}
		if (!isInEditMode()) {
			if (blueFilter) {
				setBlueFilterEnabled(true);
			} else if (whiteFilter) {
				setWhiteFilterEnabled(true);
			}
		}
	}

	/**
	 * Retry backoff starts at 3000 ms and is multiplied by 1.5 per retry, rounded up: count 0
	 * gives 0 ms, 1 gives 4500, 2 gives 6750, 3 gives 10125 and 4 gives 15188.
	 */
	private void scheduleRequest(boolean isInLayoutPass, int width, int height,
			int retryCount) {
		if (retryCount > 0) {
			pendingDelay = 3000;
			for (int i = 0; i < retryCount; i++) {
				pendingDelay = (int) Math.ceil(pendingDelay * 1.5f);
			}
		} else {
			pendingDelay = 0;
		}
		storeRequestParams(isInLayoutPass, width, height, retryCount);
		postDelayed(requestRunnable, pendingDelay);
	}

	/**
	 * The parent's size is captured only while viewHeight is still 0, so later parent resizes are
	 * not picked up. Example: height 200 and aspect ratio 1.5 give a tile size of 300.
	 */
	private void updateSizeFromParent() {
		View parent = (View) getParent();
		if (viewHeight == 0 && parent != null) {
			parentWidth = parent.getWidth();
			viewHeight = parent.getHeight();
		}
		tileSize = (int) Math.floor(viewHeight * aspectRatio);
	}

	/**
	 * The corner radius is read in pixels. The border color is applied only together with a
	 * positive border width, and the default state is applied even when there are no attributes.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.VMNetworkedImageView, 0, 0);
			if (a != null) {
				blueFilter = a.getBoolean(
						R.styleable.VMNetworkedImageView_blueColorFilter, false);
				whiteFilter = a
						.getBoolean(
								R.styleable.VMNetworkedImageView_whiteColorFilter,
								false);
				defaultImageResId = a
						.getResourceId(
								R.styleable.VMNetworkedImageView_android_src, 0);
				int borderColor = a.getColor(
						R.styleable.VMNetworkedImageView_borderColor,
						Color.BLACK);
				float borderWidth = a.getFloat(
						R.styleable.VMNetworkedImageView_borderWidth, 0);
				int cornerRadius = a
						.getDimensionPixelSize(
								R.styleable.VMNetworkedImageView_cornerRadius,
								0);
				if (cornerRadius > 0) {
					setCornerRadius(cornerRadius);
				}
				if (borderWidth > 0) {
					setBorderColor(borderColor);
					setBorderWidth(borderWidth);
				}
				a.recycle();
			}
		}
		applyDefaultState();
	}

	private void storeRequestParams(boolean isInLayoutPass, int preferredWidth,
			int preferredHeight, int retryCount) {
		// Remembers whether the request came from a layout pass; onResponse uses this to defer
		// cached results, and retries reuse it.
		retryEnabled = isInLayoutPass;
		maxWidth = preferredWidth;
		maxHeight = preferredHeight;
		this.retryCount = retryCount;
	}

	/**
	 * An empty URL or a missing loader cancels any in-flight request instead of loading.
	 */
	private void loadImage(boolean isInLayoutPass) {
		if (!TextUtils.isEmpty(imageUrl) && imageLoader != null) {
			int width = getWidth();
			int height = getHeight();
			// During layout, an unmeasured 0x0 view waits for a real size unless both dimensions
			// are wrap_content.
			if (isInLayoutPass) {
				boolean wrapWidth = false, wrapHeight = false;
				if (getLayoutParams() != null) {
					wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
					wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				boolean isFullyWrapContent = wrapWidth && wrapHeight;
				if (width == 0 && height == 0 && !isFullyWrapContent) {
					return;
				}
			}
			// While detached nothing is requested; onAttachedToWindow calls this again.
			if (!attached) {
				return;
			}
			showDefaultImage();
			scheduleRequest(isInLayoutPass, width, height, 0);
		} else if (imageContainer != null) {
			imageContainer.cancelRequest();
			imageContainer = null;
		}
	}

	/**
	 * Scrollable views keep their current bitmap. Otherwise the default bitmap takes precedence
	 * over the default resource, and with neither set the image is cleared.
	 */
	private void showDefaultImage() {
		if (!scrollable) {
			if (defaultImageBitmap != null) {
				setImageBitmap(defaultImageBitmap);
			} else if (defaultImageResId != 0) {
				setImageResource(defaultImageResId);
			} else {
				setImageBitmap(null);
			}
		}
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		loadImage(false);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cleared first so any loadImage call made during detach does nothing.
		attached = false;
		if (imageContainer != null) {
			// If the view was bound to an image request, cancel it.
			imageContainer.cancelRequest();
			imageContainer = null;
		}
		if (clearOnDetach) {
			setImageBitmap(null);
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onDraw(Canvas canvas) {

		// Rounded clipping is used only on API 15 and up, and only when at least one radius is
		// non-zero.
		boolean rounded = !squareCorners && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH;

		if ((scrollable || imageHorizontallyTiled) && imageBitmap != null) {
			// The aspect ratio is cached once non-zero; setImageBitmap recomputes it in tiled and
			// scrollable mode.
			if (aspectRatio == 0) {
				bitmapWidth = imageBitmap.getWidth();
				bitmapHeight = imageBitmap.getHeight();
				aspectRatio = (float) bitmapWidth / (float) bitmapHeight;
			}

			int xOffset = 0;
			// A bitmap set before scrolling or tiling was switched on left the tile size at 0, which
			// the offset wrap below cannot step by; take it from the parent now.
			if (tileSize == 0) {
				updateSizeFromParent();
			}
			int pieceSize = tileSize;
			// In tiled mode without scrolling, the tile width is recomputed from the current
			// height on every draw and tiling starts at x 0.
			if (!scrollable) {
				pieceSize = (int) Math.floor(viewHeight * aspectRatio);
			} else {
				// Wrap the offset into [-tileSize, 0] so the first tile
				// covers the left edge.
				xOffset = (int) horizontalOffset;
				// Example with tileSize 300: an offset of -700 becomes -100, and an offset of 250
				// becomes -50.
				if (xOffset < 0) {
					while (xOffset < -tileSize) {
						xOffset += tileSize;
					}
				} else {
					while (xOffset > 0) {
						xOffset -= tileSize;
					}
				}
			}

			float chunkRight = pieceSize;

			tileRect.set(xOffset, 0, chunkRight + xOffset, viewHeight);
			int drawOffset = xOffset;
			// Tiles are repeated until they pass the parent's width, not this view's. Example:
			// parentWidth 1000, pieceSize 300 and xOffset -50 draw at -50, 250, 550 and 850.
			while (drawOffset < parentWidth) {
				// A null source rect scales the whole bitmap into each tile.
				canvas.drawBitmap(imageBitmap, null, tileRect, borderPaint);
				tileRect.left += pieceSize;
				tileRect.right += pieceSize;
				drawOffset += pieceSize;
			}
			// Returns without super.onDraw, so scale type, clipping and border do not apply to
			// tiled drawing.
			return;
		}

		clipPath(canvas, rounded);

		super.onDraw(canvas);

		unclipPath(canvas, rounded);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Only connection failures are retried, with counts 1 through 4. Other errors, or running
		// out of retries, show the error image if one is set and otherwise leave the current
		// image.
		if (error instanceof NoConnectionError && retryCount <= 3) {
			scheduleRequest(retryEnabled, maxWidth, maxHeight, retryCount + 1);
		} else if (errorImageResId != 0) {
			setImageResource(errorImageResId);
		}
	}

	/**
	 * Must be paired with unclipPath using the same flag so canvas save and restore stay balanced.
	 */
	private void clipPath(Canvas canvas, boolean rounded) {
		if (rounded) {
			canvas.save();
			canvas.clipPath(clipPath);
		}
	}

	/**
	 * The border is drawn after restore so the stroke is not clipped by the same path.
	 */
	private void unclipPath(Canvas canvas, boolean rounded) {
		if (rounded) {
			canvas.restore();
			if (drawBorder) {
				canvas.drawPath(clipPath, borderPaint);
			}
		}
	}

	@Override
	public void onResponse(final ImageSource.ImageContainer container, boolean isCached) {
		// If this was an immediate response that was delivered inside of a
		// layout pass do not set the image
		// immediately as it will trigger a requestLayout inside of a layout.
		// Instead, defer setting the image
		// by posting back to the main thread.
		if (isCached && retryEnabled) {
			post(new Runnable() {
				@Override
				public void run() {
					// Replayed with isCached false so it is not posted a second time.
					onResponse(container, false);
				}
			});
			return;
		}
		Bitmap response = container.getBitmap();

		// A null bitmap falls back to the default resource; without one the current image stays.
		if (response != null) {
			setImageBitmap(response);
		} else if (defaultImageResId != 0) {
			setImageResource(defaultImageResId);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Left and top stay 0. The clip path is rebuilt here, so radii set before the first layout
		// take effect once the size is known.
		viewRect.right = w;
		viewRect.bottom = h;
		clipPath.reset();
		clipPath.addRoundRect(viewRect, cornerRadii, Path.Direction.CW);
	}

	/**
	 * Turn the blue color filter on or off.
	 */
	public void setBlueFilterEnabled(boolean enabled) {
		TouchOverlay.applyBlueFilter(this, enabled);
	}

	/**
	 * Set the color for the shape border.
	 */
	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	/**
	 * Set the width for the shape border.
	 */
	public void setBorderWidth(float width) {
		borderPaint.setStrokeWidth(width);
		invalidate();
	}

	/**
	 * Sets whether the image should be cleared in {@link #onDetachedFromWindow}
	 */
	public void setClearOnDetach(boolean clearOnDetach) {
		this.clearOnDetach = clearOnDetach;
	}

	/**
	 * Enable rounded corners.
	 * 
	 * @param topLeft
	 *            in px
	 * @param topRight
	 *            in px
	 * @param bottomRight
	 *            in px
	 * @param bottomLeft
	 *            in px
	 */
	public void setCornerRadii(float topLeft, float topRight,
			float bottomRight, float bottomLeft) {
		setScaleType(ScaleType.CENTER_CROP);
		// Path.addRoundRect takes x/y radius pairs clockwise from top-left, and each corner gets
		// the same radius on both axes.
		cornerRadii[0] = cornerRadii[1] = topLeft;
		cornerRadii[2] = cornerRadii[3] = topRight;
		cornerRadii[4] = cornerRadii[5] = bottomRight;
		cornerRadii[6] = cornerRadii[7] = bottomLeft;
		// With all radii zero, onDraw skips clipping and the border entirely.
		squareCorners = topLeft == 0 && topRight == 0 && bottomRight == 0
				&& bottomLeft == 0;
		clipPath.reset();
		clipPath.addRoundRect(viewRect, cornerRadii, Path.Direction.CW);
	}

	/**
	 * Enable rounded corners.
	 */
	public void setCornerRadius(float cornerRadius) {
		setCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
	}

	/**
	 * Sets the bitmap to be shown when no resource is set.
	 */
	public void setDefaultImageBitmap(Bitmap bitmap) {
		this.defaultImageBitmap = bitmap;
	}

	/**
	 * Sets the default image resource ID to be set on the ImageView while the
	 * image is loading.
	 */
	public void setDefaultImageResId(int defaultImage) {
		defaultImageResId = defaultImage;
		this.setImageResource(defaultImage);
	}

	/**
	 * Draw a border around the rectangle.
	 * 
	 * @param drawBorder
	 *            true to enable border drawing
	 */
	public void setDrawBorder(boolean drawBorder) {
		this.drawBorder = drawBorder;
	}

	/**
	 * Sets the error image resource ID to be set on the ImageView when the
	 * request fails.
	 */
	public void setErrorImageResId(int errorImage) {
		errorImageResId = errorImage;
	}

	/**
	 * Calling this switches the view into scrollable mode. It redraws only when the offset
	 * changes, and postInvalidate allows calls from other threads.
	 */
	public void setHorizontalOffset(float offsetX) {
		scrollable = true;
		if (offsetX != horizontalOffset) {
			horizontalOffset = offsetX;
			postInvalidate();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		this.imageBitmap = bm;

		// Requires layout params to be set; tiled mode always forces match_parent width.
		if (imageHorizontallyTiled) {
			// Ensure we fill the parent container.
			getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		}

		// A null bitmap falls through to the plain path, which zeroes the bitmap size but keeps
		// the last aspect ratio.
		if (imageHorizontallyTiled || scrollable) {
			if (imageBitmap != null) {
				bitmapWidth = imageBitmap.getWidth();
				bitmapHeight = imageBitmap.getHeight();
				aspectRatio = (float) bitmapWidth / (float) bitmapHeight;

				super.setImageBitmap(bm);

				updateSizeFromParent();
				return;
			}
		}
		if (imageBitmap != null) {
			bitmapWidth = imageBitmap.getWidth();
			bitmapHeight = imageBitmap.getHeight();
		} else {
			bitmapHeight = bitmapWidth = 0;
		}
		super.setImageBitmap(bm);
	}

	/**
	 * Changes the tiling mode for horizontal fill/tile mode for the image.
	 */
	public void setImageHorizontallyTiled(boolean tiled) {
		this.imageHorizontallyTiled = tiled;
		if (imageHorizontallyTiled) {
			getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			requestLayout();
		}
	}

	/**
	 * Sets the URL of the image that should be loaded into this view. Note that
	 * calling this will immediately either set the cached image (if available)
	 * or the default image specified by
	 * {@link VMNetworkedImageView#setDefaultImageResId(int)} on the view.
	 * 
	 * NOTE: If applicable,
	 * {@link VMNetworkedImageView#setDefaultImageResId(int)} and
	 * {@link VMNetworkedImageView#setErrorImageResId(int)} should be called
	 * prior to calling this function.
	 * 
	 * @param url
	 *            The URL that should be loaded into this ImageView.
	 * @param imageLoader
	 *            ImageSource that will be used to make the request.
	 */
	public void setImageUrl(String url, ImageSource imageLoader, int hash) {
		// An empty URL only resets the index; the current URL, loader and image are kept.
		if (TextUtils.isEmpty(url)) {
			imageIndex = 0;
		} else {
			// The same URL with the same hash does nothing, which avoids reloading and flashing
			// the default image.
			if (imageUrl != null && imageUrl.equals(url)
					&& hash == imageIndex) {
				return;
			}
			if (imageContainer != null) {
				imageContainer.cancelRequest();
			}
			this.imageUrl = url;
			this.imageIndex = hash;
			this.imageLoader = imageLoader;

			// The URL has potentially changed. See if we need to load it.
			loadImage(false);
		}
	}

	/**
	 * An empty URL falls back to the placeholder's URI and hash; with no placeholder nothing
	 * changes.
	 */
	public void setImageUrlOrPlaceholder(String url, int hash,
			VMMediaElement placeholder, ImageSource imageSource) {
		if (TextUtils.isEmpty(url)) {
			if (placeholder != null) {
				this.setImageUrl(placeholder.imageUri, imageSource,
						placeholder.imageHash);
			}
		} else {
			this.setImageUrl(url, imageSource, hash);
		}
	}

	public void setIsScrollable(boolean isScrollable) {
		scrollable = isScrollable;
		// Toggling scroll mode always resets the offset to 0.
		horizontalOffset = 0;
		postInvalidate();
	}

	/**
	 * Turn the white color filter on or off.
	 * 
	 * @param enabled
	 *            false to turn it off.
	 */
	public void setWhiteFilterEnabled(boolean enabled) {
		TouchOverlay.applyWhiteFilter(this, enabled);
	}

}
