/*
 * Holds a source and author credit for a piece of content, parsed from JSON and passed between
 * components as a Parcelable.
 */
package nl.mirofen.android.lib.models.content.elements;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VMCopyrightElement implements Parcelable {
	public String source=null;
	public String author=null;
	
	/**
	 * True when at least one of the two strings is non-empty. Use this rather than a null check,
	 * because fromJson reads with optString and can store empty strings.
	 */
	public boolean hasContent() {
		return (source!=null && source.length()>0) || (author!=null && author.length()>0);
	}
	
	public static VMCopyrightElement fromJson(JSONObject json) {
		VMCopyrightElement result=null;
		if(json!=null) {
			String source=json.optString("source");
			String author=json.optString("author");
			if(source!=null || author!=null) {
				result=new VMCopyrightElement(source, author);
			}
		}
		return result;
	}
	
	public VMCopyrightElement(String source,String author) {
		this.source=source;
		this.author=author;
	}
	
	// Parcel
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads source then author, matching the write order in writeToParcel.
	 */
	protected VMCopyrightElement(Parcel source) {
		this.source=source.readString();
		this.author=source.readString();		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(source);
		dest.writeString(author);
	}
	
	public static final Parcelable.Creator<VMCopyrightElement> CREATOR = new Parcelable.Creator<VMCopyrightElement>() {
		@Override
		public VMCopyrightElement createFromParcel(Parcel source) {
			return new VMCopyrightElement(source);
		}
		
		@Override
		public VMCopyrightElement[] newArray(int size) {
			return new VMCopyrightElement[size];
		}
	};
}
