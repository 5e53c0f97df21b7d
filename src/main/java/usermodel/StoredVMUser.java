package usermodel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user as kept in the preferences ("vmUser", written with Gson): the JSON that
 * VMUser is built from, {"user": {...}, "profile": {...}}.
 */
public class StoredVMUser {
    @SerializedName("user") public UserInfo user;
    @SerializedName("profile") public UserProfile profile;

    public StoredVMUser(UserInfo user, UserProfile profile) {
        this.user = user;
        this.profile = profile;
    }

    public JSONObject getUserInfo() {
        try {
            return new JSONObject(new Gson().toJson(this));
        } catch (JSONException e) {
            return null;
        }
    }
}
