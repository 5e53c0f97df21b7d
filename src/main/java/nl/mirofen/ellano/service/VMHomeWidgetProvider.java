/*
 * Receives the lifecycle broadcasts for this app's home widget and keeps the stored widget ID list
 * in step with them. On update it saves the IDs the system passed into WidgetIdStore and starts
 * VMWidgetUpdateService, which builds the widgets from that stored list rather than from the
 * intent extra. On delete it removes those IDs from the same store.
 */
package nl.mirofen.ellano.service;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.config.AppConfig;

public class VMHomeWidgetProvider extends AppWidgetProvider {
    /**
     * Whenever widget is deleted
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        if (AppConfig.IS_BETA) {
        }

        VMWidgetUpdateService.WidgetIdStore.removeWidgetIds(context, appWidgetIds);
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Whenever last widget is disabled
     */
    @Override
    public void onDisabled(Context context) {
        if (AppConfig.IS_BETA) {
        }
        super.onDisabled(context);
    }

    /**
     * Whenever widget is enabled
     */
    @Override
    public void onEnabled(Context context) {
        if (AppConfig.IS_BETA) {
        }
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (AppConfig.IS_BETA) {
        }

        // All widget IDs of this provider
        final int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(new ComponentName(context, VMHomeWidgetProvider.class));


        // save to preferences
        VMWidgetUpdateService.WidgetIdStore.saveWidgetIds(context, appWidgetIds);

        // The service is started with the application context. Its extra holds every ID of this
        // provider, not only the IDs passed to this call.
        Intent intent = new Intent(context.getApplicationContext(), VMWidgetUpdateService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds2);
        context.startService(intent);
    }
}
