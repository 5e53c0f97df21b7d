/*
 * Pairs a social handler, looked up through AppConfig.settings from a social code, with a uri
 * string. Both constructors throw a RuntimeException when AppConfig.settings is null, so settings
 * must be assigned before elements are parsed from JSON or unparceled.
 */
package nl.mirofen.android.lib.models.content.elements;

import app.content.TextPair;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.AppConfig;

import org.json.JSONObject;

public class VMSocialElement implements Parcelable {

    public TextPair socialHandler = null;
    public String uri = null;

    public VMSocialElement(String socialCode, String id) {
        if (AppConfig.settings == null) {
            throw new RuntimeException("The SocialViewFactory not assigned, cannot parse elements.");
        }

        this.socialHandler = AppConfig.settings.getSocialHandler(socialCode);
        this.uri = id;
    }

    public static VMSocialElement fromJson(JSONObject json) {
        // Only the presence of "social_type" is checked, and a missing "social_uri" becomes an
        // empty string through optString.
        if (json != null && json.has("social_type")) {
            return new VMSocialElement(json.optString("social_type"), json.optString("social_uri"));
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uri);
        // Writes uri first and then the handler's first value. The Parcel constructor reads them
        // back in that order and passes the second value to getSocialHandler again.
        dest.writeString(this.socialHandler == null ? null : this.socialHandler.first);
    }

    protected VMSocialElement(Parcel in) {
        if (AppConfig.settings == null) {
            throw new RuntimeException("The SocialViewFactory not assigned, cannot parse elements.");
        }

        this.uri = in.readString();
        this.socialHandler = AppConfig.settings.getSocialHandler(in.readString());
    }

    public static final Creator<VMSocialElement> CREATOR = new Creator<VMSocialElement>() {
        @Override
        public VMSocialElement createFromParcel(Parcel source) {
            return new VMSocialElement(source);
        }

        @Override
        public VMSocialElement[] newArray(int size) {
            return new VMSocialElement[size];
        }
    };
}
