/*
 * Holds a user's setup for one platform: the platform code, its position, a favorite flag,
 * subscribed package ids and an ordered channel list. It is built from JSON, from explicit values,
 * or from ServiceProviderChannelPrefs. In the last case the standard package is placed ahead of
 * the optional ones, and the ordered channel ids become VMUserChannel entries numbered by index.
 * toJson writes the package ids as an array and the channels as an object keyed by channel code.
 */
package nl.mirofen.android.lib.models.content;

import android.os.Parcel;

import java.util.ArrayList;

import nl.mirofen.android.lib.models.serviceprovider.ServicePackage;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProviderChannelPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User platform.
 */
public class VMUserPlatform extends VMCollectable {
	public static final String USERPLATFORM_ITEM_POSITION      = "position";
	public static final String USERPLATFORM_ITEM_PLATFORM_CODE = "platform_code";
	public static final String USERPLATFORM_ITEM_CHANNELS      = "channels";
	public static final String USERPLATFORM_ITEM_FAVORITE      = "favorite";
	public static final String USERPLATFORM_ITEM_PACKAGEIDS    = "package_ids";

	public int platformPosition = 0;
	public String platformCode = null;
	public boolean favorite = false;
	public int[] packageIds = null;

	public ArrayList<ServicePackage> packages = null;
	public VMUserChannel[] channels = null;

	/**
	 * Constructor.
	 */
	public VMUserPlatform() {
	}

	/**
	 * Return new list of packages with the first package inserted
	 */
	private static ArrayList<ServicePackage> prependPackage(final ServicePackage package1, final ArrayList<ServicePackage> packages) {
		// Returns a new list and leaves the input list untouched; a null input list throws
		// NullPointerException in the loop.
		final ArrayList<ServicePackage> result = new ArrayList<ServicePackage>();
		result.add(package1);
		for(ServicePackage package2 : packages) {
			result.add(package2);
		}

		return result;
	}

	// Read objects from the JSONObject
	@Override
    public void readJson(JSONObject jsonObject) {
		platformCode = jsonObject.optString(USERPLATFORM_ITEM_PLATFORM_CODE, null);
		platformPosition = jsonObject.optInt(USERPLATFORM_ITEM_POSITION, 0);
		favorite = jsonObject.optBoolean(USERPLATFORM_ITEM_FAVORITE, false);

		JSONArray jsonArray = jsonObject.optJSONArray(USERPLATFORM_ITEM_PACKAGEIDS);
		if(jsonArray != null) {
			// Each entry is read as text and parsed, so numbers and numeric strings both work; for
			// example, 5 and "5" both give 5, while a non-numeric entry throws
			// NumberFormatException.
			packageIds = new int[jsonArray.length()];

			for(int i = 0, length = jsonArray.length(); i < length; ++i) {
				packageIds[i] = Integer.valueOf(jsonArray.optString(i));
			}
		}

		jsonArray = jsonObject.optJSONArray(USERPLATFORM_ITEM_CHANNELS);
		if(jsonArray != null) {
			// The channels are read as a JSON array of objects, each parsed by
			// VMUserChannel.readJson in array order.
			channels = new VMUserChannel[jsonArray.length()];

			for(int i = 0, length = jsonArray.length(); i < length; ++i) {
				channels[i] = new VMUserChannel();
				channels[i].readJson(jsonArray.optJSONObject(i));
			}
		}
	}

	@Override
    public String toString() {
        return 
        "[VMUserPlatform platformCode="+
        platformCode +
        "]";
    }

    public JSONObject toJson() {
    	JSONObject jsonObject = null;
    	
    	try {
    		jsonObject = new JSONObject();
    		jsonObject.put(USERPLATFORM_ITEM_PLATFORM_CODE, platformCode);
    		jsonObject.put(USERPLATFORM_ITEM_POSITION, platformPosition);
    		jsonObject.put(USERPLATFORM_ITEM_FAVORITE, favorite);
    		
    		JSONArray jsonArray = new JSONArray();
    		
    		if(packageIds != null) {
	    		// A null packageIds still produces an empty "package_ids" array.
	    		for(int i = 0; i < packageIds.length; ++i) {
	    			jsonArray.put(packageIds[i]);
	    		}
    		}
   			jsonObject.put(USERPLATFORM_ITEM_PACKAGEIDS, jsonArray);
   			
   			// Each channel's JSON is stored under its channel code, so two channels with the same
   			// code leave only the last one.
   			JSONObject jsonArray2 = new JSONObject();
   			
   			if(channels != null) {
   				VMUserChannel channel;
   				
   				for(int i = 0; i < channels.length; ++i) {
   					channel = channels[i];
   					jsonArray2.put(channel.channelCode, channel.toJson());
    			}
   	   		}
   			
   			jsonObject.put(USERPLATFORM_ITEM_CHANNELS, jsonArray2);
    		
    	} catch (final JSONException e) {
	        // Any JSONException makes the method return null.
	        jsonObject = null;
	    }
    	
    	return jsonObject;
	}

	public VMUserPlatform(final String platformCode, final int position, final boolean favorite, final ArrayList<ServicePackage> packages, final String[] channels) {
		this.platformCode = platformCode;
		this.platformPosition = position;
		this.favorite = favorite;
		this.packages = packages;

		// The packages list must be non-null; ids are copied in list order, and the field keeps
		// the same list reference.
		packageIds = new int[packages.size()];
		for(int i = 0; i < this.packages.size(); ++i) {
			packageIds[i] = this.packages.get(i).id;
		}

		if(channels != null) {
			this.channels = new VMUserChannel[channels.length];
			for(int i = 0, length = channels.length; i < length; ++i) {
				// Each channel's position is its index in the array; for example, {"a","b"} gives
				// a at 0 and b at 1. A null array leaves channels null.
				this.channels[i] = new VMUserChannel(i, channels[i]);
			}
		}
	}

	public VMUserPlatform(final ServiceProviderChannelPrefs serviceProviderChannelPrefs) {
		// Platforms built from provider preferences start at position 0, are not favorites, and
		// use the provider platform's can value as their code.
		this(
				serviceProviderChannelPrefs.providerPlatform.can,
				0,
				false,
				prependPackage(serviceProviderChannelPrefs.standardPackages, serviceProviderChannelPrefs.optionalPackages), 
				serviceProviderChannelPrefs.getOrderedChannelIdList()
		);
	}

	public VMUserPlatform(final String platformCode, final int position, final boolean favorite, final ArrayList<ServicePackage> packages, final ArrayList<String> channels) {
		// The list is converted to an array, and a null list is passed through as null so that
		// channels stays null.
		this(platformCode, position, favorite, packages, (channels != null ? channels.toArray(new String[channels.size()]) : null));
	}

	/**
	 * User platform items are never reported as available.
	 */
	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
    public void writeToParcel(final Parcel parcel, final int flags) {
	}
}
