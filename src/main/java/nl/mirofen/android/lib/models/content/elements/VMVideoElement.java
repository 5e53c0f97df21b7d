/*
 * Describes one video on a platform (uri, duration, paid flag and availability period) parsed from
 * JSON for a collectable detail, plus static helpers that filter or reorder codes and videos in
 * the order VMPlatform.getAll() returns. fromJson builds an element only when the platform code
 * resolves to an active platform, whereas the JSON constructors accept whatever platform they are
 * given, which may be null. Neither detail nor availabilityPeriod is parceled, so both are null
 * after unparceling.
 */
package nl.mirofen.android.lib.models.content.elements;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;

import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMPeriod;
import nl.mirofen.android.lib.models.content.VMPlatform;

import org.json.JSONObject;

public class VMVideoElement implements Parcelable {

    public VMPlatform platform;
    public String uri;
    public boolean paid;
    public VMPeriod availabilityPeriod;
    public int duration;

    /**
     * Weak, so the element does not keep its detail alive. It is null after unparceling and when
     * the no-argument constructor is used.
     */
    public WeakReference<VMCollectableDetail> detail;
    /**
     * Set only when read from a Parcel; the JSON constructors leave it null.
     */
    public String type = null;

    public VMVideoElement() {
    }

    public VMVideoElement(JSONObject json, VMCollectableDetail detail) {
        this.detail = new WeakReference<>(detail);
        this.platform = VMPlatform.find(json.optString("platform_code"), null);
        this.duration = json.optInt("duration");
        this.uri = json.optString("uri");
        this.paid = json.optBoolean("paid");
        this.availabilityPeriod = VMPeriod.fromJson(json.optJSONObject("availabilityPeriod"));
    }

    public VMVideoElement(VMPlatform platform, JSONObject json, VMCollectableDetail detail) {
        this.detail = new WeakReference<>(detail);
        this.platform = platform;
        this.duration = json.optInt("duration");
        this.uri = json.optString("uri");
        this.paid = json.optBoolean("paid");
        this.availabilityPeriod = VMPeriod.fromJson(json.optJSONObject("availabilityPeriod"));
    }

    public static VMVideoElement fromJson(JSONObject json, VMCollectableDetail detail) {
        // Both json and detail are required, and a platform that is not found or not active yields
        // null instead of an element.
        if (json != null && detail != null) {
            VMPlatform platform = VMPlatform.find(json.optString("platform_code"), null);

            if (platform != null && platform.active) {
                return new VMVideoElement(platform, json, detail);
            }
        }

        return null;
    }

    /**
     * Returns the input codes in VMPlatform.getAll() order, keeping only codes of known
     * platforms and each platform at most once. The array keeps the input length, and unused
     * trailing slots are null. Example: {"b", "x", "a"} with ordered platforms a, b gives {"a",
     * "b", null}.
     */
    public static String[] filterPlatformCodes(String[] platformCodes) {
        if (platformCodes == null) {
            return null;
        } else {
            // Order for platforms
            final VMPlatform[] platforms = VMPlatform.getAll();
            final String[] result = new String[platformCodes.length];

            int outputIndex = 0;

            // Sort and filter platform
            for (VMPlatform i : platforms) {
                if (i.code != null) {
                    // p advances only on a mismatch and the loop breaks on the first match, so
                    // each platform fills at most one slot. Duplicate input codes such as {"a",
                    // "a"} give {"a", null}.
                    for (int p = 0, plen = platformCodes.length; p < plen; ) {
                        if (i.code.equals(platformCodes[p])) {
                            result[outputIndex] = platformCodes[p];

                            outputIndex++;
                            break;
                        } else {
                            p++;
                        }
                    }
                }
            }

            return result;
        }
    }

    /**
     * Follows the same walk as filterPlatformCodes, over videos. A video whose platform is null or
     * not in getAll() is dropped, and only the first video of each platform is kept. Example:
     * videos on b, a, b with the order a, b give {a video, first b video, null}. No entry of
     * videos may be null, since its platform is read directly.
     */
    public static VMVideoElement[] orderByPlatform(VMVideoElement[] videos) {
        if (videos == null) {
            return null;
        } else {
            // Order for platforms
            final VMPlatform[] platforms = VMPlatform.getAll();
            final VMVideoElement[] result = new VMVideoElement[videos.length];

            int index = 0;

            // Sort and filter platform
            for (VMPlatform i : platforms) {
                if (i.code != null) {
                    for (int p = 0, plen = videos.length; p < plen; ) {
                        if (videos[p].platform != null && i.code.equals(videos[p].platform.code)) {
                            result[index] = videos[p];

                            index++;
                            break;
                        } else {
                            p++;
                        }
                    }
                }
            }

            return result;
        }
    }

    public boolean isAvailable() {
        // False when the platform was not resolved or is inactive, which is the same test fromJson
        // applies before building.
        return platform != null && platform.active;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (platform, uri, duration, paid as 1 or 0, type) must match the Parcel
        // constructor below.
        dest.writeParcelable(this.platform, flags);
        dest.writeString(this.uri);
        dest.writeInt(this.duration);
        dest.writeInt(this.paid ? 1 : 0);
        dest.writeString(this.type);
    }

    public VMVideoElement(Parcel in) {
        // The VMPlatform class loader is passed so the platform Parcelable can be recreated.
        this.platform = in.readParcelable(VMPlatform.class.getClassLoader());
        this.uri = in.readString();
        this.duration = in.readInt();
        this.paid = in.readInt() == 1;
        this.type = in.readString();
    }

    public static final Creator<VMVideoElement> CREATOR = new Creator<VMVideoElement>() {
        @Override
        public VMVideoElement createFromParcel(Parcel in) {
            return new VMVideoElement(in);
        }

        @Override
        public VMVideoElement[] newArray(int size) {
            return new VMVideoElement[size];
        }
    };
}
