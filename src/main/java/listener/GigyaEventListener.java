package listener;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSPluginFragment;

/**
 * Receives what a sign-in plugin reports: loaded, an error, or a UI event.
 */
public interface GigyaEventListener {
    void onLoad(GSPluginFragment pluginFragment, GSObject event);

    void onError(GSPluginFragment pluginFragment, GSObject error);

    void onEvent(GSPluginFragment pluginFragment, GSObject event);
}
