/*
 * Animates each frame of the panel bar's collapse. It shrinks the bar's layout height and moves it
 * up with a matching negative top margin, then hides the bar once the value reaches zero.
 */
package nl.melveza.android.ellano;

import android.animation.ValueAnimator;
import android.view.View;

class CollapseAnimatorListener implements ValueAnimator.AnimatorUpdateListener
{
    final CollapseRunnable collapseRunnable;

    CollapseAnimatorListener( CollapseRunnable runnable )
    {
        this.collapseRunnable = runnable;
    }

    @Override
    public void onAnimationUpdate( ValueAnimator animation )
    {
        int value = (Integer)animation.getAnimatedValue();

        // On the last frame the bar is set to GONE and its params go back to full height with zero
        // margin, so showing it again restores its original size.
        if( value == 0 )
        {
            collapseRunnable.activity.panelBar.setVisibility( View.GONE );
            collapseRunnable.layoutParams.height = collapseRunnable.collapsedHeight;
            collapseRunnable.layoutParams.topMargin = 0;
        }
        else
        {
            collapseRunnable.layoutParams.height = value;
            // Example: with collapsedHeight 56 and value 28, the height is 28 and topMargin is
            // -28, so the bar's lower half stays visible.
            collapseRunnable.layoutParams.topMargin = value - collapseRunnable.collapsedHeight;
        }
        collapseRunnable.activity.contentLayout.requestLayout();
    }
}
