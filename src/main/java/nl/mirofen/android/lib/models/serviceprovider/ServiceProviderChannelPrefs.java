package nl.mirofen.android.lib.models.serviceprovider;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import nl.mirofen.android.lib.R;
import nl.mirofen.android.lib.Util;

import org.json.JSONObject;

/**
 * The chosen provider, standard package and optional packages, plus the channel list used to look
 * up channel numbers.
 */
public class ServiceProviderChannelPrefs implements Serializable {

	private static final long serialVersionUID = -3987181158118061679L;

	public ServiceProvider providerPlatform;

	public ServiceProvider provider;

	/**
	 * Kanalen
	 */
	public ArrayList<ServiceProviderPackage.PackageChannel> channels;

	/**
	 * Standaard pakket
	 */
	public ServicePackage standardPackages;

	/**
	 * Optionele pakketten
	 */
	public ArrayList<ServicePackage> optionalPackages;

	/**
	 * Geef alle channels voor de gegeven channelId
	 */
	public ArrayList<ServiceProviderPackage.PackageChannel> getChannel(String channelId) {
		// A channel matches on either id or channelId, so one channelId can yield several entries.
		// Never returns null; no channels gives an empty list.
		ArrayList<ServiceProviderPackage.PackageChannel> ret = new ArrayList<>();

		if (this.channels == null || this.channels.size() == 0) {
			return ret;
		}

		for (int i = 0; i < this.channels.size(); i++) {
			ServiceProviderPackage.PackageChannel ch = this.channels.get(i);
			if (ch != null && (
					(ch.id != null && ch.id.equals(channelId))
							|| (ch.channelId != null && ch.channelId.equals(channelId))
			)) {
				ret.add(ch);
			}
		}

		return ret;
	}

	/**
	 * Kanaalnummers
	 */
	public static class ChannelNumberPair {
		public String number = null;

		public String hdNumber = null;
	}

	/**
	 * Kanaalnummers (HD)
	 */
	public ChannelNumberPair getChannelNR(String channelId) {
		ArrayList<ServiceProviderPackage.PackageChannel> list = getChannel(channelId);

		if (list == null) {
			return null;
		}

		// Entries without a quality are ignored. When several entries share a quality, the last
		// one wins.
		ChannelNumberPair ret = new ChannelNumberPair();
		for (ServiceProviderPackage.PackageChannel packageChannel : list) {
			if (packageChannel.channelQuality == null) {
				continue;
			}

			if (packageChannel.channelQuality.equals("HD")) {
				ret.hdNumber = packageChannel.channelNumber;
			}
			else {
				ret.number = packageChannel.channelNumber;
			}
		}

		return ret;
	}

	/**
	 * Geef een geformatteerde kanaalnummer-string terug.
	 *
	 * @param channelId Het kenmerk van het kanaal
	 */
	public String getChannelNrText(String channelId) {
		ChannelNumberPair pair = getChannelNR(channelId);

		if (pair == null || (pair.hdNumber == null && pair.number == null)) {
			return null;
		}
		else {
			String nr = pair.number;
			String nrHd = pair.hdNumber;

			// With both numbers present, the lower one comes first, and a number that cannot be
			// parsed counts as 0. For example, 12 and 512 give "Kanaal 12 / 512 (HD)"; on a tie
			// the HD number comes first.
			if ((nr != null && !nr.isEmpty()) && (nrHd != null && !nrHd.isEmpty())) {
				if (Util.parseIntOrDefault(pair.number, 0) < Util.parseIntOrDefault(pair.hdNumber, 0)) {
					return "Kanaal " + pair.number + " / " + pair.hdNumber + " (HD)";
				} else {
					return "Kanaal " + pair.hdNumber + " (HD) / " + pair.number;
				}
			}

			if (nr != null && !nr.isEmpty()) {
				return "Kanaal " + pair.number;
			}
			else if (nrHd != null && !nrHd.isEmpty()) {
				return "Kanaal " + pair.hdNumber + " (HD)"; // Kanaal in HD
			}
		}

		return null;
	}

	/**
	 * Geef aan of dit kanaal voorkomt in de gekozen pakketten
	 *
	 * @param channelId
	 */
	public boolean getIsInPackage(String channelId) {
		// Requires standardPackages and the channels of every optional package to be non-null.
		boolean r = this.standardPackages.channels.contains(channelId);

		if (!r && this.optionalPackages != null) {
			for (ServicePackage p : this.optionalPackages) {
				r = p.channels.contains(channelId);
				if (r) {
					break;
				}
			}
		}

		return r;
	}

	/**
	 * Geef de key-volgorde van de channelId-lijst
	 */
	public ArrayList<String> getOrderedChannelIdList() {
		// Keeps the order of the channel list and drops repeated channelIds, keeping the first.
		// Membership is tested on ch.id, but channelId is what gets collected.
		ArrayList<String> list = new ArrayList<>();

		if (channels != null) {
			for (int i = 0, cLen = channels.size(); i < cLen; i++) {
				ServiceProviderPackage.PackageChannel ch = channels.get(i);
				if (ch != null && this.getIsInPackage(ch.id)) {
					if (!list.contains(ch.channelId)) {
						list.add(ch.channelId);
					}
				}
			}
		}

		return list;
	}

	/**
	 * Geef een geformatteerde string
	 * FIXME: Moet vertaalbaar
	 *
	 * @param context The context
	 *
	 * @return The formatted string
	 */
	public String stringify(Context context) {
		// optionalPackages must be non-null here; a missing standard package shows as "NULL!".
		return stringify(context, this.standardPackages == null ? "NULL!" : this.standardPackages.title, this.optionalPackages.size());
	}

	/**
	 * Geef een geformatteerde string
	 * FIXME: Moet vertaalbaar
	 *
	 * @param context The context
	 * @param packageTitle The title of the standard package
	 * @param optionalPackages The amount of optional packages in use
	 *
	 * @return The formatted string
	 */
	public static String stringify(Context context, String packageTitle, int optionalPackages) {
		// A null title gives a placeholder with no trailing space before the extra-package count.
		String ret = packageTitle == null ? "Pakket (FIXME)" : packageTitle + " ";

		if (optionalPackages > 0) {
			ret += context.getResources().getQuantityString(R.plurals.channelprefs_x_extra_packages, optionalPackages, optionalPackages);
		}

		return ret;
	}

	public void commitToJSON(JSONObject o) {

	}
}
