package provider;

import android.content.Context;
import android.view.View;

import com.drasalor.kit.advertisement.DKAdException;

/**
 * An ad network behind a DKAdView: makes the ad's view, loads it and follows the view's life.
 */
public interface AdProvider {
    View createView(Context context) throws DKAdException;

    boolean loadAd();

    void onPause();

    void onResume();

    void onDestroy();

    void destroy();
}
