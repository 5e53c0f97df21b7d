/*
 * Plain VideoView subclass that adds no behaviour; all three constructors chain to the
 * three-argument form, so creation in code and inflation from XML both reach the same super
 * constructor.
 */
package nl.melveza.android.ellano.vertigo.videos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VMVideoView extends VideoView 
{
    public VMVideoView(Context context) {this(context, null);}
    public VMVideoView(Context context, AttributeSet attrs) {this(context, attrs, 0);}
    public VMVideoView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
