package login;

import com.drasalor.kit.gigya.GigyaLoginManager;
import com.drasalor.kit.gigya.model.AccountsLoginResponse;
import com.gigya.socialize.GSObject;

import nl.mirofen.ellano.EllaNoApp;

/**
 * The Gigya login of this app session: it listens to the login manager from start-up and keeps
 * the last login response, which the analytics engine reads once consent is given.
 */
public class LoginSession implements GigyaLoginManager.LoginListener {
    private static final LoginSession instance = new LoginSession();
    private AccountsLoginResponse loginResponse = null;

    public static LoginSession getInstance() {
        return instance;
    }

    public void init(EllaNoApp app) {
        GigyaLoginManager.getInstance().setLoginListener(this);
    }

    public AccountsLoginResponse getLoginResponse() {
        return loginResponse;
    }

    @Override
    public void onLoginSuccess(GSObject user, AccountsLoginResponse response) {
        loginResponse = response;
    }

    @Override
    public void failure(Throwable throwable) {
        loginResponse = null;
    }
}
