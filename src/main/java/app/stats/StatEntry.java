package app.stats;

/**
 * Abstracte basis-klasse van een statistic-entry
 */
public abstract class StatEntry {
	/** key */
	public String key;
	/** aantal hits */
	public int hits;
	/** aantal mises */
	public int misses;

	/**
	 * @return heeft een key?
	 */
	public boolean hasKey() {
		// An entry parsed from fewer than three fields keeps a null key.
		return key != null;
	}

	/**
	 * @return de key
	 */
	public abstract String getKey();

	@Override
	public abstract String toString();
}
