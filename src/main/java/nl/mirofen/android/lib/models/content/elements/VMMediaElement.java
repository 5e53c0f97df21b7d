/*
 * Holds one media item (title, caption, image uri and hash, and video uri, type and duration),
 * built from JSON, from a Parcel, from explicit video values, or by one of three static factories
 * that first check which JSON keys are present. The JSON constructor tries three key pairs in turn
 * for the image, and hasImage, hasVideo and getMediaKey read the resulting fields. The collectable
 * is held only weakly and is never parceled, so unparceled elements have no collectable.
 */
package nl.mirofen.android.lib.models.content.elements;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.parceable.BaseParceableObject;

import org.json.JSONObject;

public class VMMediaElement extends BaseParceableObject {

    public static final String VIDEO_YOUTUBE    = "yt";
    public static final String VIDEO_JW_PLAYER  = "jw";
    public static final String VIDEO_VIMEO      = "vo";
    public static final String VIDEO_XVURL      = "xvurl";
    public static final String VIDEO_FLIPFACTORY = "ffmp4";
    public static final String VIDEO_MP4        = "mp4";
    public static final String VIDEO_DAILY      = "daily";
    public static final String VIDEO_KIJK       = "kijk";

    public String title;
    public String caption;

    public String imageUri;
    public int imageHash;

    public String videoUri;
    public String videoType;
    public int duration;

    /**
     * Null when no collectable was given or when the element came from a Parcel, so callers must
     * check both this reference and what get() returns.
     */
    public final WeakReference<VMCollectable> collectable;

    public VMMediaElement() {
        this(null, (JSONObject) null);
    }

    public VMMediaElement(JSONObject json) {
        this(null, json);
    }

    public VMMediaElement(VMCollectable collectable, JSONObject json) {
        this.collectable = collectable == null ? null : new WeakReference<>(collectable);
        if (json != null) {
            // optString without a fallback gives an empty string, not null, for a missing title or
            // caption, unlike the image and video fields below.
            this.title = json.optString("title");
            this.caption = json.optString("cap");

            // Image keys are tried as pairs: image/hash, then image_uri/image_hash, then
            // uri/uri_hsh, and the hash always comes from the pair whose uri key matched. Example:
            // {"image_uri":"a.jpg","image_hash":7} gives imageUri a.jpg and imageHash 7, and a
            // missing hash key gives 0.
            this.imageUri = json.optString("image", null);
            this.imageHash = json.optInt("hash", 0);

            if (this.imageUri == null) {
                this.imageUri = json.optString("image_uri", null);
                this.imageHash = json.optInt("image_hash", 0);

                if (this.imageUri == null) {
                    // Because "uri" is also a fallback image key, an element built from JSON that
                    // has only "uri" holds that value as imageUri, and hasVideo() stays false.
                    this.imageUri = json.optString("uri", null);
                    this.imageHash = json.optInt("uri_hsh", 0);
                }
            }

            this.videoUri = json.optString("vuri", null);
            this.videoType = json.optString("vt", null);
            this.duration = json.optInt("duration", 0);

        } else {
            // Reset all fields
            this.videoUri = this.videoType = this.imageUri = this.caption = this.title = null;
            this.duration = this.imageHash = 0;
        }
    }

    public VMMediaElement(Parcel in) {
        // The read order must match writeToParcel exactly: title, caption, imageUri, imageHash,
        // videoType, videoUri, duration.
        this.title = in.readString();
        this.caption = in.readString();

        this.imageUri = in.readString();
        this.imageHash = in.readInt();

        this.videoType = in.readString();
        this.videoUri = in.readString();
        this.duration = in.readInt();

        this.collectable = null;
    }

    public VMMediaElement(String videoType, String videoUri, int duration) {
        // Starts from the all-null, zero state of the JSON constructor, so the image fields stay
        // empty and hasImage() is false.
        this(null, null);
        this.videoType = videoType;
        this.videoUri = videoUri;
        this.duration = duration;
    }

    /**
     * Creates an element holding only the image uri and hash.
     * This does not include the collectable reference.
     */
    public static VMMediaElement fromImageFields(JSONObject json) {
        VMMediaElement element = null;
        // isNull is true for a missing key as well as for a JSON null, so both keys must carry
        // values. Unlike the constructor, this does not consult the image/hash or uri/uri_hsh
        // pairs.
        if (json != null && !json.isNull("image_hash") && !json.isNull("image_uri")) {
            element = new VMMediaElement();
            element.imageHash = json.optInt("image_hash");
            element.imageUri = json.optString("image_uri");
        }
        return element;
    }


    /**
     * Creates an element from json that has a "uri", "vuri" or "vt" value,
     * or null when none of them is present.
     */
    public static VMMediaElement fromVideoFields(VMCollectable collectable, JSONObject json) {
        VMMediaElement element = null;

        // Any one of the three keys is enough. The full constructor then fills the element, so a
        // non-null collectable is kept through a weak reference.
        if (json != null && (!json.isNull("uri") || !json.isNull("vuri") || !json.isNull("vt"))) {
            element = new VMMediaElement(collectable, json);
        }

        return element;
    }

    /**
     * Creates an element whose image uri is taken from the "im" key.
     */
    public static VMMediaElement fromImageKey(VMCollectable collectable, JSONObject json) {
        VMMediaElement element = null;

        // json must not be null here, because isNull is called on it without a check. All other
        // fields stay null or zero.
        if (!json.isNull("im")) {
            element = new VMMediaElement(collectable, null);
            element.imageUri = json.optString("im", null);
        }

        return element;
    }

    public boolean hasImage() {
        return imageUri != null && !imageUri.isEmpty();
    }

    public boolean hasVideo() {
        return videoUri != null && !videoUri.isEmpty() && videoType != null && !videoType.isEmpty();
    }

    /**
     * Get an identifier based on the video type and uri, or on the image uri when there is no video.
     */
    public String getMediaKey() {
        // Example: videoType "yt" and videoUri "abc" give "yt:abc". With no video and no image
        // uri, string concatenation yields "image:null".
        if (hasVideo()) {
            return videoType + ":" + videoUri;
        } else {
            return "image:" + imageUri;
        }
    }


    @Override
    public String toString() {
        return "[VMMediaElement title=" + title + ",img=" + imageUri + ",vid=" + videoUri + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.caption);

        dest.writeString(this.imageUri);
        dest.writeInt(this.imageHash);

        dest.writeString(this.videoType);
        dest.writeString(this.videoUri);
        dest.writeInt(this.duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VMMediaElement> CREATOR = new Parcelable.Creator<VMMediaElement>() {
        @Override
        public VMMediaElement createFromParcel(Parcel in) {
            return new VMMediaElement(in);
        }

        @Override
        public VMMediaElement[] newArray(int size) {
            return new VMMediaElement[size];
        }
    };
}
