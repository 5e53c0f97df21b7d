/* Stand-in for the Gigya socialize SDK (not served): called members only; a sign-in service that keeps the accounts it was given. */
package com.gigya.socialize.android;

import android.content.Context;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.android.event.GSAccountsEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The sign-in API. It keeps the accounts it was given (addAccount) and answers login, the session
 * and logout from them; the accounts listener hears each login and logout.
 */
public class GSAPI {
    /** Debug output switch. */
    public static boolean w = false;

    public static final int INVALID_LOGIN = 403042;

    private static final GSAPI instance = new GSAPI();

    private String apiKey;
    private String domain;
    private GSAccountsEventListener accountsListener;
    private GSSession session;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, GSObject> accounts = new HashMap<>();

    /** The shared instance. */
    public static GSAPI y() {
        return instance;
    }

    /** The API key given at initialisation, null before. */
    public String t() {
        return apiKey;
    }

    /** Initialises with the API key. */
    public void G(Context context, String apiKey) {
        H(context, apiKey, "us1.gigya.com");
    }

    /** Initialises with the API key for a data centre. */
    public void H(Context context, String apiKey, String domain) {
        this.apiKey = apiKey;
        this.domain = domain;
    }

    /** Sets the listener of logins and logouts. */
    public void b0(GSAccountsEventListener listener) {
        this.accountsListener = listener;
    }

    /** The current session, null when signed out. */
    public GSSession C() {
        return session;
    }

    /** Signs out and tells the accounts listener. */
    public void O() {
        if (session == null) {
            return;
        }
        session.invalidate();
        session = null;
        if (accountsListener != null) {
            accountsListener.onLogout(null);
        }
    }

    /** Keeps an account: its login id, password and account data (with its "UID"). */
    public void addAccount(String loginId, String password, GSObject account) {
        passwords.put(loginId, password);
        accounts.put(loginId, account);
    }

    /** Signs up a new login id with its first and last name: keeps a new account (no last log-in yet) and signs it in. */
    public GSResponse register(String loginId, String password, String firstName, String lastName) {
        if (passwords.containsKey(loginId)) {
            return new GSResponse(400003, "Unique identifier exists", null);
        }
        GSObject account = new GSObject();
        GSObject profile = new GSObject();
        profile.put("email", loginId);
        profile.put("firstName", firstName);
        profile.put("lastName", lastName);
        account.put("UID", loginId);
        account.put("loginProvider", "site");
        account.put("profile", profile);
        account.put("data", new GSObject());
        addAccount(loginId, password, account);
        return login(loginId, password);
    }

    /** Signs in with a kept account; on success the accounts listener hears the account data. */
    public GSResponse login(String loginId, String password) {
        if (apiKey == null) {
            return new GSResponse(400002, "Not initialized", null);
        }
        String known = passwords.get(loginId);
        if (known == null || !known.equals(password)) {
            return new GSResponse(INVALID_LOGIN, "Invalid LoginID", null);
        }
        GSObject account = accounts.get(loginId);
        session = new GSSession(account.getString("UID", loginId));
        if (accountsListener != null) {
            accountsListener.onLogin(account, null);
        }
        return new GSResponse(0, "OK", account);
    }
}
