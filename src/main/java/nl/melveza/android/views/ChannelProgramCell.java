/*
 * Row view for one program in a channel schedule, built from an inflated layout whose child views
 * are looked up once in the constructor. setupView fills the row from a GridScheduleData entry. It
 * sets the title, start clock, duration, watch-list and reminder icons, text colour, a background
 * chosen by whether the program has ended, is airing or is still to come, a star rating and tag
 * badges. setupViewForBroadcast fills the same views from a VMBroadcastElement and uses the
 * current user's access level. Both paths read watch-list state from the ProfileManager singleton
 * and attach the caller's click handlers.
 */
package nl.melveza.android.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import channels.ChannelRepository;
import app.ui.chart.BorderDrawable;
import ellano.ui.helpers.TvGuideViewUtil;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.ellano.R;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.gui.GuiLayoutHelper;
import nl.melveza.android.gui.ProgressImage;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.models.VMUser;
import tv.schedule.GridScheduleData;

public class ChannelProgramCell extends RelativeLayout {
	protected final TextView titleView;
    protected final TextView subtitleView;
    protected final TextView timeView;
    protected final ImageView reminderIcon;
	protected final ImageView premiumIcon;
    protected final ProgressImage starsView;
    protected final LinearLayout badgeContainer;
    protected final Context context;

	public ChannelProgramCell(Context context) {
		super(context);
		this.context = context;
		// Attaching to this view makes the layout's children part of the cell, which is why the
		// findViewById calls below can find them.
		SafeInflater.inflateWithRetry( LayoutInflater.from( context ), R.layout.cell_channelprogram, this, true );
		this.titleView = (TextView)findViewById(R.id.channelprogram_title);
		this.subtitleView = (TextView)findViewById(R.id.channelprogram_start);
		this.timeView = (TextView)findViewById(R.id.channelprogram_length);
		this.reminderIcon = (ImageView)findViewById(R.id.channelprogram_reminder);
		this.premiumIcon  = (ImageView)findViewById(R.id.channelprogram_premium);
		this.badgeContainer = (LinearLayout)findViewById(R.id.badge_container);
		this.starsView = (ProgressImage)findViewById(R.id.channelprogram_tvtips_rating);
		
		// default to no rating
		starsView.setStars( -1 );
	}
	
	/**
	 * Kept so setDrawTopLine can toggle the line after setupView has installed the drawable; it
	 * stays null until then.
	 */
	private BorderDrawable topLineDrawable = null;

	/**
	 * Remembered so a drawable created by a later setupView call starts with the chosen line
	 * visibility.
	 */
	private boolean drawTopLine = true;

	private VMPlatformScrollView platformScrollView = null;

	public void setDrawTopLine(boolean draw)
	{
		// Safe to call before or after setupView: the flag is stored, and an existing drawable is
		// updated straight away.
		this.drawTopLine = draw;
		if (topLineDrawable != null)
			topLineDrawable.setLineVisible(draw);
	}
	
