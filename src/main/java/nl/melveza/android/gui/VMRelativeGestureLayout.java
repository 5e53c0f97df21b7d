/*
 * Extends RelativeLayout with the three standard view constructors, each of which passes its
 * context to setupView after the superclass constructor. It also declares a nested GestureListener
 * interface and keeps one such listener in a private field that starts as null.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class VMRelativeGestureLayout extends RelativeLayout
{
    public VMRelativeGestureLayout(Context context)
    {
        super(context);
        setupView(context);
    }

    public VMRelativeGestureLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupView(context);
    }

    public VMRelativeGestureLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupView(context);
    }

    private void setupView(Context context)
    {

    }

    public interface GestureListener
    {

    }

    private GestureListener gestureListener = null;
}
