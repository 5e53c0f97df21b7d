/*
 * Logs every intent it receives and does nothing else.
 */
package nl.melveza.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class VMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("!!!!!!!!!!!", "[onReceive] intent=" + intent.toString());
    }
}
