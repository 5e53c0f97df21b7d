/*
 * A subclass of VMSeriesItem that adds nothing of its own.
 */
package nl.mirofen.android.lib.models.content;

public class VMEditorialSeriesItem extends VMSeriesItem {

}
