package com.drasalor.kit.gigya.model;

/**
 * The screens of the sign-in screen set that a plugin can open with.
 */
public enum StartScreen {
  LOGIN("gigya-login-screen"),
  REGISTRATION("gigya-register-screen");

  private final String screenName;

  StartScreen(String screenName) {
    this.screenName = screenName;
  }

  public String getScreenName() {
    return screenName;
  }
}
