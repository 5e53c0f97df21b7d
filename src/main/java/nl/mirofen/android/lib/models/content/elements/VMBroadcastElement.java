/*
 * Models one scheduled airing of a content item on a channel. It is built from either a full or a
 * compact JSON form, keeps a weak link back to its content item, and answers time questions
 * against its period. Every time check compares epoch seconds, taking now as
 * System.currentTimeMillis()/1000, against period.start and period.end, and most of them return
 * false or 0 when period is null. toJson writes id, channel_id and the optional tag_codes, period
 * and ts_id, while the Parcel pair carries vcId, key, channelId, period, tags and flags in one
 * fixed order.
 */
package nl.mirofen.android.lib.models.content.elements;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableKey;
import nl.mirofen.android.lib.models.content.VMCollectableType;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMPeriod;
import nl.mirofen.android.lib.models.content.collections.VMTagCollection;

import org.json.JSONException;
import org.json.JSONObject;

public class VMBroadcastElement implements Parcelable {
	/**
	 * Bit field read from the compact "fl" key; it stays 0 for full-form JSON.
	 */
	public int flags;
	public VMCollectableKey key;
	
	public String channelId;
	public VMPeriod period;
	public VMTagCollection tags;
	
	/**
	 * vcId and tlsId are filled only by the compact form; toJson writes tlsId under the key ts_id.
	 */
	public String vcId=null;
	public String tlsId=null;
	
	/**
	 * key must be set, because its identifier is read first. A JSONException is swallowed, so the
	 * caller gets the object filled up to the failing put.
	 */
	public JSONObject toJson() {
		JSONObject result=null;
		try {
			result=new JSONObject();
			result.put("id",key.identifier);
			result.put("channel_id", channelId);
			if(tags!=null) {
				result.put("tag_codes",tags.toJsonArray());
			}
			if(period!=null) {
				result.put("period",period.toJson());
			}
			if(tlsId!=null) {
				result.put("ts_id", tlsId);
			}
		}
		catch(JSONException jsonx) {
			
		}		
		return result;	
	}
	
	/**
	 * Held weakly so this element does not keep its content item alive; getItem and getTitle
	 * return null once the item has been collected.
	 */
	public WeakReference <VMContentItem>item;
	
	
	/**
	 * Status codes; airingStatus only ever yields AIRED, AIRING or TO_AIR, because every branch
	 * overwrites the UNDEF start value.
	 */
	public static final int AIRING_IGNORE=-3;
	public static final int AIRING_UNDEF=-2;
	public static final int AIRING_AIRED=-1;
	public static final int AIRING_AIRING=0;
	public static final int AIRING_TO_AIR=1;
	public static final int AIRING_AND_LIVE=2;
	
	public boolean isAiringWithin(int minutes) {
		boolean result=false;
		long timestamp=(System.currentTimeMillis()/1000l)-minutes*60;
		
		if(!hasEnded(timestamp)) {
			if(!hasStartedAt(timestamp)) {
				result=true;
			}
		}
		return result;
	}
	
	/**
	 * Checks ended first, then airing. With start 100 and end 200, when 250 gives AIRED, 150 gives
	 * AIRING and 50 gives TO_AIR. With no period nothing has ended or is airing, so the result is
	 * TO_AIR.
	 */
	public int airingStatus(long when) {
		int result=AIRING_UNDEF;
		
		if(hasEnded(when)) {
			result=AIRING_AIRED;
		}
		else {
			if(isAiringAt(when)) {
				result=AIRING_AIRING;
			}
			else {
				result=AIRING_TO_AIR;
			}
		}
		return result;
	}
	
	public VMContentItem getItem() {
		return item!=null?item.get():null;
	}
	
	public VMBroadcastElement() {}
	
	public VMBroadcastElement(VMContentItem item) {
		super();
		this.item=new WeakReference <VMContentItem>(item);
	}
	
	public static VMBroadcastElement fromJson(JSONObject json,VMContentItem item) {
		return new VMBroadcastElement(json,item,false);
	}
	
	public static VMBroadcastElement fromJsonNullable(JSONObject json,VMContentItem item) {
		return json!=null?new VMBroadcastElement(json,item,true):null;
	}
	
	public VMBroadcastElement(JSONObject json,VMContentItem item) {
		this(json,item,false);
	}
	
	/**
	 * The item reference is set before parse because the compact branch writes the item's ownKey
	 * through it.
	 */
	public VMBroadcastElement(JSONObject json,VMContentItem item,boolean compactJson) {
		super();
		this.item=new WeakReference <VMContentItem>(item);
		parse(json,compactJson);
	}
	
	/**
	 * Seconds between end and start, cast to int; 0 when there is no period.
	 */
	public int getDuration() {
		int result=0;
		if(period!=null) {
			result=(int)(period.end-period.start);
		}
		return result;
	}
	
	public int getElapsedSecondsNow() {
		long now=System.currentTimeMillis()/1000l;
		return getElapsedSeconds(now);
	}
	
