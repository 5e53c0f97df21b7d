/*
 * Editorial fragment whose only change is to report BannerZones.NO_ZONE as its banner zone.
 */
package nl.melveza.android.ellano.vertigo.editorial;

import app.ads.BannerZones;

public class PremiumEditorialFragment extends EditorialFragment {

	@Override
	public String getBannerZone() {
		return BannerZones.NO_ZONE;
	}

}
