/*
 * Shows progress as a horizontal bar: a progress angle from 0 to 360 becomes the filled share of a
 * line along the bottom edge of a computed box, and the rest of the line is drawn in a track
 * colour. The constructor reads XML attributes and adds a full-size child view whose background is
 * the inner ProgressDrawable, which reads this view's fields directly when it draws. Progress
 * arrives through setProgressAngle, either directly or from ValueAnimator frames started by
 * animateProgress, and crossing 180 or 360 fires one-shot callbacks. onSizeChanged recomputes the
 * drawing box and can start a queued fade-in.
 */
package nl.melveza.android.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import app.config.AppConfig;
import nl.mirofen.android.lib.Util;
import nl.mirofen.ellano.R;

public class VMSpinner extends RelativeLayout
{
	// vars
	
	private final Object lock = new Object();
	
	private float startAngle = 0;
	/**
	 * Progress in degrees, where 360 is full; the drawable maps it linearly onto the line width,
	 * so 90 fills a quarter.
	 */
	private float progressAngle = 0;

	private int strokeWidth = 0;
	private int strokeWidthProgress = 0;
	
	/**
	 * Duration in milliseconds used by animateToAngle and animateFractionTo.
	 */
	private long animDuration = 334;
	
	/**
	 * Box the drawable draws in; it is null until the first size change, and until then the stroke
	 * setters only store their values.
	 */
	private RectF arcBounds = null;
	private RectF innerBounds = null;
	private RectF progressBounds = null;

	private ProgressDrawable drawable = null;
	private View drawView;
	
	private boolean autoStart = true;
	private boolean showDrawable = true;
	
	private RotateAnimation rotateAnimation = null;
	private boolean resumeOnAttach = false;
	
	private float targetAngle = -1f;
	/**
	 * Angle queued by applyFraction while an animation runs, replayed when that animation ends; -1
	 * means nothing is queued.
	 */
	private float pendingAngle = -1f;
	/**
	 * Set by the animator listener on start and cleared on end or cancel; applyFraction reads it
	 * to decide between queueing and starting.
	 */
	private boolean animating = false;
	
	/**
	 * One-shot callback flags: each callback fires once until reset clears both (setDoneFlag
	 * also sets doneFlag).
	 */
	private boolean halfNotified = false;
	private boolean doneFlag = false;
	
	private Interpolator interpolator = new DecelerateInterpolator();

	private boolean enabled = true;
	/**
	 * ARGB colour of the unfilled remainder of the line; 0 skips drawing that part.
	 */
	private int trackColor = 0x77000000;
	private int progressColor = Color.WHITE;

	private ProgressCallback progressCallback = null;

	private boolean hidden = false;
	/**
	 * Fade-in duration waiting for the next size change; -1 means none is queued.
	 */
	private long pendingDuration = -1;

	// METHODS
	
	public VMSpinner(Context context)
	{
		this(context, null);
	}

