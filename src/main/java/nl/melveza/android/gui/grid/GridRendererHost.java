/*
 * Lets code fetch the GridViewRenderer from whichever view hosts it.
 */
package nl.melveza.android.gui.grid;

public interface GridRendererHost {
	GridViewRenderer getRenderer();
}
