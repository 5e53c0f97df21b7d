/*
 * Layout measurement ignores the parent's height spec and passes both dimensions to RelativeLayout
 * as EXACTLY.
 */
package nl.mirofen.android.lib.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Keeps a 16:9 aspect ratio based on the measured width.
 */

public class VMRelativeLayout extends RelativeLayout {


    public VMRelativeLayout(Context context) {
        super(context);
    }

    public VMRelativeLayout(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
    }

    public VMRelativeLayout(Context context, AttributeSet paramAttributeSet, int paramInt) {
        super(context, paramAttributeSet, paramInt);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 1080 gives 1080 / 16 * 9 = 607.5, which rounds up to 608. A
        // width of 0 gives a height of 0.
        int height = (int) Math.ceil(width / 16f * 9f);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