	public VMSpinner(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public VMSpinner(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		int startAngleVal = 270;	// default angle
		int progressVal = 0;
		int strokeWidthProgressVal = 10;
		int drawableId = 0;
		
		// check for custom xml attrs
		if(attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VMSpinner);
			
			if(a != null)
			{
				// The attributes are read by fixed index, so each lookup depends on the order of
				// entries in R.styleable.VMSpinner.
				startAngleVal = a.getInteger(8, startAngleVal);
				progressVal = a.getInteger(3, progressVal);
				strokeWidthProgressVal = a.getDimensionPixelSize(6, strokeWidthProgressVal);
				autoStart = a.getBoolean(0, autoStart);
				drawableId = a.getResourceId(1, drawableId);
				a.getResourceId(7, 0);
				showDrawable = a.getBoolean(5, showDrawable);
				progressColor = a.getColor(4, progressColor);
				a.getResourceId(2, 0);
			
				// A recycled TypedArray goes back to the pool and must not be read afterwards.
				a.recycle();
			}
		}
		
		// A background resource that is an AnimationDrawable is started at once so its frames run
		// without a separate call.
		if(drawableId > 0)
		{
			setBackgroundResource(drawableId);
			final Drawable background = this.getBackground();
			if(background instanceof AnimationDrawable)
				((AnimationDrawable) background).start();
		}
		
		// The drawing child exists only when showDrawable holds; the four align rules stretch it
		// over the whole layout.
		if(showDrawable == true)
		{
			drawable = new ProgressDrawable();
			
			drawView = new View(context);
			Util.ViewHelper.setBackgroundCompat(drawView, drawable);
			
			final LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				p.addRule(ALIGN_PARENT_BOTTOM);
				p.addRule(ALIGN_PARENT_TOP);
				p.addRule(ALIGN_PARENT_LEFT);
				p.addRule(ALIGN_PARENT_RIGHT);
				
			addView(drawView, p);
			
			// arcBounds is still null here, so the stroke setters only store values; onSizeChanged
			// later overwrites both widths.
			setStartAngle(startAngleVal);
			if(progressVal > 0)
				setProgressAngle(progressVal);
			setStrokeWidth(10);
			setStrokeWidthProgress(strokeWidthProgressVal);
		}
		
		if(autoStart == true)
			startSpin();
	}
	
	// CUSTOM METHODS
	
	private void notifyDone()
	{
		// Fires onFullRotation once per reset, posted 100 ms later on the view's queue rather than
		// from inside the locked setter.
		if(doneFlag == false)
		{
			doneFlag = true;
			if(progressCallback != null)
			{
				postDelayed(new Runnable(){
					@Override
					public void run()
					{
						progressCallback.onFullRotation();
					}
				}, 100);
			}
		}
	}

	/**
	 * Unlike notifyDone, this calls onHalfRotation at once on the calling thread, while
	 * setProgressAngle still holds the lock.
	 */
	private void notifyHalf()
	{
		if(halfNotified == false)
		{
			halfNotified  = true;
			if(progressCallback != null)
				progressCallback.onHalfRotation();
		}
	}

	/**
	 * Insets the view by half the wider stroke and then trims the longer side so the box is
	 * centred; for example w=200, h=300, strokes 20 give offset 10, box (10,10,190,290), vDiff 50,
	 * and a final box of (10,60,190,240).
	 */
	private void updateBounds(int w, int h)
	{
		final boolean vertical = (h > w);
		final float offset = Math.max(strokeWidth, strokeWidthProgress) / 2f;
		
		arcBounds = new RectF(offset, offset, (w - offset), (h - offset));
		innerBounds = null;
		
		int vDiff = 0;
		
		if((vertical == true)
				&& (h != w))
		{
			// portrait: shrink vertically to a centred square
			vDiff = (h - w) / 2;
			arcBounds.top += vDiff;
			arcBounds.bottom -= vDiff;
		}
		else if(h != w)
		{
			// landscape: shrink horizontally instead
			vDiff = (w - h) / 2;
			arcBounds.left += vDiff;
			arcBounds.right -= vDiff;
		}
		else
		{
			// square: inset by a margin on all sides
			vDiff = getResources().getDimensionPixelSize(2131165716);
			arcBounds.top += vDiff;
			arcBounds.left += vDiff;
			arcBounds.bottom -= vDiff;
			arcBounds.right -= vDiff;
		}
		
		// Half the amount by which the progress stroke is wider than the track stroke; with widths
		// 10 and 20 this gives 5, and innerBounds is built only when it is positive.
		final float delta = (strokeWidthProgress - strokeWidth) / 2f;
		if(delta > 0)
		{
			innerBounds = new RectF(arcBounds.left + delta + vDiff, arcBounds.top + delta + vDiff, arcBounds.right - delta - vDiff, arcBounds.bottom - delta - vDiff);
		}
		
		// progressBounds begins as the full view and is trimmed by the same vDiff as arcBounds.
		progressBounds = new RectF(0, 0, w, h);	// initial size, center portrait/landscape
		if((vertical == true)
				&& (vDiff > 0))
		{
			progressBounds.top += vDiff;
			progressBounds.bottom -= vDiff;
		}
		else if(h != w)
		{
			progressBounds.left += vDiff;
			progressBounds.right -= vDiff;
		}
		else
		{
			// square: inset on all sides
			progressBounds.top += vDiff;
			progressBounds.left += vDiff;
			progressBounds.bottom -= vDiff;
			progressBounds.right -= vDiff;
		}
	}
	
