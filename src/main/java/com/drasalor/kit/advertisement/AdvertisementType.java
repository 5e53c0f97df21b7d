package com.drasalor.kit.advertisement;

/**
 * Common type declaration for banner, interstitial and native advertisements.
 */
public enum AdvertisementType {

  /**
   * Constant order fixes ordinal() values, so reordering changes ordinal-based comparisons.
   */
  BANNER,
  INTERSTITIAL,
  NATIVE
}
