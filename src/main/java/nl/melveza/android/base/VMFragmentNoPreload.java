/*
 * Fragment base that reports it has no assets to preload.
 */
package nl.melveza.android.base;

public class VMFragmentNoPreload extends VMFragment
{
    @Override
    public boolean getHasAssetsToPreload() {
        return(false);
    }

}
