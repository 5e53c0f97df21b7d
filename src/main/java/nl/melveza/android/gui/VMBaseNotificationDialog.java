package nl.melveza.android.gui;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the dialogs that show a notification over the current screen.
 */
public class VMBaseNotificationDialog extends Dialog {

    public VMBaseNotificationDialog(Context context) {
        super(context);
    }
}
