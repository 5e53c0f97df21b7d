package nl.mirofen.android.lib.viewgroup;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The app's ViewPager; the style argument is accepted for the usual view constructor form.
 */
public class VMViewPagerBase extends ViewPager {

    public VMViewPagerBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }
}
