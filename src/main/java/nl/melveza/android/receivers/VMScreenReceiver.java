/*
 * Marks the app as in or out of the foreground on screen-off and screen-on broadcasts, and on
 * screen-on asks the widget update service to refresh the stored widget ids.
 */
package nl.melveza.android.receivers;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.config.AppConfig;

import nl.mirofen.ellano.EllaNoApp;
import nl.mirofen.ellano.service.VMWidgetUpdateService;

public class VMScreenReceiver extends BroadcastReceiver {

    private final String tag = "VMScreenReceiver";
    private final boolean debug = AppConfig.IS_BETA;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other action is ignored.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
            ((EllaNoApp) context.getApplicationContext()).setForeground(false);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
            ((EllaNoApp) context.getApplicationContext()).setForeground(true);
            int[] widgetIds = VMWidgetUpdateService.WidgetIdStore.loadWidgetIds(context.getApplicationContext());
            // The service is started only when at least one widget id was stored, and it gets the
            // ids under the standard widget-ids extra.
            if (widgetIds != null && widgetIds.length > 0) {
                Intent serviceIntent = new Intent(context.getApplicationContext(), VMWidgetUpdateService.class);
                serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                context.startService(serviceIntent);
            }
        }

    }
}
