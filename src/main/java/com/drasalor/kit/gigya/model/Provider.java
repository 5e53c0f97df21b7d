/*
 * Holds an apiKey and providerUID pair; Identity keeps a list of these, filled by Gson, in
 * mappedProviderUIDs.
 */
package com.drasalor.kit.gigya.model;

public class Provider {

  private String apiKey;
  private String providerUID;

  public String getApiKey() {
    return apiKey;
  }

  public String getProviderUID() {
    return providerUID;
  }

  public void setApiKey(String apiKey) {
    this.apiKey = apiKey;
  }

  public void setProviderUID(String providerUID) {
    this.providerUID = providerUID;
  }
}
