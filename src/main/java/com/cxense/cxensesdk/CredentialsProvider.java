package com.cxense.cxensesdk;

/**
 * Credentials for the data API: the API key, the user name and the persisted-query id.
 */
public interface CredentialsProvider {
    String getApiKey();

    String getUsername();

    String getPersistedQueryId();
}
