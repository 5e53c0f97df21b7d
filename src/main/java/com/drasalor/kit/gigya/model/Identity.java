/*
 * Describes one entry of the identities array in the login JSON. Gson creates it while parsing
 * AccountsLoginResponse, setting the private fields by matching JSON keys to field names. Most
 * values stay strings, while the times are longs and the flags booleans, each left at 0 or false
 * when its key is missing. The mappedProviderUIDs array becomes a list of Provider.
 */
package com.drasalor.kit.gigya.model;

import java.util.List;

public class Identity {
  /**
   * lastUpdated and oldestDataUpdated are strings, kept beside the long fields
   * lastUpdatedTimestamp and oldestDataUpdatedTimestamp; nothing here converts one into the other,
   * so each reflects only its own key.
   */
  private String lastUpdated;
  private String oldestDataUpdated;
  private long oldestDataUpdatedTimestamp;
  private String provider;
  private String providerUID;
  private String firstName;
  private String nickname;
  private String photoURL;
  private String thumbnailURL;
  private String email;
  private String gender;
  private String proxiedEmail;
  private String profileURL;
  private String lastName;
  /**
   * Birth parts and age are strings, so a JSON number such as a birthYear of 1990 is read in as
   * the text 1990.
   */
  private String birthYear;
  private String birthDay;
  private String birthMonth;
  private String age;
  /**
   * Bound to the keys allowsLogin, isExpiredSession and isLoginIdentity; the getters
   * isIsExpiredSession and isIsLoginIdentity put an extra is before the field name.
   */
  private boolean allowsLogin;
  private boolean isExpiredSession;
  private boolean isLoginIdentity;
  /**
   * Longs parsed from JSON numbers; a missing key leaves 0, which callers cannot tell apart from a
   * real zero.
   */
  private long lastLoginTime;
  private long lastUpdatedTimestamp;
  /**
   * Null when the key is absent; otherwise each array element becomes a Provider holding apiKey
   * and providerUID.
   */
  private List<Provider> mappedProviderUIDs;

  public String getAge() {
    return age;
  }

  public String getBirthDay() {
    return birthDay;
  }

  public String getBirthMonth() {
    return birthMonth;
  }

  public String getBirthYear() {
    return birthYear;
  }

  public String getEmail() {
    return email;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getGender() {
    return gender;
  }

  public long getLastLoginTime() {
    return lastLoginTime;
  }

  public String getLastName() {
    return lastName;
  }

  public String getLastUpdated() {
    return lastUpdated;
  }

  public long getLastUpdatedTimestamp() {
    return lastUpdatedTimestamp;
  }

  public List<Provider> getMappedProviderUIDs() {
    return mappedProviderUIDs;
  }

  public String getNickname() {
    return nickname;
  }

  public String getOldestDataUpdated() {
    return oldestDataUpdated;
  }

  public long getOldestDataUpdatedTimestamp() {
    return oldestDataUpdatedTimestamp;
  }

  public String getPhotoURL() {
    return photoURL;
  }

  public String getProfileURL() {
    return profileURL;
  }

  public String getProvider() {
    return provider;
  }

  public String getProviderUID() {
    return providerUID;
  }

  public String getProxiedEmail() {
    return proxiedEmail;
  }

  public String getThumbnailURL() {
    return thumbnailURL;
  }

  public boolean isAllowsLogin() {
    return allowsLogin;
  }

  public boolean isIsExpiredSession() {
    return isExpiredSession;
  }

  public boolean isIsLoginIdentity() {
    return isLoginIdentity;
  }

  public void setAge(String age) {
    this.age = age;
  }

  public void setAllowsLogin(boolean allowsLogin) {
    this.allowsLogin = allowsLogin;
  }

  public void setBirthDay(String birthDay) {
    this.birthDay = birthDay;
  }

  public void setBirthMonth(String birthMonth) {
    this.birthMonth = birthMonth;
  }

  public void setBirthYear(String birthYear) {
    this.birthYear = birthYear;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }

  /**
   * Writes isExpiredSession; the parameter drops the is prefix but the field keeps it.
   */
  public void setIsExpiredSession(boolean expiredSession) {
    isExpiredSession = expiredSession;
  }

  public void setIsLoginIdentity(boolean loginIdentity) {
    isLoginIdentity = loginIdentity;
  }

  public void setLastLoginTime(long lastLoginTime) {
    this.lastLoginTime = lastLoginTime;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public void setLastUpdated(String lastUpdated) {
    this.lastUpdated = lastUpdated;
  }

  public void setLastUpdatedTimestamp(long lastUpdatedTimestamp) {
    this.lastUpdatedTimestamp = lastUpdatedTimestamp;
  }

  public void setMappedProviderUIDs(List<Provider> mappedProviderUIDs) {
    this.mappedProviderUIDs = mappedProviderUIDs;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public void setOldestDataUpdated(String oldestDataUpdated) {
    this.oldestDataUpdated = oldestDataUpdated;
  }

  public void setOldestDataUpdatedTimestamp(long oldestDataUpdatedTimestamp) {
    this.oldestDataUpdatedTimestamp = oldestDataUpdatedTimestamp;
  }

  public void setPhotoURL(String photoURL) {
    this.photoURL = photoURL;
  }

  public void setProfileURL(String profileURL) {
    this.profileURL = profileURL;
  }

  public void setProvider(String provider) {
    this.provider = provider;
  }

  public void setProviderUID(String providerUID) {
    this.providerUID = providerUID;
  }

  public void setProxiedEmail(String proxiedEmail) {
    this.proxiedEmail = proxiedEmail;
  }

  public void setThumbnailURL(String thumbnailURL) {
    this.thumbnailURL = thumbnailURL;
  }
}
