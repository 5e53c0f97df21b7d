/*
 * Activity that hosts a Gigya screen-set plugin fragment for updating the user's profile, and
 * closes itself when that plugin is done. The fragment comes from the GigyaLoginManager singleton,
 * and a replace transaction puts it in the layout container. The activity finishes when the plugin
 * reports a "hide" or "close" event, or when its dialog listener reports a dismissal.
 */
package nl.melveza.android.views;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.drasalor.kit.gigya.GigyaLoginManager;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSPluginFragment;
import com.gigya.socialize.android.event.GSDialogListener;

import nl.mirofen.ellano.R;
import listener.GigyaEventListener;

public class GigyaProfileScreen extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gigya_profile);

        // The arguments name the plugin, the screen set and the screen to start on. The event
        // listener and the dialog listener passed here both end the activity.
        GSPluginFragment plugin = GigyaLoginManager.getInstance().createPluginFragment("accounts.screenSet", "superguideveronicanl-ProfileUpdate", "gigya-profile-details-screen", null, new GigyaEventListener() {
            @Override
            public void onLoad(GSPluginFragment pluginFragment, GSObject event) {

            }

            @Override
            public void onEvent(GSPluginFragment pluginFragment, GSObject event) {
                // Get the event name from the response
                if (event == null) {
                    return;
                }

                // A missing eventName falls back to "", which the empty check below turns into an
                // early return.
                String eventName = event.getString("eventName", "");

                if (TextUtils.isEmpty(eventName)) {
                    return;
                }

                // Check the event name
                if ((eventName.equals("hide")) || (eventName.equals("close"))) {

                    finish();
                }
            }

            @Override
            public void onError(GSPluginFragment pluginFragment, GSObject event) {

            }
        }, new GSDialogListener() {
            @Override
            public void onDismiss(boolean wasCancelledByUser, GSObject event) {

                // Finishes whether or not the user cancelled the dialog.
                finish();
            }
        });

        // Load the plugin
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_gigya_profile_container, plugin).commit();

    }
}
