package nl.melveza.android.gui;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.viewgroup.VMViewPagerBase;
import nl.melveza.android.views.ChannelProgramCell;
import nl.melveza.android.views.VMPlatformScrollView;

/**
 * Holds the views and data of a single list row.
 */
public class ItemViewHolder
{
	/**
	 * Every field starts empty (null, 0, false or -1) and is assigned by whoever binds the row. A
	 * field that was never assigned keeps that default.
	 */
	public int rowIndex = 0;
	
	public int columnIndex = 0;
	
	public int itemCount = 0;
	public String title = null;
	public String subtitle = null;
	
	public VMContentItem contentItem = null;
	public VMBroadcastElement broadcast = null;
	public SimpleDraweeView thumbnail = null;
	public SimpleDraweeView logo = null;
	public ImageView icon = null;
	public ImageView badge = null;
	public TextView label = null;
	public String channelId = null;
	public boolean selected = false;
	public long timestamp = 0;
	
	/**
	 * Stays -1 until a state is assigned.
	 */
	public int state = -1;
	
	public ImageView indicator = null;
	public VMViewPagerBase pager = null;
	public ImageView arrow = null;
	
	public TextView timeText = null;
	public TextView durationText = null;
	public TextView ratingText = null;
	
	public ViewGroup container = null;
	public ViewGroup detailContainer = null;
	
	public VMPlatformScrollView scrollView = null;
	
	public LinearLayout tagLayout = null;
	
	public java.util.ArrayList<ChannelProgramCell> channelCells = null;
	public ProgressImage progress = null;
	public ImageView favoriteIcon = null;
	public LinearLayout actionLayout = null;
	
	public CheckBox checkBox = null;
	/** The title view of rows whose title is shown apart from the time line (search results). */
	public TextView titleText = null;

	/** The layout mode the row was inflated for; a row of another mode is not reused. */
	public int layoutMode = 0;
	/** The key of what the row shows, so a row that already shows it is not bound again. */
	public String cacheKey = null;
	public int position = 0;
}
