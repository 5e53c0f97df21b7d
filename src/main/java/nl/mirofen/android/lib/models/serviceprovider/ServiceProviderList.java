/*
 * Builds two title-sorted lists from a JSON array of providers: the providers themselves, and
 * every nested package they carry flattened into one list.
 */
package nl.mirofen.android.lib.models.serviceprovider;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public class ServiceProviderList {
	
	public ArrayList<ServiceProvider> providers;
	
	public ArrayList<ServiceProvider> packages;
	
	public ServiceProviderList(
			JSONArray arr)
	{
		this.providers = new ArrayList<ServiceProvider>();
		
		// Entries that are not JSON objects are skipped after their stack trace is printed.
		for (int i = 0, len = arr.length(); i < len; i++) {
			ServiceProvider provider = null;
			try {
				provider = new ServiceProvider(arr.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (provider != null) {
				this.providers.add(provider);
			}
		}
		
		this.packages = new ArrayList<ServiceProvider>();
		
		for (int i = 0; i < this.providers.size(); i++) {
			ServiceProvider provider = this.providers.get(i);
			
			// Providers zonder "pfs" hebben geen package lijst
			if (provider.packages == null) {
				continue;
			}
			
			for (int j = 0; j < provider.packages.size(); j++) {
				this.packages.add(provider.packages.get(j));
			}
		}
		
		// Both sorts use ServiceProvider.compareTo, a case-sensitive String comparison of titles,
		// so "Zeta" sorts before "alpha".
		Collections.sort(this.providers);
		Collections.sort(this.packages);
	}

}
