package nl.melveza.android.gui;

import android.app.Dialog;
import android.content.Context;

/** Base dialog for own dialogs
 */
public abstract class VMBaseDialog extends Dialog {

    /**
     * Uses the default dialog theme for the given context.
     */
    public VMBaseDialog(Context context) {
        super(context);
    }
}
