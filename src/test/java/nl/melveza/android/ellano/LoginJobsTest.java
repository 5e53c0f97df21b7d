package nl.melveza.android.ellano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.ellano.vertigo.registration.LoginFragment;
import nl.melveza.android.ellano.vertigo.registration.RegisterFragment;
import nl.melveza.android.ellano.vertigo.registration.RegisterWithEmailFragment;
import nl.melveza.android.mgr.ChangeEventsManager;

/** The account jobs: the older registration pages, from the main screen. */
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

    /** The main screen is never paused here: its clock thread, shared by the tests, stops with each test. */
    @After
    public void stopTheClock() {
        ChangeEventsManager.getInstance().setClockRunning(false);
    }

    /** Opens the link on the main screen; returns the detail screen it started, or the one already shown. */
    private static DetailActivity openLink(VertigoActivityTabhost main, String link, DetailActivity shown) {
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tvguidevu://" + link)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? shown : Robolectric.buildActivity(DetailActivity.class, next).setup().get();
    }

    /** The top page of the detail screen, once it is of the named class and has its view. */
    private static Fragment page(DetailActivity detail, String type) throws InterruptedException {
        ScreenTestSupport.idleUntil(() -> top(detail).getClass().getSimpleName().equals(type) && top(detail).getView() != null);
        return top(detail);
    }

    private static Fragment top(DetailActivity detail) {
        List<Fragment> pages = ReflectionHelpers.getField(detail, "fragments");
        return pages == null || pages.isEmpty() ? new Fragment() : pages.get(pages.size() - 1);
    }

    private static void tap(View page, int id) {
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the password field's icon at its right end; returns whether the field hides its text then. */
    private static boolean tapIcon(View page, int id) {
        EditText field = page.findViewById(id);
        FavoritesJobsTest.touch(field, field.getWidth() - field.getPaddingRight() - field.getCompoundDrawables()[2].getBounds().width() / 2, field.getHeight() / 2);
        return field.getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    /**
     * The login link opens the login page, which hides the password until its icon is tapped, checks
     * its form, sends a lost password to its web page and leads through the sign-up page to the e-mail form,
     * whose choices show their state, which links the terms and checks its fields.
     */
    @Test
    public void loginPageLeadsToTheSignUpForm() throws Exception {
        VertigoActivityTabhost main = ProviderJobsTest.start(false);
        DetailActivity detail = openLink(main, "registration/login", null);
        View login = page(detail, LoginFragment.class.getSimpleName()).getView();

        assertTrue(((EditText) login.findViewById(R.id.et_password)).getTransformationMethod() instanceof PasswordTransformationMethod);
        assertFalse(tapIcon(login, R.id.et_password));
        assertTrue(tapIcon(login, R.id.et_password));
        // A tap near Inloggen's top-left corner reaches it, not the detail screen's control bar above the page.
        int[] at = new int[2];
        login.findViewById(R.id.btn_login).getLocationInWindow(at);
        FavoritesJobsTest.touch(detail.getWindow().getDecorView(), at[0] + 16, at[1] + 8);
        assertNotNull(((EditText) login.findViewById(R.id.et_email)).getError());
        assertNotNull(((EditText) login.findViewById(R.id.et_password)).getError());
        tap(login, R.id.btn_recovery);
        assertEquals(Uri.parse(detail.getString(R.string.lost_password_url)), shadowOf(detail).getNextStartedActivity().getData());

        tap(login, R.id.btn_aanmelden);
        tap(page(detail, RegisterFragment.class.getSimpleName()).getView(), R.id.btn_register);
        View form = page(detail, RegisterWithEmailFragment.class.getSimpleName()).getView();
        ((TextView) form.findViewById(R.id.email_text)).setText("anna@example.com");
        ((TextView) form.findViewById(R.id.firstname_text)).setText("Anna");
        ((TextView) form.findViewById(R.id.password_text)).setText("kort");
        assertFalse(tapIcon(form, R.id.password_text));
        Drawable unchecked = form.findViewById(R.id.vrouw_btn).getBackground().getCurrent();
        tap(form, R.id.vrouw_btn);
        assertNotSame(unchecked, form.findViewById(R.id.vrouw_btn).getBackground().getCurrent());
        assertEquals(detail.getString(R.string.terms_and_conditions_page), ((TextView) form.findViewById(R.id.txt_registration)).getUrls()[0].getURL());
        assertFalse(form.findViewById(R.id.register_btn).isEnabled());
        tap(form, R.id.register_email_confirm_btn);
        assertTrue(form.findViewById(R.id.register_btn).isEnabled());
        tap(form, R.id.register_btn);
        assertNotNull(((EditText) form.findViewById(R.id.password_text)).getError());
        ((TextView) form.findViewById(R.id.password_text)).setText("lang genoeg");
        tap(form, R.id.register_btn);
        assertNull(((EditText) form.findViewById(R.id.password_text)).getError());
    }

    /** Each of the other registration links opens its page on the detail stack. */
    @Test
    public void registrationLinksOpenTheirPages() throws Exception {
        VertigoActivityTabhost main = ProviderJobsTest.start(false);
        String[][] links = {
            {"registration/boarding/registered", "InfoLoginRequiredFragment"},
            {"registration/boarding/premium", "InfoPremiumRequiredFragment"},
            {"registration/boarding/free", "InfoFirstUseFragment"},
            {"registration/signup", "RegisterFragment"},
            {"email-signup", "RegisterWithEmailFragment"},
            {"email-confirmation", "RegistrationComplete"},
            {"facebook-confirmation", "RegistrationCompleteSocial"}};
        DetailActivity detail = null;
        for (String[] link : links) {
            detail = openLink(main, link[0], detail);
            page(detail, link[1]);
        }
    }
}
