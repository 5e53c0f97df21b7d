/*
 * Reads and writes one stat entry as text holding a key, a hit count and a miss count. parse
 * splits on AppConfig.KEY_SEPARATOR, and toString joins the fields with ':'.
 */
package app.stats;

import android.text.TextUtils;

import nl.mirofen.android.lib.Util;

import app.core.AppConfig;

/**
 * serializeableclass van een statitic-entry
 */
public class SerializedStatEntry extends StatEntry {
	/**
	 * S: maakt een entry uit een string
	 * @param s - te parsen string
	 * @return de entry
	 */
	public static SerializedStatEntry parse(final String s) {
		SerializedStatEntry res = new SerializedStatEntry();

		if (s != null && !TextUtils.isEmpty(s)) {
			String[] values = s.split(AppConfig.KEY_SEPARATOR);
			// With fewer than three parts, the entry keeps a null key and zero counts.
			if (values.length >= 3) {
				res.key = values[0];
				// The counts are parsed with 0 given as the fallback.
				res.hits = Util.parseIntOrFallback(values[1], 0);
				res.misses = Util.parseIntOrFallback(values[2], 0);
			}
		}
		return res;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		StringBuilder res = new StringBuilder();
		// A null key still yields the separators, for example ":3:1".
		if (key != null) {
			res.append(key);
		}
		res.append(':');
		res.append(Integer.toString(hits));
		res.append(':');
		res.append(Integer.toString(misses));
		return res.toString();
	}
}
