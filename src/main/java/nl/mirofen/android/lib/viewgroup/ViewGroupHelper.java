/*
 * Declares an empty final class with no members.
 */
package nl.mirofen.android.lib.viewgroup;

public final class ViewGroupHelper {
}
