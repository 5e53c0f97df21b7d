/*
 * A text view that loads its typeface from a font asset through TypefaceCache, taking the asset
 * from the typefacePath or typefaceName XML attribute. When both are set the path wins, and when
 * neither is set a fixed default path is used. Attribute handling is skipped in the layout editor.
 */
package nl.mirofen.android.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import nl.mirofen.android.lib.R;

import ui.font.TypefaceCache;

public class VMTextView extends AppCompatTextView {

    protected final Context context;

    public VMTextView(Context context) {
        this(context, null);
    }

    public VMTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        if (!isInEditMode()) {
            applyTypefaceAttributes(context, attrs);
        }
    }

    private void applyTypefaceAttributes(Context context, AttributeSet attrs) {

        TypedArray a;
        String typefaceName = null;
        String typefacePath = null;

        // Attributes are read only when attrs is non-null. A missing attribute gives null from
        // getString, which leaves the fallback below to decide.
        if (attrs != null && (a = context.obtainStyledAttributes(attrs, R.styleable.VMTextView)) != null) {
            typefacePath = a.getString(R.styleable.VMTextView_typefacePath);
            typefaceName = a.getString(R.styleable.VMTextView_typefaceName);
            a.recycle();
        }

        // This also applies when attrs is null, so a view built outside the editor without
        // attributes still gets the default font.
        if (typefacePath == null && typefaceName == null) {
            typefacePath = "fonts/relaycond_black.otf";
        }

        if (typefacePath != null) {
            setTypefacePath(typefacePath);
        } else if (typefaceName != null) {
            setTypefaceName(typefaceName);
        }
    }

    public void setTypefaceName(String assetName) {
        setTypeface(TypefaceCache.loadTypeface(getContext(), assetName, Typeface.NORMAL));
    }

    /**
     * Unlike setTypefacePath, both name setters also load in edit mode.
     */
    public void setTypefaceName(String assetName, int style) {
        setTypeface(TypefaceCache.loadTypeface(getContext(), assetName, style));
    }

    public void setTypefacePath(String assetPath) {
        if (!isInEditMode()) {
            setTypeface(TypefaceCache.loadTypeface(getContext(), assetPath, Typeface.NORMAL));
        }
    }
}
