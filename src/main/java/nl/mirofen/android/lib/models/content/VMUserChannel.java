/*
 * Holds one channel entry in a user's selection, a channel code and its position, read from and
 * written to JSON under the keys "channel_code" and "position". A channel counts as available
 * whenever it has a code.
 */
package nl.mirofen.android.lib.models.content;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User channel.
 *
 * Contains a selection of channel values.
 */
public class VMUserChannel extends VMCollectable {
	public static final String USERCHANNEL_ITEM_CHANNEL_CODE = "channel_code";
	public static final String USERCHANNEL_ITEM_POSITION = "position";

	public int channelPosition = 0;
	public String channelCode = null;

	/**
	 * Constructor.
	 */
    public VMUserChannel() {
    }

	@Override
    public void readJson(final JSONObject jsonObject) {
    	// Position defaults to 0 and the code to null when the keys are absent.
    	channelPosition = jsonObject.optInt(USERCHANNEL_ITEM_POSITION, 0);
    	channelCode = jsonObject.optString(USERCHANNEL_ITEM_CHANNEL_CODE, null);
	}

	@Override
	public boolean isAvailable() {
		return channelCode != null;
	}



	@Override
    public String toString() {
        return 
        "[VMUserChannel channelCode="+
        channelCode +
        "]";
    }

    public JSONObject toJson() {
    	JSONObject jsonObject = null;
    	
    	try {
    		jsonObject = new JSONObject();
    		jsonObject.put(USERCHANNEL_ITEM_CHANNEL_CODE, channelCode);
    		jsonObject.put(USERCHANNEL_ITEM_POSITION, channelPosition);
			
    	} catch (final JSONException e) {
	        // On failure the stack trace is printed and null is returned.
	        e.printStackTrace();
	        jsonObject = null;
	    }
    	
    	return jsonObject;
	}
	
	/**
	 * Used by VMUserPlatform, which passes each channel's index in the ordered list as its
	 * position.
	 */
	public VMUserChannel(final int position, final String channelCode) {
		this.channelPosition = position;
		this.channelCode = channelCode;
	}
	
	@Override
    public int describeContents() {
		return 0;
	}

	@Override
    public void writeToParcel(Parcel parcel, int flags) {
	}
}
