package nl.mirofen.android.lib.models.serviceprovider;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Providers from a JSON array, plus all their packages flattened into one list. Both lists end up
 * sorted by title.
 */
public class ServiceProviderList {
	
	public ArrayList<ServiceProvider> providers;
	
	public ArrayList<ServiceProvider> packages;
	
	public ServiceProviderList(
			JSONArray arr)
	{
		this.providers = new ArrayList<ServiceProvider>();
		
		for (int i = 0, len = arr.length(); i < len; i++) {
			ServiceProvider obj = null;
			try {
				obj = new ServiceProvider(arr.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (obj != null) {
				this.providers.add(obj);
			}
		}
		
		this.packages = new ArrayList<ServiceProvider>();
		
		// Flattening comes before sorting, so packages end in title order rather than provider
		// order.
		for (int i = 0; i < this.providers.size(); i++) {
			ServiceProvider obj = this.providers.get(i);
			
			// Providers zonder "pfs" hebben geen package lijst
			if (obj.packages == null) {
				continue;
			}
			
			for (int j = 0; j < obj.packages.size(); j++) {
				this.packages.add(obj.packages.get(j));
			}
		}
		
		// Sorting requires every provider and package title to be non-null.
		Collections.sort(this.providers);
		Collections.sort(this.packages);
	}

}
