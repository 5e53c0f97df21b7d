/*
 * Models a tag read from JSON or restored from a Parcel: its code, title, validity period, icon
 * and marker media, and two flags. fromJson wraps readJson, and writeToParcel and the Parcel
 * constructor must handle the same fields in the same order. isAvailable treats a tag as usable
 * only when its key is valid, its title is non-empty, and its period has not ended at the current
 * time. A bitmap can be attached at runtime, but it is not part of the parcelled state.
 */
package nl.mirofen.android.lib.models.content;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import nl.mirofen.android.lib.models.content.elements.VMMediaElement;

import org.json.JSONObject;

/**
 * Item type describing a tag.
 */
public class VMTagItem extends VMCollectable {

	public static final String TAG_ID 		= "id";
	public static final String TAG_MARKABLE = "markable";
	public static final String TAG_SEARCHABLE = "searchable";
	public static final String TAG_TITLE 	= "title";
	public static final String TAG_CODE 	= "code";
	public static final String TAG_PERIOD 	= "period";
	public static final String TAG_ICON 	= "icon";
	public static final String TAG_CLIP 	= "acl";
	public static final String TAG_POSITION = "position";
	public static final String TAG_MARKER	= "marker";

	public String code;
	public String title;
	public VMPeriod period;
	public VMMediaElement icon;
	public VMMediaElement marker;
	public boolean searchable = false;
	public boolean markable = false;

	private Bitmap iconBitmap 	= null;
	/**
	 * Set only through setBitmap and not written to the Parcel, so a tag rebuilt from a Parcel
	 * starts without a bitmap.
	 */
	private Bitmap bitmap 		= null;

	/**
	 * Constructor.
	 */
	public VMTagItem() {
	}

	/**
	 * Creates a tag item from a JSONObject, or returns null for a null object.
	 *
	 * @param jsonObject
	 */
	public static VMTagItem fromJson(final JSONObject jsonObject) {
		VMTagItem item = null;
		if(jsonObject != null) {
			item = new VMTagItem();
			item.readJson(jsonObject);
		}
		return item;
	}

	/**
	 * Extract the tag id from a tag/reference
	 * @param tagOrReferenceId
	 */
	public static String extractTagId(final String tagOrReferenceId) {
		String result = tagOrReferenceId;

		// The remainder starts one character after the end of the prefix, skipping a single
		// separator, and is cut at the first dash after position 0. For example,
		// "<prefix>Xabc-films" gives "abc". Strings without the prefix come back unchanged, and a
		// null argument throws NullPointerException on startsWith.
		if(tagOrReferenceId.startsWith("nl.v-m.tag-ref")) {
			int ndash;

			result = tagOrReferenceId.substring(15);
			if((ndash = result.indexOf("-")) > 0) {
				result = result.substring(0, ndash);
			}
		}

		return result;
	}

	/**
	 * Returns true if tag item is available.
	 */
	@Override
	public boolean isAvailable() {
		// The current time is taken in whole seconds since the epoch and passed to the period
		// check.
		final long now = System.currentTimeMillis() / 1000;

		return (
			key != null &&
			key.isValid() &&
			title != null &&
			!title.isEmpty() &&
			!period.hasEndedBefore(now)
		);
	}
	
	// Read objects from the JSONObject
	@Override
	public void readJson(final JSONObject jsonObject) {
		// The key is built even when "id" is absent, with a null identifier, so isAvailable relies
		// on key.isValid() to reject it.
		key = new VMCollectableKey(jsonObject.optString(TAG_ID, null), VMCollectableType.getCategory());
		// Position defaults to -1 when the JSON has no "position".
		position = jsonObject.optInt(TAG_POSITION, -1);
		code = jsonObject.optString(TAG_CODE, null);
		title = jsonObject.optString(TAG_TITLE, null);
		searchable = jsonObject.optBoolean(TAG_SEARCHABLE, false);
		markable = jsonObject.optBoolean(TAG_MARKABLE, false);
		// Icon and marker are always constructed, wrapping null when their JSON objects are
		// absent, so they are never null after readJson.
		icon = new VMMediaElement(jsonObject.optJSONObject(TAG_ICON));
		marker = new VMMediaElement(jsonObject.optJSONObject(TAG_MARKER));
		period = VMPeriod.fromJson(jsonObject.optJSONObject(TAG_PERIOD));
	}

	@Override
	public String toString() {
		return 
		"[VMTagItem id="+
		key +
		",title="+
		title +
		",iconMedia="+
		(icon == null ? "null" : icon.toString())+
		",markerMedia="+
		(marker == null ? "null" : marker.toString())+
		",period="+
		(period != null ? period.toString() : "null")+
		"]";
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		// Fields are written in this order, and the Parcel constructor must read them back in
		// exactly the same order.
		parcel.writeParcelable(key, flags);
		parcel.writeInt(position);
		parcel.writeString(code);
		parcel.writeString(title);
		// Booleans are stored as ints 1 or 0 and restored by comparing with 1.
		parcel.writeInt(searchable ? 1 : 0);
		parcel.writeInt(markable ? 1 : 0);
		parcel.writeParcelable(icon, flags);
		parcel.writeParcelable(marker, flags);
		parcel.writeParcelable(period, flags);
	}
	
	public static final Parcelable.Creator<VMTagItem> CREATOR = new Parcelable.Creator<VMTagItem>() {
        @Override
        public VMTagItem createFromParcel(final Parcel in) {
            return new VMTagItem(in);
        }

        @Override
        public VMTagItem[] newArray(final int size) {
            return new VMTagItem[size];
        }
    };
	
    // Read objects from the Parcel
    public VMTagItem(final Parcel parcel) {
    	// Each nested Parcelable is read with its own class's loader so its CREATOR can be found.
    	key = parcel.readParcelable(VMCollectableKey.class.getClassLoader());
    	position = parcel.readInt();
    	code = parcel.readString();
    	title = parcel.readString();
    	searchable = parcel.readInt() == 1;
    	markable = parcel.readInt() == 1;
    	icon = parcel.readParcelable(VMMediaElement.class.getClassLoader());
    	marker = parcel.readParcelable(VMMediaElement.class.getClassLoader());
    	period = parcel.readParcelable(VMPeriod.class.getClassLoader());
    }

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean hasBitmap() {
		return bitmap != null;
	}

	public void setBitmap(final Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
