package nl.melveza.android.base;

/**
 * This one NEVER tries to preload the banner ad
 *
 */
public class VMListFragmentNoPreload extends VMListFragment
{
	/**
	 * Always false, so checkLoadAssetsOnResume finishes at once with absent=true.
	 */
	@Override
	public boolean getHasAssetsToPreload()
	{
		return false;
	}
}
