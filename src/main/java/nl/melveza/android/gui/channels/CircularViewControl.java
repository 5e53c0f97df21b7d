/*
 * Operations a circular channel view exposes: animation start, stop, pause and resume, the item id
 * at the needle, items, item-click listener and top offset.
 */
package nl.melveza.android.gui.channels;

import java.util.ArrayList;

public interface CircularViewControl {

	public void startAnimation();

	public void stopAnimation();

	public void resumeAnimation();

	public void pauseAnimation();

	public String getIdAtNeedle();

	public void setItems(ArrayList<VMCircularViewRenderer.ChannelItem> items);

	public void setOnItemClickListener(VMCircularViewRenderer.ItemListener listener);

	public void setTopOffset(float offset);

}
