/*
 * A Fresco image view that derives one side from the other through a width-to-height ratio, read
 * from XML or set in code. Two flags choose which side is kept. When the ratio is not positive or
 * a side comes out as 0, normal measuring applies.
 */
package nl.mirofen.android.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.mirofen.android.lib.R;

public class VMNetworkedAspectImageView extends SimpleDraweeView {
	/**
	 * Width divided by height; 0 turns the derivation off.
	 */
	private float mAspectRatio = 0;
	private boolean mHeightFixed = false;
	private boolean mWidthFixed = false;

	public VMNetworkedAspectImageView(Context context) {
		this(context, null, 0);
	}

	public VMNetworkedAspectImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMNetworkedAspectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if(attrs != null){
			TypedArray array = getResources().obtainAttributes(attrs, R.styleable.VMNetworkedAspectImageView);
			mAspectRatio = array.getFloat(R.styleable.VMNetworkedAspectImageView_aspectRatio,0f);
			mHeightFixed = array.getBoolean(R.styleable.VMNetworkedAspectImageView_heightFixed, false);
			mWidthFixed = array.getBoolean(R.styleable.VMNetworkedAspectImageView_widthFixed, false);
			array.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		int width = 0;
		
		// When the width is given and the height is not fixed, the height is derived if the spec
		// height is 0 or the width is fixed (300 at 1.5 gives 200); if both sizes are given, they
		// are kept as they are. Otherwise the width comes from the height (200 gives 300).
		if(mAspectRatio > 0){
			width = MeasureSpec.getSize(widthMeasureSpec);
			height = MeasureSpec.getSize(heightMeasureSpec);
			
			if(width != 0 && !mHeightFixed){
				if(height == 0 || mWidthFixed){
					if(width > 0){
						height = Math.round((width/mAspectRatio));
					}else{
						width = Math.round((height*mAspectRatio));
					}
				}
			}else if(height > 0){
				width = Math.round((height*mAspectRatio));
			}else{
				height = Math.round((width/mAspectRatio));
			}
		} 
		
		// A zero side on either axis falls back to the framework's measuring.
		if(height > 0 && width > 0){
			setMeasuredDimension(width, height);
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void setAspectRatio(float newAspectRatio) {
		mAspectRatio = newAspectRatio;
		requestLayout();
	}
	
	/**
	 * No layout is requested here, so the change applies at the next measure pass.
	 */
	public void setHeightFixed(boolean fixed) {
		mHeightFixed = fixed;
	}
	
	public void setWidthFixed(boolean fixed) {
		mWidthFixed = fixed;
	}
}
