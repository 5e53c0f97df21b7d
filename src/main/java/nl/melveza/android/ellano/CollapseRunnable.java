/*
 * WebActivity posts this after a delay to run an 888 ms integer animation from the panel bar's
 * full height down to zero. Each frame goes to a CollapseAnimatorListener, which reads this
 * object's activity, height and layout params.
 */
package nl.melveza.android.ellano;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

class CollapseRunnable implements Runnable
{
    final WebActivity activity;
    final int collapsedHeight;
    final RelativeLayout.LayoutParams layoutParams;
    CollapseRunnable( WebActivity activity, int height, RelativeLayout.LayoutParams params )
    {
        this.activity = activity;
        this.collapsedHeight = height;
        this.layoutParams = params;
    }

    @Override
    public void run()
    {
        ValueAnimator anim = ValueAnimator.ofInt( collapsedHeight, 0 );
        anim.setDuration( 888 );
        anim.addUpdateListener( new CollapseAnimatorListener( this ) );
        anim.start();
    }
}
