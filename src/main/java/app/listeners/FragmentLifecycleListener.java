package app.listeners;

/**
 * Used as callback interface for listening to fragment lifecycle events
 */
public interface FragmentLifecycleListener {

	/**
	 * Returns a boolean, so each implementation answers the caller on every back press.
	 */
	boolean onBackPressed();

	void onFragmentPaused();

	void onFragmentResumed();
}
