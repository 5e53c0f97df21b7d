/*
 * Models one channel package: an id, a title, a standard flag and the channel ids it holds.
 * Instances are built from plain values, from a raw channel-id array as a standard package titled
 * "custom", or from a JSON object. toStringArray turns a list of them into their titles.
 */
package nl.mirofen.android.lib.models.serviceprovider;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicePackage implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 9019209243597027787L;
		
	public int id;
	
	public String title;
	
	public boolean standard;
	
	public ArrayList<String> channels;
	
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	 * Returns a shallow clone, so the copy shares the channels list with this instance; returns
	 * null only if cloning throws.
	 */
	public Object copy () {
		try {
			return this.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public ServicePackage(
			int id)
	{
		this.id = id;
		this.title = null;
		this.standard = false;
		this.channels = null;
	}
	
	public ServicePackage(
			int id, 
			String title)
	{
		this.id = id;
		this.title = title;
		this.standard = false;
		this.channels = null;
	}
	
	public ServicePackage(
			String channels[]) {
		this.id = 0;
		this.title = "custom";
		this.standard = true;
		this.channels = new ArrayList<String>();

		// Null entries are dropped, so {"a", null, "b"} yields a two-item list.
		for (int i = 0; i < channels.length; i++) {
			if (channels[i] != null) {
				this.channels.add(channels[i]);
			}
		}
	}
	
	/**
	 * Constructor voor JSONObject
	 * 
	 * @param jso
	 */
	public ServicePackage(
			JSONObject jso)
	{
		JSONArray jsarr = null;
			
		this.id = jso.optInt("id", 0);
		this.title = jso.optString("t", null);
			
		// A package with no "def" key counts as standard.
		this.standard = jso.optBoolean("def", true);
			
		this.channels = new ArrayList<String>();
		
		try {
			// A missing or non-array "pchs" key throws here; the stack trace is printed and
			// channels stays empty.
			jsarr = jso.getJSONArray("pchs");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (jsarr != null) {
			for (int i = 0; i < jsarr.length(); i++)
			{
				String s = null;
				try {
					s = jsarr.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (s != null) {
					this.channels.add(s);
				}
			}
		}
	}
	
	public ServicePackage(
			int id,
			String title,
			boolean standard,
			ArrayList<String> channels) {
		this.id = id;
		this.title = title;
		this.standard = standard;
		this.channels = channels;
	}
	
	public static String[] toStringArray(
			ArrayList<ServicePackage> packages) {
		
		if (packages == null) {
			return null;
		}
		
		// Keeps the list order; a package with no title gives a null slot.
		String ret[] = new String[packages.size()];
		
		for (int i = 0, len = packages.size(); i < len; i++) {
			ret[i] = packages.get(i).title;
		}
		
		return ret;
	}

}
