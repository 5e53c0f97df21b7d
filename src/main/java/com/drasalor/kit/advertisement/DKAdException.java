package com.drasalor.kit.advertisement;

/**
 * Ad Exception class which indicates that there is something wrong with creating or setting up
 * the AdProvider.
 */
public class DKAdException extends Exception {

  /**
   * Checked exception, so callers of attachAd must catch or declare it. Only a message is kept,
   * with no cause.
   */
  public DKAdException(String detailMessage) {
    super(detailMessage);
  }

}
