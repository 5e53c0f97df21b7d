/*
 * Animation listener that makes the target view fully opaque when an animation starts and fully
 * transparent when it ends.
 */
package nl.melveza.android.gui;

import android.view.View;
import android.view.animation.Animation;

public class FadeInListener implements Animation.AnimationListener {
	
	private View target = null;
	
	public FadeInListener (View target) {
		this.target = target;
	}
	public void setTarget (View view)
	{
		target = view;
	}
	
	@Override
	public void onAnimationEnd (Animation anim) {
		if (target != null) {
			target.setAlpha(0f);
		}
		// The target is cleared after the first end, so the listener acts on one animation until
		// setTarget supplies a view again.
		target = null;
	}

	@Override
	public void onAnimationRepeat (Animation anim) {}

	@Override
	public void onAnimationStart (Animation anim) {
		if (target != null) {
			target.setAlpha(1f);
		}
	}
	 
}
