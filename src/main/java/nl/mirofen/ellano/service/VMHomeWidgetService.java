/*
 * Supplies the row views of the widget's collection: each bind request from the widget host gets a
 * new WidgetViewsFactory built on the application context and the binding intent, and the other
 * lifecycle calls go straight to the base class.
 */
package nl.mirofen.ellano.service;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.config.AppConfig;

public class VMHomeWidgetService extends RemoteViewsService {
    public VMHomeWidgetService() {
    }

    @Override
    public void onCreate() {
        if (AppConfig.IS_BETA) {
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (AppConfig.IS_BETA) {
        }
        super.onDestroy();
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        if (AppConfig.IS_BETA) {
        }
        return new WidgetViewsFactory(getApplicationContext(), intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppConfig.IS_BETA) {
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
