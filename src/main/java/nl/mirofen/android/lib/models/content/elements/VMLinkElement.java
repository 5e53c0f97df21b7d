/*
 * Models a tappable link with title, caption, URL, link text and an optional icon, parsed from
 * JSON and passed through Parcels.
 */
package nl.mirofen.android.lib.models.content.elements;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VMLinkElement implements Parcelable {
	public Uri uri;
	public String url;
	public String linkText;
	public String title;
	public String caption;
	public VMMediaElement icon;
	
	/**
	 * Display needs both a parsed uri and non-empty link text.
	 */
	public boolean isDisplayable() {
		return uri!=null && linkText!=null && linkText.length()>0;
	}

	// reads title, caption, url, link_text and icon from the link object
	private void readFromJson(JSONObject json) {
		this.title=json.optString("title");
		this.caption=json.optString("caption");
		this.url=json.optString("url");
		// Uri.parse does not validate its input, so uri is non-null whenever url is.
		this.uri=Uri.parse(url);
		this.linkText=json.optString("link_text");
		// The icon is parsed with no context collectable.
		this.icon=VMMediaElement.fromVideoFields(null,json.optJSONObject("icon"));
	}
			
	/**
	 * Without a url key, or with a null url, every field stays null and isDisplayable returns
	 * false.
	 */
	public VMLinkElement(JSONObject json) {
		super();
		if(json!=null && !json.isNull("url")) {
			readFromJson(json);
		}
	}
	
	/**
	 * Returns null, not an empty link, for a null object or a missing url.
	 */
	public static VMLinkElement fromJson(JSONObject json) {
		return json!=null && !json.isNull("url")?new VMLinkElement(json):null;
	}
	
	// Parcel
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads uri, url, title, caption, linkText, then icon, the same order writeToParcel uses.
	 */
	protected VMLinkElement(Parcel source) {
		uri=source.readParcelable(Uri.class.getClassLoader());
		url=source.readString();
		title=source.readString();
		caption=source.readString();
		linkText=source.readString();
		icon=source.readParcelable(VMMediaElement.class.getClassLoader());		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.uri,flags);
		dest.writeString(url);
		dest.writeString(title);
		dest.writeString(caption);
		dest.writeString(linkText);
		dest.writeParcelable(icon, flags);
	}
	
	public static final Parcelable.Creator<VMLinkElement> CREATOR = new Parcelable.Creator<VMLinkElement>() {
		@Override
		public VMLinkElement createFromParcel(Parcel source) {
			return new VMLinkElement(source);
		}
		
		@Override
		public VMLinkElement[] newArray(int size) {
			return new VMLinkElement[size];
		}
	};
}
