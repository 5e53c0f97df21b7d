/*
 * Gson maps each field to the key named in its SerializedName, so the JSON uses snake_case while
 * the Java fields do not; trialStart is written as date_trial_start. All fields are public and
 * mutable, and the constructor sets every one of them.
 */
package usermodel;

import com.google.gson.annotations.SerializedName;

/**
 * The account part of a logged-in user, named as VMUser reads it ("user" object).
 */
public class UserInfo {
    @SerializedName("id") public String id;
    @SerializedName("role") public String role;
    @SerializedName("access_level") public int accessLevel;
    @SerializedName("providers") public String providers;
    @SerializedName("subscription") public String subscription;
    @SerializedName("verified") public boolean verified;
    @SerializedName("trial_count") public int trialCount;
    /**
     * new is a Java keyword, so the field is called isNew and mapped back to the key "new".
     */
    @SerializedName("new") public boolean isNew;
    /**
     * The date fields are long, so values beyond the int range fit.
     */
    @SerializedName("date_created") public long dateCreated;
    @SerializedName("date_modified") public long dateModified;
    @SerializedName("date_trial_start") public long trialStart;
    @SerializedName("date_trial_end") public long trialEnd;
    @SerializedName("date_verified") public long dateVerified;
    @SerializedName("date_last_login") public long lastLogin;

    /**
     * Arguments follow the field order. Several neighbours share a type, as the six long dates do,
     * so swapping two of them compiles without error.
     */
    public UserInfo(String id, String role, int accessLevel, String providers, String subscription, boolean verified,
                    int trialCount, boolean isNew, long dateCreated, long dateModified, long trialStart, long trialEnd,
                    long dateVerified, long lastLogin) {
        this.id = id;
        this.role = role;
        this.accessLevel = accessLevel;
        this.providers = providers;
        this.subscription = subscription;
        this.verified = verified;
        this.trialCount = trialCount;
        this.isNew = isNew;
        this.dateCreated = dateCreated;
        this.dateModified = dateModified;
        this.trialStart = trialStart;
        this.trialEnd = trialEnd;
        this.dateVerified = dateVerified;
        this.lastLogin = lastLogin;
    }
}
