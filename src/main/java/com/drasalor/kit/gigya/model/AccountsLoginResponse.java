/*
 * Holds the account data of a login event. GigyaLoginManager.notifyLogin turns the event's JSON
 * into this type with Gson, reads getUID for the analytics engine, and hands the object to the
 * LoginListener. Gson fills the private fields by reflection, matching each JSON key to a field
 * name, so the getters and setters play no part in parsing, and keys with no matching field are
 * dropped. A key that is absent leaves the Java default: null for strings, lists and profile, 0
 * for longs, false for booleans.
 */
package com.drasalor.kit.gigya.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AccountsLoginResponse implements Serializable {

  /**
   * Call status values. errorCode and statusCode are read from JSON numbers, so when a key is
   * missing they stay 0, the same as a real zero code.
   */
  private String callId;
  private long errorCode;
  private String statusReason;
  private long statusCode;
  private String time;

  /**
   * Built by Gson from the nested profile object; stays null when the event has no profile key.
   */
  private Profile profile;

  /**
   * These values are kept as strings exactly as the JSON gives them; Gson reads a JSON number or
   * boolean into a String field as its text, so an age of 30 arrives as the string 30 and a
   * verified value of true as the string true.
   */
  private String age;
  private String birthDay;
  private String birthMonth;
  private String birthYear;
  private String capabilities;
  private String created;
  private String email;
  private String firstName;
  private String gender;
  private String lastLogin;
  private String lastName;
  private String lastUpdated;
  private String nickname;
  private String proxiedEmail;
  private String registered;
  private String timestamp;
  private String verified;
  private String photoURL;
  private String profileURL;
  private String thumbnailURL;

  /**
   * Bound to the JSON keys isActive, isLockedOut, isRegistered and isVerified by field name; the
   * accessors below read them as isActive(), isLockedOut() and so on, without a doubled prefix.
   */
  private boolean isActive;
  private boolean isLockedOut;
  private boolean isRegistered;
  private boolean isVerified;

  @SerializedName("UID") private String uid;
  @SerializedName("UIDSig") private String uidSig;
  @SerializedName("UIDSignature") private String uidSignature;
  private String signatureTimestamp;

  /**
   * Provider names are held as single strings, not lists, so any separators in the JSON text are
   * kept as they come.
   */
  private String socialProviders;
  private String loginProvider;
  private String loginProviderUID;

  private String oldestDataUpdated;
  /**
   * Each element of the identities array becomes an Identity; the list is null, not empty, when
   * the key is absent.
   */
  private List<Identity> identities;

  /**
   * Numeric timestamps held as long beside their string forms such as created and lastLogin; the
   * two forms come from separate keys and nothing here keeps them in step.
   */
  private long lastUpdatedTimestamp;
  private long createdTimestamp;
  private long registeredTimestamp;
  private long oldestDataUpdatedTimestamp;
  private long oldestDataAge;
  private long lastLoginTimestamp;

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

  public String getCallId() {
    return callId;
  }

  public String getCapabilities() {
    return capabilities;
  }

  public String getCreated() {
    return created;
  }

  public long getCreatedTimestamp() {
    return createdTimestamp;
  }

  public String getEmail() {
    return email;
  }

  public long getErrorCode() {
    return errorCode;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getGender() {
    return gender;
  }

  public List<Identity> getIdentities() {
    return identities;
  }

  public String getLastLogin() {
    return lastLogin;
  }

  public long getLastLoginTimestamp() {
    return lastLoginTimestamp;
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

  public String getLoginProvider() {
    return loginProvider;
  }

  public String getLoginProviderUID() {
    return loginProviderUID;
  }

  public String getNickname() {
    return nickname;
  }

  public long getOldestDataAge() {
    return oldestDataAge;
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

  public Profile getProfile() {
    return profile;
  }

  public String getProfileURL() {
    return profileURL;
  }

  /**
   * Reads providers, one of the fields declared near the end of the class.
   */
  public String getProviders() {
    return providers;
  }

  public String getProxiedEmail() {
    return proxiedEmail;
  }

  public String getRegistered() {
    return registered;
  }

  public long getRegisteredTimestamp() {
    return registeredTimestamp;
  }

  public String getSignatureTimestamp() {
    return signatureTimestamp;
  }

  public String getSocialProviders() {
    return socialProviders;
  }

  public long getStatusCode() {
    return statusCode;
  }

  public String getStatusReason() {
    return statusReason;
  }

  public String getThumbnailURL() {
    return thumbnailURL;
  }

  public String getTime() {
    return time;
  }

  public String getTimestamp() {
    return timestamp;
  }

  /**
   * Returns the value bound from the UID key; GigyaLoginManager passes it to Engine.setLogin on
   * every successful login, so analytics receives null as the user id if the login JSON had no
   * UID.
   */
  public String getUID() {
    return uid;
  }

  public String getUIDSig() {
    return uidSig;
  }

  public String getUIDSignature() {
    return uidSignature;
  }

  public String getVerified() {
    return verified;
  }

  public long getVerifiedTimestamp() {
    return verifiedTimestamp;
  }

  public boolean isActive() {
    return isActive;
  }

  /**
   * Reads isConnected; the method names keep the field name whole after an extra is, for example
   * isIsLoggedIn() reads isLoggedIn.
   */
  public boolean isIsConnected() {
    return isConnected;
  }

  public boolean isIsLoggedIn() {
    return isLoggedIn;
  }

  public boolean isIsSiteUID() {
    return isSiteUID;
  }

  public boolean isIsSiteUser() {
    return isSiteUser;
  }

  public boolean isIsTempUser() {
    return isTempUser;
  }

  public boolean isLockedOut() {
    return isLockedOut;
  }

  public boolean isRegistered() {
    return isRegistered;
  }

  public boolean isVerified() {
    return isVerified;
  }

  /**
   * Writes isActive, the field Gson binds to the isActive key.
   */
  public void setActive(boolean active) {
    isActive = active;
  }

  public void setAge(String age) {
    this.age = age;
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

  public void setCallId(String callId) {
    this.callId = callId;
  }

  public void setCapabilities(String capabilities) {
    this.capabilities = capabilities;
  }

  public void setCreated(String created) {
    this.created = created;
  }

  public void setCreatedTimestamp(long createdTimestamp) {
    this.createdTimestamp = createdTimestamp;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setErrorCode(long errorCode) {
    this.errorCode = errorCode;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }

  public void setIdentities(List<Identity> identities) {
    this.identities = identities;
  }

  /**
   * Like the isIs getters, these setters take the field name after set, for example setIsTempUser
   * writes isTempUser.
   */
  public void setIsConnected(boolean connected) {
    isConnected = connected;
  }

  public void setIsLoggedIn(boolean loggedIn) {
    isLoggedIn = loggedIn;
  }

  public void setIsSiteUID(boolean siteUID) {
    isSiteUID = siteUID;
  }

  public void setIsSiteUser(boolean siteUser) {
    isSiteUser = siteUser;
  }

  public void setIsTempUser(boolean tempUser) {
    isTempUser = tempUser;
  }

  public void setLastLogin(String lastLogin) {
    this.lastLogin = lastLogin;
  }

  public void setLastLoginTimestamp(long lastLoginTimestamp) {
    this.lastLoginTimestamp = lastLoginTimestamp;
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

  public void setLockedOut(boolean lockedOut) {
    isLockedOut = lockedOut;
  }

  public void setLoginProvider(String loginProvider) {
    this.loginProvider = loginProvider;
  }

  public void setLoginProviderUID(String loginProviderUID) {
    this.loginProviderUID = loginProviderUID;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public void setOldestDataAge(long oldestDataAge) {
    this.oldestDataAge = oldestDataAge;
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

  public void setProfile(Profile profile) {
    this.profile = profile;
  }

  public void setProfileURL(String profileURL) {
    this.profileURL = profileURL;
  }

  public void setProviders(String providers) {
    this.providers = providers;
  }

  public void setProxiedEmail(String proxiedEmail) {
    this.proxiedEmail = proxiedEmail;
  }

  /**
   * Overloaded with setRegistered(String): this boolean form writes isRegistered, read by
   * isRegistered(), while the String form writes registered, read by getRegistered(); neither
   * touches the other.
   */
  public void setRegistered(boolean registered) {
    isRegistered = registered;
  }

  public void setRegistered(String registered) {
    this.registered = registered;
  }

  public void setRegisteredTimestamp(long registeredTimestamp) {
    this.registeredTimestamp = registeredTimestamp;
  }

  public void setSignatureTimestamp(String signatureTimestamp) {
    this.signatureTimestamp = signatureTimestamp;
  }

  public void setSocialProviders(String socialProviders) {
    this.socialProviders = socialProviders;
  }

  public void setStatusCode(long statusCode) {
    this.statusCode = statusCode;
  }

  public void setStatusReason(String statusReason) {
    this.statusReason = statusReason;
  }

  public void setThumbnailURL(String thumbnailURL) {
    this.thumbnailURL = thumbnailURL;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * Writes uid, the field Gson binds to the UID key.
   */
  public void setUID(String uuid) {
    this.uid = uuid;
  }

  public void setUIDSig(String uidSig) {
    this.uidSig = uidSig;
  }

  public void setUIDSignature(String uidSignature) {
    this.uidSignature = uidSignature;
  }

  public void setVerified(String verified) {
    this.verified = verified;
  }

  /**
   * Same split as setRegistered: setVerified(boolean) writes isVerified, read by isVerified(), and
   * setVerified(String) writes the string verified, read by getVerified().
   */
  public void setVerified(boolean verified) {
    isVerified = verified;
  }

  public void setVerifiedTimestamp(long verifiedTimestamp) {
    this.verifiedTimestamp = verifiedTimestamp;
  }

  /**
   * Declared after the methods, but Gson binds them like the fields above, under the keys
   * providers, isSiteUser, isSiteUID, isConnected, isTempUser, isLoggedIn and verifiedTimestamp.
   */
  private String providers;
  private boolean isSiteUser;
  private boolean isSiteUID;
  private boolean isConnected;
  private boolean isTempUser;
  private boolean isLoggedIn;

  private long verifiedTimestamp;

}
