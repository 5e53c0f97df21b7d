/*
 * Holds an account's profile values for reading only. Each field is private with a getter and no
 * setter, and every getter returns null until its field is filled. It is Serializable, so
 * instances can be written with Java serialization.
 */
package com.drasalor.kit.gigya.model;

import java.io.Serializable;

/**
 * The "profile" object of an account.
 */
public class Profile implements Serializable {

  private String email;
  private String firstName;
  private String lastName;
  private String gender;
  private String photoURL;
  private String profileURL;
  private String thumbnailURL;

  public String getEmail() {
    return email;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public String getGender() {
    return gender;
  }

  public String getPhotoURL() {
    return photoURL;
  }

  public String getProfileURL() {
    return profileURL;
  }

  public String getThumbnailURL() {
    return thumbnailURL;
  }
}
