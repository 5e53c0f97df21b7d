package nl.mirofen.android.lib.models.content.elements;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMEditorialItem;
import nl.mirofen.android.lib.models.content.collections.VMMediaCollection;

import org.json.JSONArray;
import org.json.JSONObject;

public class VMFlexibleEditorialElement implements Parcelable {
	/**
	 * Sort key; it defaults to 0 when the JSON has no position, which places such blocks before
	 * any with a positive position.
	 */
	public int position=0;
	public VMEditorialElement editorial=null;
	public VMMediaElement image=null;
	public VMMediaCollection media=null;
	public VMEditorialItem.VMTopicElement topic=null;
	public VMLinkElement link=null;
	public VMCollectable related=null;
	public VMSocialElement social=null;
	public VMCopyrightElement copyright=null;
	
	public VMFlexibleEditorialElement() {}
	
	/**
	 * Returns null only for a null array; a non-null array whose entries are all skipped yields an
	 * empty array. Entries that are not JSON objects are dropped.
	 */
	public static VMFlexibleEditorialElement[] fromJsonArray(final VMCollectable context,JSONArray array) {
		VMFlexibleEditorialElement[] result=null; 
		if(array!=null) {
			List <VMFlexibleEditorialElement>elements=new ArrayList <VMFlexibleEditorialElement>();
			int count=array.length();
			for(int idx=0;idx<count;++idx) {
				VMFlexibleEditorialElement el=fromJson(context,array.optJSONObject(idx));
				if(el!=null) {
					elements.add(el);
				}
			}
			if(elements.size()>0) {
				// Ascending by position. Collections.sort is stable, so blocks with equal
				// positions keep their array order: positions 2, 1, 2 become 1, 2, 2, with the two
				// 2s in their original order.
				Collections.sort(elements,new Comparator<VMFlexibleEditorialElement>() {
					@Override
					public int compare(VMFlexibleEditorialElement lhs,VMFlexibleEditorialElement rhs) {
						return lhs.position-rhs.position;
					}
				});
			}
			result=elements.toArray(new VMFlexibleEditorialElement[elements.size()]);
		}
		return result;
	}
	
	/**
	 * context must be a VMCollectableDetail or null; any other collectable makes the cast for the
	 * topic throw ClassCastException.
	 */
	private static VMFlexibleEditorialElement fromJson(final VMCollectable context,JSONObject json) {
		VMFlexibleEditorialElement result=null;
		if(json!=null) {
			result=new VMFlexibleEditorialElement();
			result.position=json.optInt("position");
			result.editorial=VMEditorialElement.fromJson(json.optJSONObject("alinea"));
			result.image=VMMediaElement.fromVideoFields(context,json.optJSONObject("image"));
			result.media=VMMediaCollection.create(context,json.optJSONArray("media"));
			result.topic = VMEditorialItem.VMTopicElement.parse((VMCollectableDetail)context, json.optJSONObject("topic"));
			result.link=VMLinkElement.fromJson(json.optJSONObject("link"));
			// The related collectable is parsed on its own, without the context.
			result.related=VMContentItem.createFromJson(json.optJSONObject("related_collectable"));
			result.social=VMSocialElement.fromJson(json.optJSONObject("social"));
			result.copyright=VMCopyrightElement.fromJson(json.optJSONObject("copyright"));
		}
		return result;
	}
	
	// Parcel
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the nine fields in the order writeToParcel writes them, and each nested part is read
	 * with its own class's loader.
	 */
	protected VMFlexibleEditorialElement(Parcel source) {
		this.position=source.readInt();
		this.editorial=source.readParcelable(VMEditorialElement.class.getClassLoader());
		this.image=source.readParcelable(VMMediaElement.class.getClassLoader());
		this.media=source.readParcelable(VMMediaCollection.class.getClassLoader());
		this.topic=source.readParcelable(VMEditorialItem.VMTopicElement.class.getClassLoader());
		this.link=source.readParcelable(VMLinkElement.class.getClassLoader());
		this.related=source.readParcelable(VMCollectable.class.getClassLoader());
		this.social=source.readParcelable(VMSocialElement.class.getClassLoader());
		this.copyright=source.readParcelable(VMCopyrightElement.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.position);
		dest.writeParcelable(editorial, flags);
		dest.writeParcelable(image, flags);
		dest.writeParcelable(media, flags);
		dest.writeParcelable(topic, flags);
		dest.writeParcelable(link, flags);
		dest.writeParcelable(related, flags);
		dest.writeParcelable(social, flags);
		dest.writeParcelable(copyright, flags);
	}

	public static final Parcelable.Creator<VMFlexibleEditorialElement> CREATOR = new Parcelable.Creator<VMFlexibleEditorialElement>() {
		@Override
		public VMFlexibleEditorialElement createFromParcel(Parcel source) {
			return new VMFlexibleEditorialElement(source);
		}

		@Override
		public VMFlexibleEditorialElement[] newArray(int size) {
			return new VMFlexibleEditorialElement[size];
		}
	};
}
