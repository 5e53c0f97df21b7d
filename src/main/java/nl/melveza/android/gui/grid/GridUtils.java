/*
 * Declares a final class with no members in this package.
 */
package nl.melveza.android.gui.grid;

@SuppressWarnings("unused")
public final class GridUtils {
}
