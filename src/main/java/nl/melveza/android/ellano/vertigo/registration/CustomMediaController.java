/*
 * Extends the platform media controller with two changes. When it is anchored, it adds an expand
 * button in the top-right corner, and that button forwards clicks to a listener. On API 17 and
 * below, each show() also moves the controller's popup window over the bottom edge of the anchor,
 * sized to the anchor's width. The listener can be set before or after anchoring, because it is
 * read at click time. The move in show() depends on setAnchorView having been called.
 */
package nl.melveza.android.ellano.vertigo.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;

import java.lang.reflect.Field;

import nl.mirofen.android.lib.Util;
import nl.melveza.android.ellano.R;

public class CustomMediaController extends MediaController {

	public interface PlaybackActionListener {
		public void onAction();
	}

	/**
	 * Kept so setAnchorView can build the button and convert dp to pixels.
	 */
	Context                 context;
	private PlaybackActionListener listener;

	@SuppressWarnings("deprecation")
	public CustomMediaController(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void setAnchorView(View view) {
		super.setAnchorView(view);

		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);  
		frameParams.gravity = Gravity.RIGHT|Gravity.TOP;
		ImageButton button = new ImageButton(context);
		// 15dp in pixels, applied as top and right padding so the icon sits inset from the corner.
		int marginDp = Util.dpToPx(context, 15.0F);
		button.setPadding(0, marginDp, marginDp, 0);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setImageResource(R.drawable.ic_vm_expand_standard);
		button.setColorFilter(Color.WHITE);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A click with no listener set does nothing.
				if (listener != null) {
					listener.onAction();
				}
			}
		});
		// Placed over the controller's own layout, top-right, at its content size.
		addView(button,frameParams);
	}
	
	public void setListener(PlaybackActionListener listener) {
		this.listener = listener;
	}

	@SuppressWarnings("unused")
	@SuppressLint("NewApi")
	@Override
	public void show(int timeout) {
		super.show(timeout);

		// JELLY_BEAN_MR1 is API 17, so the repositioning below runs only on API 17 and lower.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return;
		}
		
		try {
			// The controller's private fields are read by name; if any is missing, the exception
			// is caught below.
			Field mAnchorField = MediaController.class.getDeclaredField("mAnchor");
			mAnchorField.setAccessible(true);
			View mAnchor = (View) mAnchorField.get(this);
			Field mDecorField = MediaController.class.getDeclaredField("mDecor");
			mDecorField.setAccessible(true);
			View mDecor = (View) mDecorField.get(this);
			Field mDecorLayoutParamsField = MediaController.class.getDeclaredField("mDecorLayoutParams");
			mDecorLayoutParamsField.setAccessible(true);
			WindowManager.LayoutParams p = (WindowManager.LayoutParams) mDecorLayoutParamsField.get(this);
			Field mWindowManagerField = MediaController.class.getDeclaredField("mWindowManager");
			mWindowManagerField.setAccessible(true);
			WindowManager mWindowManager = (WindowManager) mWindowManagerField.get(this);

			// Get the real anchor position
			final int[] anchorPos = new int[2];
			mAnchor.getLocationOnScreen(anchorPos);

			// Measured against the anchor's size so the controller's height is known before
			// placing it.
			mDecor.measure(MeasureSpec.makeMeasureSpec(mAnchor.getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mAnchor.getHeight(), MeasureSpec.AT_MOST));
			mDecor.setPadding(0, 0, 0, 0);
			p.verticalMargin = 0;
			p.horizontalMargin = 0;
			p.width = mAnchor.getWidth();
			p.gravity = Gravity.TOP | Gravity.LEFT;
			p.x = anchorPos[0];
			// Aligns the controller's bottom with the anchor's bottom. For an anchor at screen y
			// 100, 400 high, with a 80 px tall controller, y = 100 + 400 - 80 = 420.
			p.y = anchorPos[1] + mAnchor.getHeight() - mDecor.getMeasuredHeight();

			mWindowManager.updateViewLayout(mDecor, p);
		} catch (Exception e) {
			// On any failure the placement from super.show is kept.
			e.printStackTrace();
		}
	}
}
