/*
 * Two callbacks, each taking a string key and a boolean.
 */
package app.ui.adapter;

public interface FlagListener {
	void onFlagUpdated(String key, boolean updated);

	void onFlagChanged(String key, boolean value);
}