	public void animateToAngle(float angle)
	{
		animateProgress(angle, animDuration);
	}
	
	public void animateProgress(float angle, long duration)
	{
		targetAngle = angle;
		pendingAngle = -1;
		
		// Starts from the current progressAngle, so a new call made mid-animation continues from
		// where the bar is.
		ValueAnimator a = ValueAnimator.ofFloat(progressAngle, angle);
			a.setInterpolator(interpolator);
		
			a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					final float angle = (Float) animation.getAnimatedValue();

					setProgressAngle(angle);
				}
			});
			
			a.addListener(new Animator.AnimatorListener(){
				@Override
				public void onAnimationCancel(Animator animation)
				{
					animating  = false;
				}
				
				@Override
				public void onAnimationEnd(Animator animation)
				{
					animating  = false;
					
					// check for pending anims
					if(pendingAngle > 0)
					{
						animateToAngle(pendingAngle);
					}
				}
				
				@Override
				public void onAnimationRepeat(Animator animation)
				{
				}
				
				@Override
				public void onAnimationStart(Animator animation)
				{
					animating = true;
				}
			});
			
			a.setDuration(duration);
		
			a.start();
	}
	
	public void animateFractionTo(float fraction)
	{
		applyFraction(fraction, animDuration);
	}
	
	public void applyFraction(float fraction, long duration)
	{
		// Scales a 0..1 fraction to whole degrees, for example 0.375 gives 135; while an animation
		// runs, only the latest value is kept.
		int val = Math.round(360 * fraction);	// int conversion
		
		if(animating == true)
			pendingAngle = (float) val;
		else
			animateToAngle((float) val);
	}
	
	public void setDefaultDuration()
	{
		// Queues a fade-in using AppConfig.RETRY_DELAY_SECONDS as its duration; it runs on the
		// next size change.
		setPendingDuration(AppConfig.RETRY_DELAY_SECONDS);
	}
	
	public void setPendingDuration(long duration)
	{
		pendingDuration = duration;
	}
	
	/**
	 * Readies the spinner for a new run: the progress goes back to 0 and both callbacks can fire
	 * again.
	 */
	public void reset()
	{
		// Clearing both flags lets the half and full callbacks fire again on the next pass.
		synchronized(lock)
		{
			halfNotified = false;
			doneFlag = false;
			targetAngle = -1f;
			pendingAngle = -1f;
			progressAngle = 0;
		}
		if(drawView != null)
			drawView.invalidate();
	}

	public void startSpin()
	{
	}
	
	public void stopSpin()
	{
	
	}

	// EVENT HANDLERS
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		if(resumeOnAttach == true)
			startSpin();
	}
	
	@Override
	public void onDetachedFromWindow()
	{
		// Records whether rotateAnimation was still running so that onAttachedToWindow can call
		// startSpin again.
		resumeOnAttach = false;
		
		if(rotateAnimation != null)
		{
			resumeOnAttach = !rotateAnimation.hasEnded();

			stopSpin();
		}
		
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int wPrev, int hPrev)
	{
		if((arcBounds == null)
				|| ((arcBounds.right != w) || (arcBounds.bottom != h)))
		{
			// update arc bounds
			strokeWidth = strokeWidthProgress = (int) Math.ceil((float) w / 9f);
			
			updateBounds(w, h);
			
			// A queued fade-in runs once and is then cleared.
			if(pendingDuration > -1)
			{
				Util.ViewHelper.fadeIn(this, pendingDuration, null);
				pendingDuration = -1;
			}
		}
	}

	// GETTERS / SETTERS
	
	public void setAutoStart(boolean flag)
	{
		autoStart = flag;
	}
	
	/**
	 * Passing true stops onFullRotation from firing until reset; passing false lets it fire again.
	 */
	public void setDoneFlag(boolean flag)
	{
		doneFlag = flag;
	}
	
	public void setProgressAngle(float angle)
	{
		synchronized(lock)
		{
			progressAngle = angle;
			
			// callbacks
			if(progressAngle >= 360)
				notifyDone();
			else if(progressAngle >= 180)
				notifyHalf();
		}
		drawView.invalidate();	// external invalidation
	}

	public void setProgressCallback(ProgressCallback callback)
	{
		progressCallback = callback;
	}
	
	public void setProgressColor(int color)
	{
		progressColor = color;
		if(drawView != null)
			drawView.invalidate();
	}
	
	public void setProgressRelative(float fraction)
	{
		// Unlike applyFraction this is not animated; 0.5 sets 180 at once and can fire the half
		// callback.
		setProgressAngle(Math.round(360 * fraction));
	}
	
	public void setStartAngle(int startAngle)
	{
		this.startAngle = (float) startAngle;
		
		invalidate();
	}

	/**
	 * Before the first layout this only stores the width; after it, the bounds are rebuilt from
	 * the current size.
	 */
	public void setStrokeWidth(final int width)
	{
		strokeWidth = width;
		
		if(arcBounds != null)
		{
			updateBounds(getWidth(), getHeight());
		
			invalidate();
		}
	}

	public void setStrokeWidthProgress(final int width)
	{
		strokeWidthProgress = width;
		
		if(arcBounds != null)
		{
			updateBounds(getWidth(), getHeight());
		
			invalidate();
		}
	}
		
	/**
	 * A non-static inner class, so it reads progressAngle, arcBounds and both colours straight
	 * from the enclosing view; it draws nothing while the progress is 0.
	 */
	public class ProgressDrawable extends Drawable
	{
		private Paint paint = null;
		
		public ProgressDrawable()
		{
			paint = new Paint();
				paint.setDither(true);
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.STROKE);
				paint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		public int getOpacity()
		{
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha)
		{
		}

		@Override
		public void draw(Canvas canvas)
		{
			if(progressAngle > 0)
			{
				// Filled length in pixels, for example floor(90 / 360 × 180) = 45 for a
				// 180-pixel-wide box.
				final int progressX = (int) Math.floor((progressAngle / 360f) * arcBounds.width());
				
				strokeWidthProgress = 4;
				paint.setStrokeWidth(strokeWidthProgress);
				paint.setStrokeCap(Paint.Cap.BUTT);

				// The line runs along the bottom edge of arcBounds; its stroke is centred there.
				final float h = arcBounds.bottom;
				
				// indicate background progress
				if(trackColor != 0)
				{
					// The track covers only the span from the progress end to the right edge, so
					// the two segments meet without overlapping.
					paint.setColor(trackColor);
					canvas.drawLine(arcBounds.left + progressX, h, (arcBounds.right), h, paint);
				}
				
				// progress
				paint.setColor(progressColor);
				canvas.drawLine(arcBounds.left, h, arcBounds.left + progressX, h, paint);
				paint.setStrokeCap(Paint.Cap.BUTT);
			}
		}

		@Override
		public void setColorFilter(ColorFilter cf)
		{
		}
	}

	/**
	 * onHalfRotation runs synchronously on the thread that set the progress, and onFullRotation
	 * runs later from the view's queue.
	 */
	public interface ProgressCallback
	{
		public abstract void onFullRotation();
		
		public abstract void onHalfRotation();
	}

}
