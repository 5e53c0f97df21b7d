/*
 * Gson maps each field to the key named in its SerializedName, which differs from the Java name
 * for several fields. All fields are public and mutable, and the constructor sets every one of
 * them.
 */
package usermodel;

import com.google.gson.annotations.SerializedName;

/**
 * The personal part of a logged-in user, named as VMUser reads it ("profile" object).
 */
public class UserProfile {
    @SerializedName("email") public String email;
    /**
     * The key is firstname with no underscore, unlike photo_url, so renaming keys by one rule
     * would break the mapping.
     */
    @SerializedName("firstname") public String firstName;
    @SerializedName("lastname") public String lastName;
    @SerializedName("gender") public String gender;
    @SerializedName("city") public String city;
    @SerializedName("photo_url") public String photoUrl;
    @SerializedName("profile_url") public String profileUrl;
    @SerializedName("thumbnail_url") public String thumbnailUrl;
    /**
     * The birth date is kept as three separate ints, next to age, which is stored as its own field
     * and not computed from them.
     */
    @SerializedName("birth_day") public int birthDay;
    @SerializedName("birth_month") public int birthMonth;
    @SerializedName("birth_year") public int birthYear;
    @SerializedName("age") public int age;
    /**
     * Mapped from the key optin.
     */
    @SerializedName("optin") public boolean optIn;

    /**
     * Arguments follow the field order. The eight Strings come first, so swapping two of them
     * compiles without error.
     */
    public UserProfile(String email, String firstName, String lastName, String gender, String city, String photoUrl,
                       String profileUrl, String thumbnailUrl, int birthDay, int birthMonth, int birthYear, int age,
                       boolean optIn) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.city = city;
        this.photoUrl = photoUrl;
        this.profileUrl = profileUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.birthDay = birthDay;
        this.birthMonth = birthMonth;
        this.birthYear = birthYear;
        this.age = age;
        this.optIn = optIn;
    }
}
