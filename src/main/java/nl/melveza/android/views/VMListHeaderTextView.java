/*
 * Header for broadcast card lists that shows only an upper-cased primary line of text. The
 * constructor styles the text and centres it vertically; the secondary text and image calls from
 * the card interface are accepted but ignored.
 */
package nl.melveza.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import image.ImageSource;

import app.ui.broadcast.BroadcastCardView;

import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.R;
import nl.melveza.android.gui.GuiLayoutHelper;

public class VMListHeaderTextView extends VMTextView implements BroadcastCardView {
    public VMListHeaderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        GuiLayoutHelper.styleTextView(getResources(), this, 2131165486, R.color.vm_blue);
        setGravity(Gravity.CENTER_VERTICAL);
    }
    public VMListHeaderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public VMListHeaderTextView(Context context) {
        this(context, null, 0);
    }
    @Override
    public void setPrimaryText(CharSequence text) {
        // A null text is passed to setText unchanged; otherwise toString drops any styling spans
        // before the default-locale upper-casing.
        if (text != null) {
            text = text.toString().toUpperCase();
        }
        setText(text);
    }
    /**
     * The secondary text is ignored.
     */
    @Override
    public void setSecondaryText(CharSequence text) {
    }
    @Override
    public void setPrimaryImage(String url, ImageSource iFrom, int id) {
        //Not supported.
    }
}
