/*
 * Holds an editorial block of title, subtitle, body text, topic list and numeric rating, read from
 * a JSON object and carried through Parcels. The strings come from optString, so after JSON
 * parsing they are empty rather than null when absent, which is why the has* checks also test
 * length. A rating of -1 marks that none was given.
 */
package nl.mirofen.android.lib.models.content.elements;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public class VMEditorialElement implements Parcelable {
	/**
	 * Single table of the JSON key names used by the JSON constructor.
	 */
	private static final class EditorialKeys {
		static private String titleKey="title";
		static private String subtitleKey="subtitle";
		static private String textKey="text";
		static private String topicsKey="topics";
		static private String ratingKey="rating";

		static String getRatingKey() {
			return ratingKey;
		}

		static String getSubtitleKey() {
			return subtitleKey;
		};

		static String getTextKey() {
			return textKey;
		};

		static String getTitleKey() {
			return titleKey;
		};

		static String getTopicsKey() {
			return topicsKey;
		};
	};

	public static VMEditorialElement createEmpty(JSONObject json) {
		return new VMEditorialElement((JSONObject) null);
	};

	public static VMEditorialElement fromJson(JSONObject json) {
		VMEditorialElement result = json != null ? new VMEditorialElement(json)
				: null;
		return result;
	}

	/**
	 * -1 means no rating; hasRating and hasTextOrRating treat any value above -1 as present.
	 */
	public float rating = -1f;
	public String text = null;
	public String subtitle = null;
	public String title = null;
	public String[] topics = null;

	public VMEditorialElement() {

	};

	public VMEditorialElement(JSONObject json) {
		if (json != null) {
			title = json.optString(EditorialKeys.getTitleKey());
			subtitle = json.optString(EditorialKeys.getSubtitleKey());
			text = json.optString(EditorialKeys.getTextKey());
			// When present, the topics array is sized to the JSON array, with one string per slot
			// taken in index order.
			JSONArray topics = json.optJSONArray(EditorialKeys.getTopicsKey());
			if (topics != null) {
				this.topics = new String[topics.length()];
				for (int i = 0; i < topics.length(); ++i) {
					this.topics[i] = topics.optString(i);
				}
			}
			// isNull is true for a missing key or a JSON null, which leaves rating at -1.
			// Otherwise optDouble is narrowed to float, and a non-numeric value gives NaN.
			if (!json.isNull(EditorialKeys.getRatingKey())) {
				rating = (float) json.optDouble(EditorialKeys
						.getRatingKey());
			}
		}
	};
	
	public boolean hasRating() {
		return rating>-1f;
	}
	
	public boolean hasSubtitle() {
		return subtitle!=null && subtitle.length()>0;
	}
	
	public boolean hasText() {
		return text!=null && text.length()>0;
	}
	
	public boolean hasTitle() {
		return title!=null && title.length()>0;
	}
	
	public float getRating() {
		return rating;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}	
	
	public boolean hasTextOrRating() {
		return (this.text!=null && !this.text.isEmpty()) || this.rating>-1;
	}
	
	// Parcel
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order must match writeToParcel: title, subtitle, text, topics, rating.
	 */
	protected VMEditorialElement(Parcel source) {
		title = source.readString();
		subtitle = source.readString();
		text = source.readString();
		topics = source.createStringArray();
		rating = source.readFloat();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(subtitle);
		dest.writeString(text);
		dest.writeStringArray(topics);
		dest.writeFloat(rating);
	}

	public static final Parcelable.Creator<VMEditorialElement> CREATOR = new Parcelable.Creator<VMEditorialElement>() {
		@Override
		public VMEditorialElement createFromParcel(Parcel source) {
			return new VMEditorialElement(source);
		}

		@Override
		public VMEditorialElement[] newArray(int size) {
			return new VMEditorialElement[size];
		}
	};
}
