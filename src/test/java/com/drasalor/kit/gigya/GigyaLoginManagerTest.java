/*
 * Runs the login manager against GSAPI: a failed login, a successful login whose account data
 * reaches the login listener, and logout with and without a session. setUp stores consent and
 * starts the analytics engine before the manager is initialised, then adds one account. The
 * anonymous listeners write their results into one-element arrays that the test reads.
 */
package com.drasalor.kit.gigya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drasalor.kit.KitTestSupport;
import com.drasalor.kit.analytics.base.Engine;
import com.drasalor.kit.base.ConsentHolder;
import com.drasalor.kit.gigya.model.AccountsLoginResponse;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GigyaLoginManagerTest {
    /**
     * One-element arrays, since the anonymous listeners cannot assign local variables but can
     * write into an array.
     */
    private final AccountsLoginResponse[] loggedIn = new AccountsLoginResponse[1];
    private final Throwable[] failure = new Throwable[1];
    private final boolean[] loggedOut = new boolean[1];

    private final GigyaLoginManager.LogoutListener logoutListener = new GigyaLoginManager.LogoutListener() {
        @Override public void onLogoutSuccess() { loggedOut[0] = true; }
        @Override public void failure(Throwable throwable) { failure[0] = throwable; }
    };

    @Before
    public void setUp() throws Exception {
        KitTestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        KitTestSupport.storeIabConsent(app, "BOConsentString");
        // Consent is stored before ConsentHolder.init, so the engine is created at once and is
        // ready before the manager's init.
        ConsentHolder.init(app, () -> {
            try {
                Engine.init(app);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        GigyaLoginManager.getInstance().init(app, "api-key");
        // This account's UID, login provider and first name are the values checked after the
        // successful login.
        GSObject account = new GSObject("{\"UID\":\"u-42\",\"loginProvider\":\"site\",\"isActive\":true,"
                + "\"profile\":{\"email\":\"anna@example.org\",\"firstName\":\"Anna\"}}");
        GSAPI.y().addAccount("anna@example.org", "secret", account);
    }

    @Test
    public void logsInChecksTheSessionAndLogsOut() {
        GigyaLoginManager manager = GigyaLoginManager.getInstance();
        manager.setLoginListener(new GigyaLoginManager.LoginListener() {
            @Override public void onLoginSuccess(GSObject user, AccountsLoginResponse response) { loggedIn[0] = response; }
            @Override public void failure(Throwable throwable) { failure[0] = throwable; }
        });

        // Logging out with no session reports a failure to the listener instead of success.
        manager.logout(logoutListener);
        assertNotNull("no session yet", failure[0]);
        // Cleared so that the check after the real logout sees only a failure from that call.
        failure[0] = null;

        // A wrong password returns INVALID_LOGIN, and the login listener is not called.
        assertEquals(GSAPI.INVALID_LOGIN, GSAPI.y().login("anna@example.org", "wrong").getErrorCode());
        assertNull(loggedIn[0]);
        // Error code 0 marks success; by then the listener has already received the parsed
        // response.
        assertEquals(0, GSAPI.y().login("anna@example.org", "secret").getErrorCode());
        assertEquals("u-42", loggedIn[0].getUID());
        assertEquals("site", loggedIn[0].getLoginProvider());
        assertEquals("Anna", loggedIn[0].getProfile().getFirstName());
        assertTrue(GSAPI.y().C().d());

        // With a session in place the same call now reports success.
        manager.logout(logoutListener);
        assertTrue(loggedOut[0]);
        assertNull(failure[0]);
        assertNull(GSAPI.y().C());
    }
}
