package nl.mirofen.android.lib.models.serviceprovider;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A provider or platform read from JSON; its natural order is by title.
 */
public class ServiceProvider implements Serializable, Comparable<ServiceProvider> {
	
	private static final long serialVersionUID = -2802322912476507048L;
	
	public int id;
	
	public String title;
	
	public String can;
	
	/**
	 * Icoon URL
	 */
	public String icon;
	
	/**
	 * Icoon Hash
	 */
	public int iconHash;
	
	/**
	 * Kanaal package lijst
	 * Wordt enkel gevuld als dit gegevens bevat, anders null
	 */
	public ArrayList<ServiceProvider> packages;
	
	/**
	 * Constructor
	 * 
	 * @param id
	 * @param title
	 * @param can
	 * @param icon
	 * @param iconHash
	 */
	public ServiceProvider(
			int id,
			String title,
			String can,
			String icon,
			int iconHash)
	{
		this.id = id;
		this.title = title;
		this.can = can;
		this.icon = icon;
		this.iconHash = iconHash;
	}
	
	/**
	 * Constructor voor JSONObject
	 * 
	 * @param jso
	 */
	public ServiceProvider(
			JSONObject jso)
	{
		this.id = jso.optInt("id", 0);
		this.title = jso.optString("t", null);
		this.can = jso.optString("can", null);
		this.icon = jso.optString("i", null);
		this.iconHash = jso.optInt("i_hsh", 0);
		
		// packages stays null when "pfs" is absent or not an array. Entries that cannot be read as
		// objects are skipped.
		JSONArray arr = jso.optJSONArray("pfs");
		if (arr != null) {
			
			this.packages = new ArrayList<ServiceProvider>();
			
			for (int i = 0, len = arr.length(); i < len; i++) {
				ServiceProvider p = null;
				try {
					p = new ServiceProvider(arr.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (p != null) {
					this.packages.add(p);
				}
			}
		}
	}

	/**
	 * Writes only the flat fields, under the keys the JSON constructor reads; packages are not
	 * written. Returns null if a put fails.
	 */
	public String toJSONString() {
		JSONObject jso = null;
		
		try {
			jso = new JSONObject();
			
			jso.put("id", this.id);
			jso.put("t", this.title);
			jso.put("can", this.can);
			jso.put("i", this.icon);
			jso.put("i_hsh", this.iconHash);
		
			return jso.toString();
		} catch (JSONException e) {
			return null;
		}
	}
	
	@Override
	public String toString() {
		return "[ServiceProvider id=" + this.id + 
				",title=" + this.title +
				",icon=" + this.icon + "]"; 
	}

	@Override
	public int compareTo(ServiceProvider another) {
		// Case-sensitive String order on title, so both titles must be non-null.
		return this.title.compareTo(another.title);
	}
}
