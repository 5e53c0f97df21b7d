package nl.melveza.android.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import nl.melveza.android.ellano.SessionManager;

/**
 * Common base of the app's plain activities: the session settings, the application context and a
 * handler that runs on the main thread.
 */
public class VMActivity extends FragmentActivity
{
    protected SessionManager appSession = null;
    protected Context context = null;
    protected Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.appSession = SessionManager.getInstance();
        this.context = getApplicationContext();
    }

    public Handler getHandler() {
        return handler;
    }
}