	/**
	 * Unlike its neighbours this dereferences period, so period must be set. With start 1000 and
	 * when 1600 the result is 600, and any time before start gives 0.
	 */
	public int getElapsedSeconds(long when) {
		int result=0;
		long elapsed=when-period.start;
		if(elapsed>0L) {
			result=(int)elapsed;
		}
		return result;
	}
	
	public long getEnd() {
		return (period!=null)?period.end:0l;
	}
	
	public long getStart() {
		return (period!=null)?period.start:0l;
	}
	
	public String getTitle() {			
		VMContentItem detail=item==null?null:item.get();
		return detail!=null?detail.getDisplaySubtitle():null;
	}
	
	public boolean isLive() {
		return hasEnded(System.currentTimeMillis()/1000l);
	}
	public boolean hasEnded(long timestamp) {
		boolean result=false;
		if(period!=null) {
			result=period.end<=timestamp;
		}
		return result;
	}
	
	public boolean hasStarted() {
		return hasStartedAt(System.currentTimeMillis()/1000l);
	}
	
	public boolean hasStartedAt(long timestamp) {
		boolean result=false;
		if(period!=null) {
			result=period.start<=timestamp;
		}
		return result;
	}
	
	public boolean isAiring() {
		return isAiringAt(System.currentTimeMillis()/1000);
	}
	
	/**
	 * Half-open range: true from start inclusive up to end exclusive, so at exactly end hasEnded
	 * is true and this is false.
	 */
	public boolean isAiringAt(long timestamp) {
		boolean result=false;
		if(period!=null) {
			result=period.start<=timestamp && period.end>timestamp;
		}
		return result;
	}
	
	/**
	 * True when the period starts at or after start plus minutes*60 seconds; with start 0 and
	 * minutes 10 the threshold is 600.
	 */
	public boolean isStartingWithin(long start,long minutes) {
		boolean result=false;
		if(period!=null) {
			long timestamp=start+minutes*60;
			result=period.start>=timestamp;
		}
		return result;
	}
	
	public boolean hasValidKey() {
		boolean result=false;
		if(key!=null) {
			result=key.isValid();
		}
		return result;
	}
	
	// the compact form uses short keys and carries the period fields on the object itself
	public void parse(JSONObject json, boolean compactJson) {
		if(!compactJson) {
			channelId=json.optString("channel_id", null);
			// In the full form the key is built only when "id" is present, so key can stay null;
			// hasValidKey covers that case.
			String keyStr=json.optString("id", null);
			if(keyStr!=null) {
				key=new VMCollectableKey(VMCollectableType.getBroadcast(), keyStr);
			}
			period=VMPeriod.fromJson(json.optJSONObject("period"));
		}
		else {
			// Compact keys: the tlsid value also becomes the referenced content item's ownKey.
			// Here channelId and the key identifier fall back to an empty string when chid or id
			// is missing, because optString is called without a null default.
			vcId=json.optString("vc_id", null);
			tlsId=json.optString("tlsid",null);
			if(tlsId!=null && item!=null) {
				VMContentItem referencedBroadcast=item.get();
				referencedBroadcast.ownKey=VMCollectableKey.fromString(tlsId);
			}
			channelId=json.optString("chid");
			key=new VMCollectableKey(json.optString("id"), VMCollectableType.getBroadcast());	
			period=VMPeriod.fromCompactJson(json);
			this.flags=json.optInt("fl",0);
		}		
	}
	
	
	
	@Override
	public String toString() {
		String ownTitle=getTitle();
		String start=Util.formatDisplayDate(getStart(), true, true, true);
		String end=Util.formatDisplayDate(getEnd(), true, true, true);
		return "[VMBroadcastElement title="+ownTitle+", start="+start+", end="+end+"]";
	}
	// Parcel
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes. item and tlsId are not carried, so on a
	 * parceled copy getItem and getTitle return null.
	 */
	public VMBroadcastElement(Parcel source) {
		vcId=source.readString();
		key=source.readParcelable(VMCollectableKey.class.getClassLoader());
		channelId=source.readString();
		period=source.readParcelable(VMPeriod.class.getClassLoader());
		tags=source.readParcelable(VMTagCollection.class.getClassLoader());
		flags=source.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(vcId);
		dest.writeParcelable(key, flags);
		dest.writeString(channelId);		
		dest.writeParcelable(period, flags);
		dest.writeParcelable(tags, flags);
		// this.flags is the element's own bit field, distinct from the Parcelable flags parameter
		// passed to the nested writes.
		dest.writeInt(this.flags);
	}
	
	public static final Parcelable.Creator<VMBroadcastElement> CREATOR = new Parcelable.Creator<VMBroadcastElement>() {
		@Override
		public VMBroadcastElement createFromParcel(Parcel source) {
			return new VMBroadcastElement(source);
		}
		
		@Override
		public VMBroadcastElement[] newArray(int size) {
			return new VMBroadcastElement[size];
		}
	};
}
