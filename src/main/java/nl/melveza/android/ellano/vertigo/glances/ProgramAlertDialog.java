/*
 * A watch-list dialog variant that reports its alert toggle as disabled.
 */
package nl.melveza.android.ellano.vertigo.glances;

public class ProgramAlertDialog extends WatchListDialog {
    protected static final String TAG = "ProgramAlertDialog";

    @Override
    public boolean getAlertToggleEnabled() {
        return false;
    }
}
