/*
 * Maps string codes "1" to "8" to age bracket labels such as "25-34" for code "3".
 */
package com.drasalor.kit.advertisement;

public enum RatasAge {

  LESS_THAN_FIFTEEN("1", "0-14"),
  BETWEEN_FIFTEEN_AND_TWENTY_FOUR("2", "15-24"),
  BETWEEN_TWENTY_FIVE_AND_THIRTY_FOUR("3", "25-34"),
  BETWEEN_THIRTY_FIVE_AND_FORTY_FOUR("4", "35-44"),
  BETWEEN_FORTY_FIVE_AND_FIFTY_FOUR("5", "45-54"),
  BETWEEN_FIFTY_FIVE_AND_SIXTY_FOUR("6", "55-64"),
  BETWEEN_SIXTY_FIVE_AND_SEVENTY_FOUR("7", "65-74"),
  ABOVE_SEVENTY_FOUR("8", "75-200");

  private String value;
  private String age;

  RatasAge(String value, String age) {
    this.value = value;
    this.age = age;
  }

  /**
   * Scans the constants in order; an unknown code or null returns null, since no constant's value
   * equals null.
   */
  public static RatasAge fromRatasValue(String value) {
    for (RatasAge ratasAge : values()) {
      if (ratasAge.value.equals(value)) {
        return ratasAge;
      }
    }
    return null;
  }

  public String getAge() {
    return age;
  }
}
