/*
 * Converts dimension resources to pixel sizes through a Resources object kept in a shared static
 * field. Either setResources2 or getPixelSizeFrom with a non-null argument must fill that field
 * before getPixelSize works. getTotalPadding uses the resources passed to it directly.
 */
package nl.melveza.android.gui;

import android.content.res.Resources;

import nl.mirofen.ellano.R;

public class DimensionHelper {
	
	private static Resources resources;
	
	public static int getPixelSize(int resourceId)
	{
		if (resources != null)
			return resources.getDimensionPixelSize(resourceId);
		else throw new RuntimeException("[VMDimensions] setResources() must be called prior to calling get()");
	}
	
	public static int getPixelSizeFrom(Resources res, int resourceId)
	{
		// A null argument falls back to the stored resources instead of clearing them.
		if (res != null)
			resources = res;
		
		if (resources != null)
			return resources.getDimensionPixelSize(resourceId);
		else throw new RuntimeException("[VMDimensions] setResources() must be called prior to calling get()");
	}
	
	public static int getTotalPadding(Resources res)
	{
		int totalPadding = res.getDimensionPixelSize(R.dimen.gutter_side) + 
				res.getDimensionPixelSize(R.dimen.gutter_outer);
		return totalPadding;
	}
	
	public static void setResources2(Resources res)
	{
		resources = res;
	}
}
