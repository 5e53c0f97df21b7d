/*
 * Maps nine screen positions to combinations of Android Gravity flags used to place the ad view.
 */
package com.drasalor.kit.advertisement;

import android.view.Gravity;

/**
 * Enumeration which will set the alignment of the DKAdView within the screen
 */
public enum DKAdViewAlignment {

  TOP_LEFT(Gravity.TOP | Gravity.START),
  TOP_CENTER(Gravity.TOP | Gravity.CENTER),
  TOP_RIGHT(Gravity.TOP | Gravity.END),
  CENTER_LEFT(Gravity.CENTER_VERTICAL | Gravity.START),
  CENTER(Gravity.CENTER),
  CENTER_RIGHT(Gravity.CENTER_VERTICAL | Gravity.END),
  BOTTOM_LEFT(Gravity.BOTTOM | Gravity.START),
  BOTTOM_CENTER(Gravity.BOTTOM | Gravity.CENTER),
  BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.END);

  private int gravity;

  DKAdViewAlignment(int gravity) {
    this.gravity = gravity;
  }

  /**
   * Returns the combined bits, for example TOP_RIGHT yields Gravity.TOP OR'd with Gravity.END.
   */
  public int getGravity() {
    return gravity;
  }
}
