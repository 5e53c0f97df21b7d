package nl.melveza.android.ellano.trials;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import nl.melveza.android.ellano.vertigo.registration.LoginFragment;

/**
 *
 * Activity which displays a login screen to the user.
 */
public class FacebookActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state means the fragment manager restores the login fragment itself, so it is
        // added only on first creation and is never stacked twice.
        if(savedInstanceState == null) {
            // During initial setup, plug in the login fragment.
            LoginFragment detailFragment = LoginFragment.newInstance(null);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, detailFragment).commit();
        } else {
            LoginFragment detailFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }
}
