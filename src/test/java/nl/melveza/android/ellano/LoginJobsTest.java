package nl.melveza.android.ellano;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.ellano.vertigo.registration.LoginFragment;
import nl.melveza.android.mgr.ContentManager;

/** The account jobs (shared/gaps/jobs.md 40): the older registration pages, from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EllaNoApp.class, qualifiers = "w411dp-h891dp")
public class LoginJobsTest {

    @BeforeClass
    public static void startServer() throws IOException {
        DetailJobsTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        DetailJobsTest.stopServer();
    }

    /** Job 40: the login link opens the older login page on the detail stack. */
    @Test
    public void loginLinkOpensTheLoginPage() throws InterruptedException {
        ContentManager.getInstance().status = ContentManager.ManagerStatus.NOTREADY;
        VertigoActivityTabhost main = Robolectric.buildActivity(VertigoActivityTabhost.class).setup().get();
        DetailJobsTest.idleUntil(() -> main.findViewById(R.id.splashView).getVisibility() == View.GONE);
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguidevu://registration/login")));
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        DetailJobsTest.idleUntil(() -> {
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                if (f instanceof LoginFragment && f.getView() != null) return true;
            }
            return false;
        });
    }
}
