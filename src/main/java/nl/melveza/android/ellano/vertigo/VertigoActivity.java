/*
 * Tells comScore analytics the app has left the foreground on each pause and has entered it on
 * each resume, for every activity that extends this one.
 */
package nl.melveza.android.ellano.vertigo;

import androidx.appcompat.app.AppCompatActivity;

public class VertigoActivity extends AppCompatActivity {

    @Override
    public void onPause() {
        super.onPause();
        com.comscore.Analytics.notifyExitForeground();
    }

    @Override
    public void onResume() {
        super.onResume();
        com.comscore.Analytics.notifyEnterForeground();
    }
}