	/**
	 * @param now Passing 0 as 'now' will use 'System.currentTimeMillis' to get the actual value.
	 */
	public void setupView(Resources res, ChannelRepository channelRepository, GridScheduleData program, OnLongClickListener longClickHandler, OnClickListener clickHandler, long now) {
		// Times here are in seconds, because milliseconds are divided by 1000, so a caller passing
		// its own now must use seconds too.
		if (now == 0) now = System.currentTimeMillis() / 1000L;
		titleView.setText(program.title);
		titleView.setVisibility(View.VISIBLE);
		subtitleView.setVisibility(View.VISIBLE);
		// color resource for the title and subtitle
		int textCol;
		// flag 11: canceled
		if (program.hasFlag(11)) {
			// A canceled program keeps its title, but subtitle and time become INVISIBLE rather
			// than GONE, so the row keeps its layout space.
			textCol = 2131099863;

			setTag(program);
			subtitleView.setVisibility(View.INVISIBLE);
			timeView.setVisibility(View.INVISIBLE);
		}
		else {
			boolean isInWatchlist = false;
			// Either the program id or the tlsId counts. This result drives premiumIcon, while
			// reminderIcon depends on the watch-list info looked up by program.id alone.
			if (ProfileManager.getInstance().isInWatchlist(program.id) || ProfileManager.getInstance().isInWatchlist(program.tlsId))
				isInWatchlist = true;
			VMDbStore.WatchListItem info = ProfileManager.getInstance().getWatchListInfo(program.id);
			boolean isReminder = ProfileManager.getInstance().isElementInWatchlist(program.element);
			
			boolean isMyWatchList = (info != null);
			if (reminderIcon != null) {
				if (isMyWatchList) {
					reminderIcon.setVisibility(View.VISIBLE);
					// The icon image tells whether the element itself is in the watch list, but
					// only when watch-list info exists for the id.
					reminderIcon.setImageResource(isReminder ? R.drawable.ic_favs_reminderset : R.drawable.ic_favs_reminderon);
				}
				else 
					reminderIcon.setVisibility(View.GONE);
			}
			if (premiumIcon != null) {
				premiumIcon.setVisibility(isInWatchlist ? View.VISIBLE : View.GONE);
			}
			setTag(program);
			textCol = 2131099727;
			subtitleView.setText(Util.formatClock(program.startTime));
			subtitleView.setVisibility(View.VISIBLE);
			// A zero or negative duration hides the time view instead of showing an empty label.
			if (program.getDurationMinutes()>0) {
				timeView.setText(program.getDurationLabel());
				timeView.setVisibility(View.VISIBLE);
			}
			else
				timeView.setVisibility(View.GONE);

			// When the program is not airing, an ended program gets a flat background, with a
			// different colour when flag 12 is set. A program still to come gets a border drawable
			// instead.
			if (!program.isAiring(now)) {
				boolean endsBefore = program.endsBefore(now);
				// flag 12: live
				if (endsBefore && program.hasFlag(12))
					setBackgroundColor(0xFFFFF6DC);
				else if (endsBefore)
					setBackgroundColor(0xFFDDE7F0);
				else {
					topLineDrawable = new BorderDrawable(this);
					// One density-independent pixel, scaled to screen density so the line looks
					// equally thin on every display.
					topLineDrawable.setStrokeWidth( Util.scaleByDensity( getContext(), 1.0f ) );
					topLineDrawable.setStrokeColor( 0xFFDDE7F0 );
					topLineDrawable.setLineVisible(drawTopLine);
					if (endsBefore) {
						topLineDrawable.setMax(-1);
						topLineDrawable.setValue(0);
					}
					else {
						topLineDrawable.setMax(0);
						topLineDrawable.setValue(0);
					}
					Util.ViewHelper.setBackgroundCompat(this, topLineDrawable);
				}
			}
			else {
				topLineDrawable = new BorderDrawable(this);
				topLineDrawable.setStrokeWidth( Util.scaleByDensity( getContext(), 1.0f ) );
				topLineDrawable.setStrokeColor( 0xFFDDE7F0 );
				// While airing, the drawable gets the full duration and the offset elapsed since
				// the start, so it can show how far the broadcast has run.
				topLineDrawable.setMax(program.getDuration());
				topLineDrawable.setValue(program.getOffsetSince(now));
				topLineDrawable.setLineVisible(drawTopLine);
		    	Util.ViewHelper.setBackgroundCompat(this, topLineDrawable);
			}
		}

		// textCol holds a colour resource id picked in one of the branches above, and the title
		// and subtitle share that colour.
		int color = res.getColor(textCol);
		subtitleView.setTextColor( color );
		titleView.setTextColor( color );
		
		setOnLongClickListener(longClickHandler);
		setOnClickListener(clickHandler);
		
		if (starsView != null) {
			// program.progress is what is passed to the star rating here.
			starsView.setStars(program.progress);
		}
		
		// whether to add tv alert/broadcast live labels
		int tagType = 0;
		// tagType is -1 when the program has ended and 1 when it is still to come. It is 2 when
		// the program is airing on a channel the repository allows live watching for, and stays 0
		// when it is airing on any other channel.
		if (program.endsBefore(now)) {
			tagType = -1;
		}
		else if (program.isAiring(now)) {
			if (channelRepository.canWatchLive(program.channelId))
				tagType = 2;
		}
		else {
			tagType = 1;
		}
		GuiLayoutHelper.addTagViews(context, res, badgeContainer, program.tags, true, tagType);		
	}

	public void setupView(Resources res, ChannelRepository channelRepository, GridScheduleData program, OnLongClickListener longClickHandler, OnClickListener clickHandler) {
		// Passing 0 makes the main overload use the current time.
		setupView(res, channelRepository, program, longClickHandler, clickHandler, 0);
	}
	
	
	public void setupViewForBroadcast(VMBroadcastElement elem, OnLongClickListener longClickHandler, OnClickListener clickHandler) {
		VMUser user = ProfileManager.getInstance().getUser();
		Context ctx = context;
		
		Resources res = ctx.getResources();
		// Without a user the method returns before touching any view, so the cell keeps whatever
		// it showed before.
		if (user == null) return;
		int level = user.accessLevelCode;
		
		long now = System.currentTimeMillis() / 1000L;
		VMCollectableDetail det = elem.getItem();
		
		if (det == null) {
			// When the item is missing, only the title is set, and no click handlers, colours,
			// rating or badges are applied.
			titleView.setText("Onbekend");
			titleView.setVisibility(View.VISIBLE);
			subtitleView.setVisibility(View.GONE);
		}
		else {
			titleView.setText(det.title);
			titleView.setVisibility(View.VISIBLE);
			subtitleView.setVisibility(View.VISIBLE);

			// for reminderIcon
			ProfileManager pmgr = ProfileManager.getInstance();
			if ((pmgr != null) && (reminderIcon != null)) {
				boolean isMyWatchList = pmgr.isFavoriteId(elem.key.identifier);
				// The reminder shows only for a favourite that has not ended and that
				// TvGuideViewUtil reports as starting after now for the user's access level.
				if (isMyWatchList && !TvGuideViewUtil.hasEnded(elem, now) && TvGuideViewUtil.isStartingAfter(elem, level, now))
					isMyWatchList = true;
				else
					isMyWatchList = false;
				reminderIcon.setVisibility(isMyWatchList ? View.VISIBLE : View.GONE);
			}

			int textCol = Util.ViewHelper.getColorCompat( res, R.color.font_regular );
			subtitleView.setTextColor( textCol );
			titleView.setTextColor( textCol );
			setOnLongClickListener(longClickHandler);
			setOnClickListener(clickHandler);

			if (starsView != null) {
				starsView.setStars(det.getNormalizedRating());
			}
			// This path passes false and -2 for the tag type, unlike the grid path, which passes
			// true and a value between -1 and 2.
			GuiLayoutHelper.addTagViews(context, res, badgeContainer, det.flags, false, -2);
		}
	}
}
