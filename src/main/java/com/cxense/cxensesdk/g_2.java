package com.cxense.cxensesdk;

/**
 * Credentials for the data API: the API key, the user name (b) and the persisted-query id (a).
 */
public interface g_2 {
    String getApiKey();

    String b();

    String a();
}
