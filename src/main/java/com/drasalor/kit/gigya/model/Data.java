/*
 * Holds two string values, subscribe and terms, with plain getters and setters, and is
 * Serializable.
 */
package com.drasalor.kit.gigya.model;

import java.io.Serializable;

public class Data implements Serializable {

  private String subscribe;
  private String terms;

  public String getSubscribe() {
    return subscribe;
  }

  public String getTerms() {
    return terms;
  }

  public void setSubscribe(String subscribe) {
    this.subscribe = subscribe;
  }

  public void setTerms(String terms) {
    this.terms = terms;
  }
}
