/*
 * Carries descriptive metadata for a collectable: production country and year, duration, rating,
 * NIC code, genres and people grouped by role. Two parsers fill it: fromJson reads the nested info
 * object of a full detail response, and fromContentItemJson reads short keys straight from a
 * compact content item. Both build four ItemArray lists and index those same instances in
 * peopleByRole under directors, actors, presenters and writers. Parceling carries only country,
 * year and NIC code.
 */
package nl.mirofen.android.lib.models.content.elements;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMContentItem;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config2.ItemArray;
import app.json.JsonInfo;

public class VMInfoElement implements Parcelable {
	public String productionCountry=null;
	public String productionYear=null;
	public int duration=0;
	public int rating=-1;
	public String nicCode=null;
	public String secondaryGenre=null;
	
	public String[] keywords=null;
	
	/**
	 * One genre entry; epgId defaults to 0, and the id and name to null, when absent from the
	 * JSON.
	 */
	public static class VMGenre {
		public int epgId;
		public String genreId;
		public String name;
		
		public VMGenre(int epgId,String genreId,String name) {
			this.epgId=epgId;
			this.genreId=genreId;
			this.name=name;
		}
		
		public static VMGenre fromJson(JSONObject json) {
			VMGenre result=null;
			if(json!=null) {
				int epgId=json.optInt("epg_id",0);
				String genreId=json.optString("id", null);
				String name=json.optString("name",null);
				result=new VMGenre(epgId,genreId,name);
			}
			return result;
		}
	}
	
	private boolean hasFullInfo=false;
	
	/**
	 * Builds itself from a JSON array, skipping entries that are not objects; a null array gives
	 * an empty list.
	 */
	public static class VMGenreList extends ArrayList <VMGenre> {
		private static final long serialVersionUID=-876192450214269597L;
		
		public VMGenreList(JSONArray json) {
			super();
			if(json!=null) {
				int count=json.length();
				for(int j=0;j<count;++j) {
					VMGenre genre=VMGenre.fromJson(json.optJSONObject(j));
					if(genre!=null) {
						add(genre);
					}
				}
			}
		}
	}
	
	public VMGenreList genres=null;
	
	public HashMap <String,ItemArray>peopleByRole;
	public ItemArray writers=null;
	public ItemArray directors=null;
	public ItemArray actors=null;
	public ItemArray presenters=null;
	public String mediaGroupId=null;
			
	/**
	 * Always returns an element, empty apart from its collectable link when JsonInfo.hasInfo
	 * rejects the input or no info object is present. Rating is read from the outer json, not from
	 * info, and stays -1 when it is null or missing. genres is set only when info holds a genres
	 * array, so it may remain null.
	 */
	public static VMInfoElement fromJson(JSONObject json,VMCollectable detail) {
		VMInfoElement result=new VMInfoElement(detail);
		if(JsonInfo.hasInfo(json)) {
			JSONObject info=json.optJSONObject("info");
			if(info!=null) {
				result.productionCountry=info.optString("production_country",null);
				result.productionYear=info.optString("production_year",null);
				result.duration=info.optInt("duration",0);
				result.nicCode=info.optString("nic",null);
				result.writers=new ItemArray(info.optJSONArray("writers"));
				result.directors=new ItemArray(info.optJSONArray("directors"));
				result.actors=new ItemArray(info.optJSONArray("actors"));
				result.presenters=new ItemArray(info.optJSONArray("presenters"));
				if(!json.isNull("rating")) {
					result.rating=json.optInt("rating",-1);
				}
				// The map holds the same ItemArray instances as the role fields, so a change made
				// through either one is seen through both.
				result.peopleByRole=new HashMap <String,ItemArray>();
				result.peopleByRole.put("directors", result.directors);
				result.peopleByRole.put("actors", result.actors);
				result.peopleByRole.put("presenters", result.presenters);
				result.peopleByRole.put("writers", result.writers);
				
				
				result.keywords=null;
				if(!info.isNull("genres")) {
					JSONArray genres=info.optJSONArray("genres");
					if(genres!=null) {
						result.genres=new VMGenreList(genres);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Compact form, so json must not be null. mgid and gen2 become empty strings when absent,
	 * while cntr and yr become null because they pass a null default; dur falls back to 0 and rt
	 * to -1.
	 */
	public static VMInfoElement fromContentItemJson(JSONObject json,VMContentItem broadcast) {
		VMInfoElement result=new VMInfoElement(broadcast);
		
		result.mediaGroupId=json.optString("mgid");
		result.secondaryGenre=json.optString("gen2");
		result.duration=json.optInt("dur");
		result.rating=json.optInt("rt",-1);
		
		result.productionCountry=json.optString("cntr",null);
		result.productionYear=json.optString("yr",null);
		result.peopleByRole=new HashMap <String,ItemArray>();
		
		result.writers=new ItemArray(json.optJSONArray("writers"));
		result.directors=new ItemArray(json.optJSONArray("directors"));
		result.actors=new ItemArray(json.optJSONArray("actors"));
		result.presenters=new ItemArray(json.optJSONArray("presenters"));
		
		result.peopleByRole=new HashMap <String,ItemArray>();
		result.peopleByRole.put("directors", result.directors);
		result.peopleByRole.put("actors", result.actors);
		result.peopleByRole.put("presenters", result.presenters);
		result.peopleByRole.put("writers", result.writers);
		
		result.hasFullInfo=false;
		
		return result;
	}
	
	/**
	 * The first genre in list order counts as primary; the result is null when genres is null or
	 * empty.
	 */
	public String getPrimaryGenreName() {		
		return genres!=null && genres.size()!=0?genres.get(0).name:null;
	}
	
	public boolean hasRating() {
		return rating>-1;
	}
	
	/**
	 * Weak link back to the owning collectable; it is left null when the constructor receives
	 * null.
	 */
	public WeakReference <VMCollectable>collectable;
	
	public VMInfoElement(VMCollectable collectable) {
		super();
		if(collectable!=null) {
			this.collectable=new WeakReference <VMCollectable>(collectable);
		}
	}
	
	public VMInfoElement() {}
	
	// Parcelable
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads country, year and NIC code in the order writeToParcel writes them. Every other field
	 * keeps its default, so duration is 0 and rating -1 after unparceling.
	 */
	public VMInfoElement(Parcel source) {
		productionCountry=source.readString();
		productionYear=source.readString();
		nicCode=source.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest,int flags) {
		dest.writeString(this.productionCountry);
		dest.writeString(this.productionYear);
		dest.writeString(this.nicCode);
	}
	
	public static final Parcelable.Creator<VMInfoElement> CREATOR=new Parcelable.Creator<VMInfoElement>() {
		@Override
		public VMInfoElement createFromParcel(Parcel source) {
			return new VMInfoElement(source);
		}
		
		@Override
		public VMInfoElement[] newArray(int size) {
			return new VMInfoElement[size];
		}
	};	
}
