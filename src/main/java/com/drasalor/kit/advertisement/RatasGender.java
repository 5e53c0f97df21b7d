/*
 * Maps string codes "1" and "2" to the AppNexus gender constants.
 */
package com.drasalor.kit.advertisement;

import com.appnexus.opensdk.AdView;

public enum RatasGender {

  MALE("1", AdView.GENDER.MALE),
  FEMALE("2", AdView.GENDER.FEMALE);

  private String value;
  private AdView.GENDER gender;

  RatasGender(String value, AdView.GENDER gender) {
    this.value = value;
    this.gender = gender;
  }

  /**
   * A linear scan that returns null for any other code, including null.
   */
  public static RatasGender fromRatasValue(String value) {
    for (RatasGender ratasGender : values()) {
      if (ratasGender.value.equals(value)) {
        return ratasGender;
      }
    }
    return null;
  }

  public AdView.GENDER getGender() {
    return gender;
  }
}
