/*
 * Parses one provider's package offer from JSON: the provider from "cmp", its channels from
 * "pchs", and its packages from "pks". The packages are split into standard and optional lists by
 * each package's flag. PackageChannel holds one channel entry and reads it in two key layouts:
 * short keys through its JSONObject constructor, and long keys through fromSettingJSONObject.
 */
package nl.mirofen.android.lib.models.serviceprovider;

import java.io.Serializable;
import java.util.ArrayList;

import nl.mirofen.android.lib.models.content.VMUserChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceProviderPackage {
	
	public int id;
	
	public String title;
	
	public String can;
	
	public String icon;
	
	public int iconHash;
	
	public ServiceProvider provider;
	
	public ArrayList<PackageChannel> channels;
	
	public ArrayList<ServicePackage> standardPackages;
	
	public ArrayList<ServicePackage> optionalPackages;
	
	
	public static class PackageChannel implements Serializable {
				
		private static final long serialVersionUID = 7355329382604481530L;

		public String id;
		
		public String title;
		
		public String channelId;
		
		public String channelNumber;

		public String channelQuality;

		public PackageChannel(String id, String title, String channelId, String channelNumber, String channelQuality) {
			this.id = id;
			this.title = title;
			this.channelId = channelId;
			this.channelNumber = channelNumber;
			this.channelQuality = channelQuality;
		}

		public PackageChannel(VMUserChannel userChannel) {
			this(userChannel.channelCode);
		}

		/**
		 * Sets only channelId; id, title, number and quality stay null.
		 */
		public PackageChannel(String id) {
			this.channelId = id;
		}
		
		public PackageChannel(
				JSONObject jso) {
			// A missing id becomes the string "0", not null.
			this.id = jso.optString("id", "0");
			this.title = jso.optString("t", null);
			
			this.channelId = jso.optString("chid", null);
			this.channelNumber = jso.optString("chnr", null);
			this.channelQuality = jso.optString("q", null);
		}

		/**
		 * Writes the same short keys the JSONObject constructor reads, so the output round-trips
		 * through that constructor and not through fromSettingJSONObject; org.json drops keys
		 * whose value is null.
		 */
		public JSONObject toJSONObject() {
			try {
				JSONObject obj = new JSONObject();

				obj.put("id", this.id);
				obj.put("t", this.title);
				obj.put("chid", this.channelId);
				obj.put("chnr", this.channelNumber);
				obj.put("q", this.channelQuality);

				return obj;
			} catch (JSONException e) {
				return null;
			}

		}

		public static PackageChannel fromSettingJSONObject(
				JSONObject jso)
		{
			String id = jso.optString("id", "0");
			String title = jso.optString("title", null);

			String channelId = jso.optString("channelId", null);
			String channelNumber = jso.optString("channelNumber", null);
			String channelQuality = jso.optString("channelQuality", null);

			return new PackageChannel(id, title, channelId, channelNumber, channelQuality);
		}
	}
	
	/**
	 * Constructor
	 * 
	 * @param jso
	 */
	public ServiceProviderPackage(
			JSONObject jso) {
		JSONArray arr = null;
		
		this.id = jso.optInt("id", 0);
		this.title = jso.optString("t", null);
		this.can = jso.optString("can", null);
		this.icon = jso.optString("i", null);
		this.iconHash = jso.optInt("i_hsh", 0);
		
		JSONObject cmp = null;
		try {
			// A missing "cmp" object leaves provider null after the stack trace is printed.
			cmp = jso.getJSONObject("cmp");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (cmp != null) {
			this.provider = new ServiceProvider(cmp);
		}
		
		this.channels = new ArrayList<PackageChannel>();
		
		try {
			arr = jso.getJSONArray("pchs");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (arr != null) {
			// Each readable channel object is added; entries that are not objects are skipped.
			for (int i = 0, len = arr.length(); i < len; i++) {
				JSONObject chobj = null;
				try {
					chobj = arr.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (chobj != null) {
					this.channels.add(new PackageChannel(chobj));
				}
			}
		}
		
		this.standardPackages = new ArrayList<ServicePackage>();
		this.optionalPackages = new ArrayList<ServicePackage>();
		
		try {
			arr = jso.getJSONArray("pks");
		} catch (JSONException e) {
			e.printStackTrace();
			// arr still holds the "pchs" array when getJSONArray throws, so it must be cleared
			// here or the channel objects would be parsed as packages.
			arr = null;
		}
		
		if (arr != null) {
			for (int i = 0, len = arr.length(); i < len; i++) {
				JSONObject pkg = null;
				try {
					pkg = arr.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (pkg != null) {
					ServicePackage packageObj = new ServicePackage(pkg);
					
					// A package without a "def" key lands in standardPackages, since
					// ServicePackage defaults the flag to true.
					if (packageObj.standard) {
						this.standardPackages.add(packageObj);
					} else {
						this.optionalPackages.add(packageObj);
					}
				}
			}
		}
	}

}
