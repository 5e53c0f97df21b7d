/*
 * Hands out one lazily created comparator instance that orders grid cells by ascending getWidth2
 * value.
 */
package nl.melveza.android.gui.grid;

import java.util.Comparator;

public class ItemComparators {

	private static ItemIndexComparator instance;
	
	public static Comparator<GridItem> getComparator() {
		if (instance == null) {
			instance = new ItemIndexComparator();
		}
		return instance;
	}
	
	public static class ItemIndexComparator implements Comparator<GridItem> {
		@Override
		public int compare(GridItem lhs, GridItem rhs) {			
			// Any pair where either item is not a GridViewRenderer.GridCell compares as equal.
			if ((lhs instanceof GridViewRenderer.GridCell) && (rhs instanceof GridViewRenderer.GridCell)) {
				GridViewRenderer.GridCell li = (GridViewRenderer.GridCell)lhs;
				GridViewRenderer.GridCell ri = (GridViewRenderer.GridCell)rhs;
				
				return (li.getWidth2() - ri.getWidth2());
			}
			return 0;
		}
	}
}
