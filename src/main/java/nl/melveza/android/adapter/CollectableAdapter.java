/*
 * Binds content items into list rows: bindView fills a cached ItemViewHolder from one
 * VMCollectableDetail, setting the channel logo, cover image, title text, badges, action tags,
 * watch-list button, duration label, rating and background. Subclasses supply the items and can
 * override the layout, image sizes, stroke width and border color, while setters toggle which
 * parts are shown. Row touches flow through touchListener, which records the last touched position
 * and view and sends button clicks to handleButtonClick, which then calls the registered
 * ItemClickListener. Selection state lives in a sparse position-to-state map that bindView reads
 * when the adapter is not selectable.
 */
package nl.melveza.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.melveza.android.gui.CardTouchListener;

import app.config2.ConfigStore;
import app.ui.chart.BorderDrawable;

import channels.Channel;
import channels.ChannelRepository;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMPeriod;
import nl.mirofen.android.lib.models.content.collections.VMTagCollection;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.melveza.android.R;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.gui.GuiLayoutHelper;
import nl.melveza.android.gui.ItemViewHolder;
import nl.melveza.android.gui.ProgressImage;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.views.VMPlatformScrollView;

import app.support.ImageSize;

public abstract class CollectableAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener
{

    /**
     * Callback for buttons inside a row; handleButtonClick passes type 0 and the row position
     * stored in the watch-list button's tag.
     */
    public static interface ItemClickListener
    {
        void onButtonClick(CollectableAdapter adapter, View view, int type, int ix);
    }

    /**
     * Optional source of the image size used for cover images; when it is absent or returns null,
     * refreshImageConfig picks a size from dimension resources instead.
     */
    protected ImageConfigProvider styleProvider;

    public static interface ImageConfigProvider
    {
        public ImageSize provide();
    }

    protected boolean showImages = true;
    protected boolean highlightBroadcasts;
    protected boolean showBroadcastProgress;
    protected boolean showDuration = true;

    protected Context context = null;
    protected LayoutInflater inflater = null;
    protected ChannelRepository channelRepository = null;
    protected ImageSize logoConfig = null;
    protected ImageSize imageConfig = null;
    protected VMAccessLevel accessLevel = null;

    /**
     * Shared by every CardTouchListener made in bindView, so all rows report to this adapter.
     */
    protected final CardTouchListener.ItemTouchListener touchListener = new CardTouchListener.ItemTouchListener()
    {
        @Override
        public boolean onItemTouch(View v, MotionEvent e)
        {
            return CollectableAdapter.this.onTouchItem(v, e);
        }

        @Override
        public boolean onClick(View v)
        {
            return CollectableAdapter.this.handleButtonClick(v);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Rows bound by bindView carry their position in ItemViewHolder.columnIndex, which is
            // what gets recorded here.
            Object tag = v.getTag();
            if (tag instanceof ItemViewHolder)
            {
                ItemViewHolder holder = (ItemViewHolder) tag;
                setLastTouchedPosition(holder.columnIndex);
            }
            setLastTouchedView(v);
            // Returning false leaves the event unconsumed, so normal touch and click handling
            // still runs after recording.
            return false;
        }

    };
    /**
     * Zero means the dimensions have not been read yet; refreshImageConfig loads both the first
     * time it finds smallSize still 0.
     */
    protected int smallSize = 0;
    protected int largeSize = 0;

    protected int layoutMode = 0;

    protected boolean doChannels = true;
    protected boolean doVod = true;
    protected int defaultLayout = 2131821314;
    private boolean showBroadcastBackground = true;
    protected View lastTouchedView = null;
    /**
     * -1 until a row holding an ItemViewHolder tag is touched.
     */
    protected int lastTouchedPosition = -1;
    private boolean requireMedia = false;
    protected ItemClickListener itemClickListener = null;
    protected boolean showBadges = true;
    protected boolean showAccessIcons = true;
    protected boolean showSubtitle = defaultShowSubtitle();
    protected boolean selectable = true;

    /**
     * Binds one row. A ViewHolder whose logo is null is taken as not yet filled, so the child
     * views are looked up once and reused on later binds. The now value is the time used for the
     * ended, airing and due checks below.
     */
    protected void bindView(final Resources res,
                            final View rootView,
                            final ItemViewHolder view,
                            final VMCollectableDetail item, long now,
                            final int position)
    {
        // Stored so the touch listener can report which row was touched.
        view.columnIndex = position;

        final VMContentItem itemType = item.isContentItem() ? (VMContentItem) item : null;
        if (itemType != null)
        {
            view.broadcast = itemType.getSelectedBroadcast();
            if (view.broadcast != null)
            {
                view.title = itemType.getSelectedBroadcastLabel(false);
            }
        }
        else
        {
            view.broadcast = null;
        }
        // The title falls back to the item identifier only when no broadcast label was set by this
        // bind or kept from an earlier one.
        if (view.title == null)
        {
            view.title = item.key.identifier;
        }

        if (view.logo == null)
        {
            view.container = (ViewGroup) rootView.findViewById(R.id.collectionItem);
            view.checkBox = (CheckBox) rootView.findViewById(R.id.cbSelectItem);
            view.thumbnail = (SimpleDraweeView) rootView.findViewById(R.id.ivThumbnail);
            view.logo = (SimpleDraweeView) rootView.findViewById(R.id.ivLogo);
            view.icon = (ImageView) rootView.findViewById(R.id.ivIcon);
            view.timeText = (TextView) rootView.findViewById(R.id.tvTime);
            view.durationText = (TextView) rootView.findViewById(R.id.tvDuration);
            view.ratingText = (TextView) rootView.findViewById(R.id.ivRating);
            view.favoriteIcon = (ImageView) rootView.findViewById(R.id.ivFavoriteIcon);
            view.arrow = (ImageView) rootView.findViewById(R.id.ivArrow);
            view.actionLayout = (LinearLayout) rootView.findViewById(R.id.llActions);
            view.progress = (ProgressImage) rootView.findViewById(R.id.ivProgress);
            view.badge = (ImageView) rootView.findViewById(R.id.ivBadge);
            view.label = (TextView) rootView.findViewById(R.id.tvLabel);
            view.scrollView = (VMPlatformScrollView) rootView.findViewById(R.id.platformScrollView);
        }

        // The start time is shown in the platform row only when channels are enabled and durations
        // are shown, which the duration-text check below depends on.
        if (view.scrollView != null)
        {
            view.scrollView.setDoChannels(doChannels);
            view.scrollView.setDoVOD(doVod);
            view.scrollView.setDoStartTime(doChannels && showDuration);

            view.scrollView.bindDetail(item, doChannels);
        }

        // Thumbnail: logo of the channel of the selected broadcast
        if (view.thumbnail != null && showImages)
        {
            if (item.isContentItem()
                    && item instanceof VMContentItem
                    && itemType != null)
            {
                final VMBroadcastElement broadcast = itemType.getSelectedBroadcast();
                // view.subtitle caches the channel id whose logo was last loaded. The logo is
                // reloaded when nothing is cached, there is no selected broadcast, or it is on a
                // different channel.
                if (view.subtitle == null
                        || broadcast == null || !view.subtitle.equals(broadcast.channelId))
                {
                    // A null channel id is cached too, so an item without a broadcast keeps
                    // failing the equals test and clears the image on each bind.
                    view.subtitle = broadcast != null ? broadcast.channelId : null;
                    // The image is cleared first, so a recycled row never keeps the previous
                    // channel's logo when the new channel or its logo URL cannot be resolved.
                    view.thumbnail.setImageURI((String) null);
                    if (view.subtitle != null
                            && channelRepository != null
                            && logoConfig != null)
                    {
                        final Channel channel = channelRepository.getChannel(view.subtitle);
                        if (channel != null)
                        {
                            final String imageUrl = logoConfig.resolveUrl(channel.logo);
                            if (imageUrl != null)
                            {
                                view.thumbnail.setImageURI(imageUrl);
                            }
                        }
                    }
                    // The thumbnail tag mirrors the cached channel id.
                    view.thumbnail.setTag(view.subtitle);
                }
                view.thumbnail.setVisibility(View.VISIBLE);
            }
            else
            {
                view.thumbnail.setVisibility(View.GONE);
            }
        }
        else if (view.thumbnail != null)
        {
            view.thumbnail.setVisibility(View.GONE);
        }

        if (view.durationText != null && itemType != null)
        {
            // Despite the field name, this shows the clock time at which the selected broadcast
            // starts, unless the platform row shows it beside the channel logo: with channels, for
            // a broadcast that has not ended (isLive tells that it has).
            final VMBroadcastElement selected = itemType.getSelectedBroadcast();
            // For example, with the platform row present and doChannels on, a broadcast that is
            // still upcoming gets no time here, while one where isLive is true does.
            if (showDuration && selected != null && !(view.scrollView != null && doChannels && !selected.isLive()))
            {
                final String time = Util.formatClock(selected.period.start);
                view.durationText.setText(time);
                view.durationText.setVisibility(View.VISIBLE);
            }
            else
            {
                view.durationText.setVisibility(View.GONE);
            }
        }

        // Logo
        if (view.logo != null)
        {
            // With requireMedia set, items without a usable media image are hidden rather than
            // shown with a placeholder.
            if (requireMedia
                    && (item.mediaElement == null
                    || !item.mediaElement.hasImage()))
            {
                view.logo.setVisibility(View.GONE);
            }
            else if (imageConfig != null
                    && item.mediaElement != null
                    && item.mediaElement.imageUri != null && !item.mediaElement.imageUri.isEmpty())
            {
                view.logo.setVisibility(View.VISIBLE);
                view.logo.setImageURI(imageConfig.resolveUrl(
                        item.mediaElement.imageUri));
            }
            else
            {

                view.logo.setVisibility(View.VISIBLE);

                final ConfigStore cfg = ContentManager.getSettings();
                VMMediaElement media = null;
                if (cfg != null)
                {
                    /*
                    * Only if no imageUri was provided, we need to resolve a placeholder
                    */
                    media = cfg.getPlaceholderMovie();
                    final String cls = item.getSubtype();

                    if (cls != null)
                    {
                        if (cls.equals("season"))
                        {
                            media = cfg.getPlaceholderSeason();
                        }
                        else if (cls.equals("episode"))
                        {
                            media = cfg.getPlaceholderEpisode();
                        }
                        else if (cls.equals("program"))
                        {
                            media = cfg.getPlaceholderProgram();
                        }
                        else if (cls.equals("production"))
                        {
                            media = cfg.getPlaceholderProduction();
                        }
                        else if (cls.equals("movie"))
                        {
                            media = cfg.getPlaceholderMovie();
                        }
                        else if (cls.equals("person"))
                        {
                            media = cfg.getPlaceholderPerson();
                        }
                    }
                }
                // With no settings or no image size, the logo is blanked so a recycled row does
                // not keep an old image.
                if (media == null || imageConfig == null)
                {
                    view.logo.setImageDrawable(null);
                }
                else
                {
                    view.logo.setImageURI(imageConfig.resolveUrl(media.imageUri));
                }
            }
        }

        view.channelId = item.key.getQualifiedId();
        final String subtitle = item.getDisplayName();
        // Editorial items show the display subtitle styled as a heading, then the optional
        // subtitle on a second line at 13dp; the subtitle span starts one past the heading to skip
        // the newline. For example "News" and "Today" give "News\nToday" with the second span
        // covering 5 to 10.
        if (item.isEditorial())
        {
            final SpannableString text = new SpannableString(
                    item.getDisplaySubtitle() + (item.subtitle != null ? "\n" + item.subtitle : ""));
            text.setSpan(new StyleSpan(Typeface.ITALIC), 0, item.getDisplaySubtitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(0xFFFF932C), 0, item.getDisplaySubtitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (item.subtitle != null)
            {
                int start = item.getDisplaySubtitle().length() + 1;
                int end = start + item.subtitle.length();
                text.setSpan(new ForegroundColorSpan(0x99163050), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new AbsoluteSizeSpan(13, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            view.timeText.setTypeface(null, Typeface.NORMAL);
            view.timeText.setText(text);

        }
        else if (showSubtitle && subtitle != null)
        {
            // For title "Up" and subtitle "2009" the text is "Up (2009)", length 9; endText is 9 -
            // (4 + 2) = 3, so bold covers "Up " and the 13dp size covers "(2009)".
            final Spannable formattedText = new SpannableString(item.title + " (" + subtitle + ")");
            final int endText = formattedText.length() - (subtitle.length() + 2);
            formattedText.setSpan(new StyleSpan(Typeface.BOLD), 0, endText, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            formattedText.setSpan(new AbsoluteSizeSpan(13, true), endText, formattedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            view.timeText.setTypeface(null, Typeface.NORMAL);
            view.timeText.setText(formattedText);

        }
        else
        {
            // Episodes of a series show the series title in bold above the display subtitle.
            if (item.series != null && item.series.seriesItem != null)
            {
                final SpannableString text = new SpannableString(
                        item.series.seriesItem.title
                                + "\n"
                                + item.getDisplaySubtitle()
                );
                text.setSpan(new StyleSpan(Typeface.BOLD), 0, item.series.seriesItem.title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.timeText.setTypeface(null, Typeface.NORMAL);
                view.timeText.setText(text);
            }
            else
            {
                view.timeText.setTypeface(null, Typeface.BOLD);
                view.timeText.setText(item.title);
            }
        }

        // Badge
        if (view.badge != null)
        {
            // A zero resource clears the image and hides the badge, so a recycled row never keeps
            // a badge from its previous item.
            int badge = 0;
            if (showBadges)
            {
                if (item.isMovie())
                {
                    badge = 2131231581;
                }
                else if (item.isSeries())
                {
                    badge = 2131231585;
                }
            }
            view.badge.setImageResource(badge);
            view.badge.setVisibility(badge == 0 ? View.GONE : View.VISIBLE);
        }

        // Label
        if (view.label != null)
        {
            // The genre text is built against the content manager's tag collection.
            String label = item.genreText(ContentManager.getInstance().getTagCollection());
            view.label.setText(label);
        }

        // Actions
        boolean hasEnded = false;
        int activeAlertIcon = 0;
        if (view.actionLayout != null)
        {
            final VMBroadcastElement broadcast = view.broadcast;
            int active;
            if (broadcast != null)
            {
                hasEnded = broadcast
                        .hasEnded(now);
                // The state is -1 when the broadcast has ended, 0 when it is airing at now, and 1
                // when it is still to come.
                activeAlertIcon = hasEnded ? -1 : broadcast
                        .isAiringAt(now) ? 0 : 1;
                active = activeAlertIcon;

                if (channelRepository != null && logoConfig != null)
                {
                    final Channel channel = channelRepository.getChannel(broadcast.channelId);
                    // An airing broadcast whose channel is unknown or has no logo is shown with
                    // state -3, the same as an item with no broadcast.
                    if ((channel == null || channel.logo == null) && active == 0)
                    {
                        active = -3;
                    }
                }
            }
            else
            {
                active = -3;
            }

            GuiLayoutHelper.addTagViewsWithDetail(context, res, view.actionLayout, item.flags, true, active, false, item);
        }

        int iconRes = 0;
        if (view.icon != null)
        {

            // An item flagged exactly "acl", or an editorial item of collectable type, gets the
            // first access icon; editorial link items get the second.
            if (showAccessIcons
                    && (item.hasFlagExact("acl")
                    || (item.isEditorialItem() && item.isCollectableType())))
            {
                iconRes = 2131230935;
                view.icon.setImageResource(iconRes);
                view.icon.setVisibility(View.VISIBLE);
            }
            else if (showAccessIcons && item.isEditorialItem() && item.isLinkType())
            {
                iconRes = 2131230927;
                view.icon.setImageResource(iconRes);
                view.icon.setVisibility(View.VISIBLE);
            }
            else
            {
                view.icon.setVisibility(View.GONE);
            }
        }

        rootView.setClickable(true);
        rootView.setFocusable(true);
        RelativeLayout editor = (RelativeLayout) rootView.findViewById(R.id.rlEditor);
        // Layouts with an editor panel get a CardTouchListener that handles the whole row's
        // touches; other layouts route plain clicks to onClick.
        if (editor != null)
        {
            CardTouchListener cardTouchListener = new CardTouchListener(context, rootView, editor, item, touchListener);

            rootView.setOnTouchListener(cardTouchListener);

            ImageButton watchList = (ImageButton) rootView.findViewById(R.id.watchlistbutton);
            TextView watchlistAlertTime = (TextView) rootView.findViewById(R.id.tvWatchListAlertTime);

            if (watchList != null && item.selectedBroadcast != null)
            {
                boolean enabled = false;
                String bcid = item.selectedBroadcast.key.identifier;

                VMDbStore.WatchListItem alert = VMDbStore.getInstance()
                        .findWatchListItem(bcid);
                int alertTime = -1;
                int markers = 0;

                // A stored entry always shows the button; its alert marker and minute text appear
                // only when the alert time is non-negative and the alert is not yet due at now.
                if (alert != null)
                {
                    alertTime = alert.alertTime;
                    if (alertTime >= 0 && !alert.isDue(now))
                    {
                        markers = 1;
                    }
                    enabled = true;
                }
                else
                {
                    // Without a stored entry the button is offered only for a broadcast that has
                    // not started.
                    enabled = !item.selectedBroadcast
                            .hasStarted();
                }

                watchList.setVisibility(enabled ? View.VISIBLE : View.GONE);
                if (enabled)
                {
                    watchList.setImageResource(markers == 1 ? 2131231671 : 2131231670);
                }

                if (watchlistAlertTime != null)
                {
                    watchlistAlertTime.setVisibility(enabled ? markers == 1 ? View.VISIBLE : View.GONE : View.GONE);
                    if (markers == 1)
                        watchlistAlertTime.setText(alertTime + " min");
                }

                // The position is kept in the tag so handleButtonClick can report which row's
                // button was pressed.
                watchList.setTag(position);
                watchList.setOnClickListener(this);
            }
            else if (watchList != null)
            {
                watchList.setVisibility(View.GONE);
            }

        }
        else
        {
            rootView.setOnClickListener(this);
        }

        VMPeriod period = null;
        if (itemType != null && itemType.getSelectedBroadcast() != null)
            period = itemType.getSelectedBroadcast().period;

        if (view.ratingText != null && period != null)
        {
            // The label is only set for a positive duration; otherwise the view is hidden and
            // keeps its old text.
            if (period.getDurationMinutes() > 0)
            {
                view.ratingText.setText(period.getLabel());
            }
            view.ratingText.setVisibility(period.getDurationMinutes() > 0 ? View.VISIBLE : View.GONE);
        }
        else if (view.ratingText != null)
        {
            view.ratingText.setVisibility(View.GONE);
        }

        boolean avod = false;
        // Items without flags take them from the selected broadcast's flags, and the result is
        // written back onto the item, so later binds reuse it.
        if (item.flags == null && itemType != null && itemType.getSelectedBroadcast() != null)
            item.flags = VMTagCollection.codesFromFlags(itemType.getSelectedBroadcast().flags);

        if (item.flags != null)
        {

            // The flag match ignores case and stops at the first "avod".
            for (int i = 0; i < item.flags.length; i++)
            {
                if (item.flags[i].compareToIgnoreCase("avod") == 0)
                {
                    avod = true;
                    break;
                }
            }
        }
        // A selectable adapter colors rows by broadcast state, shaded only for an ended avod
        // broadcast; otherwise rows show selection with a checkbox, which must exist in that
        // layout.
        if (selectable)
        {
            if (showBroadcastBackground && itemType != null)
            {
                setBroadcastBackground(view.container, itemType.getSelectedBroadcast(), now, hasEnded && avod);
            }
            else
            {
                view.container.setBackgroundResource(2131099906);
            }
        }
        else
        {

            if (isSelected(position))
            {
                view.container.setBackgroundResource(2131099690);
                view.checkBox.setVisibility(View.VISIBLE);
            }
            else
            {
                view.container.setBackgroundResource(2131099906);
                view.checkBox.setVisibility(View.INVISIBLE);
            }
        }
        if (view.progress != null)
        {
            // Show primary element rating.
            if (item.isPrimaryEditorial() && item.primaryElement.hasRating())
            {
                // Ratings are divided by 5 before display, so a rating of 4 becomes 0.8; -1 is
                // passed when neither the primary element nor the description has a rating.
                view.progress.setStars(item.primaryElement.rating / 5f);
            }
            else if (item.description != null && item.description
                    .hasRating())
            {
                view.progress
                        .setStars(item.description.rating / 5f);
            }
            else
            {
                view.progress.setStars(Integer.valueOf(-1));
            }
        }
        if (view.arrow != null)
        {
            //Show favorite arrow
            boolean favoriteDetail = ProfileManager.getInstance().isDetailFavorite(
                    item);
            view.arrow.setVisibility(favoriteDetail ? View.VISIBLE : View.GONE);
        }
        if (view.favoriteIcon != null && item.isContentItem() && item instanceof VMContentItem)
        {

            final ProfileManager pm = ProfileManager.getInstance();
            boolean inCollection = false;
            inCollection = pm
                    .isFavoriteId(((VMContentItem) item)
                            .getSelectedBroadcastTitle());

            boolean inWatchlist = false;

            // The icon shows the watch-list image when the item has watch-list info and the other
            // image otherwise; it is visible if the broadcast title is a favorite or the item is
            // on the watch list.
            inWatchlist = ProfileManager.getInstance().getWatchListInfoForItem(
                    (VMContentItem) item) != null;
            iconRes = inWatchlist ? 2131231593 : 2131231576;
            view.favoriteIcon.setImageResource(iconRes);
            view.favoriteIcon
                    .setVisibility(inCollection || inWatchlist ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Chooses a background from the broadcast's period: a fixed resource when progress display is
     * off or there is no period, a flat color once the period is over at now (a second color when
     * shaded), and otherwise a BorderDrawable. Its stroke width and color come from getDensity and
     * getBackgroundColor, so subclasses can change them.
     */
    public void setBroadcastBackground(final View view, final VMBroadcastElement broadcast, long now, boolean shaded)
    {

        if (!showBroadcastProgress || broadcast == null || broadcast.period == null)
        {
            view.setBackgroundResource(2131099906);
        }
        else if (broadcast.period.isOver(now))
        {
            if (shaded)
            {
                view.setBackgroundColor(
                        0xFFFFF6DC);
            }
            else
            {
                view.setBackgroundColor(
                        0xFFDDE7F0);
            }
        }
        else
        {
            final int delta = broadcast.period.offsetOf(now);
            // A zero offset resets the drawable instead of giving it a max and value.
            if (delta == 0)
            {
                final BorderDrawable backgroundDrawable = new BorderDrawable(view);
                backgroundDrawable.setStrokeWidth(getDensity());
                backgroundDrawable.setStrokeColor(getBackgroundColor());
                backgroundDrawable.reset();
                Util.ViewHelper.setBackgroundCompat(view, backgroundDrawable);
            }
            else
            {
                final BorderDrawable backgroundDrawable = new BorderDrawable(view);
                backgroundDrawable.setStrokeWidth(getDensity());
                backgroundDrawable.setStrokeColor(getBackgroundColor());
                // The full period duration is the maximum and the offset of now is the current
                // value.
                backgroundDrawable.setMax(broadcast.period.getDuration());
                backgroundDrawable.setValue(delta);
                Util.ViewHelper.setBackgroundCompat(view, backgroundDrawable);
            }
        }
    }

    protected float getDensity()
    {
        // One density-independent unit scaled for the screen, used as the border stroke width.
        return Util.scaleByDensity(context, 1.f);
    }

    public ImageSize getImageConfig()
    {
        return ImageSize.getSquare94();
    }

    protected int getBackgroundColor()
    {
        return 0xFFDDE7F0;
    }

    protected SparseIntArray selectedPositions = null;

    /**
     * Flips the state at position and returns whether it is now selected. SparseIntArray.get
     * returns 0 for unknown keys, so any state other than 0 is turned into 0. The first call
     * creates the map through select and always returns true.
     */
    public boolean toggleSelection(int position)
    {
        boolean selected = false;
        int add = -1;
        if (selectedPositions == null)
        {
            selected = true;
            select(position);
        }
        else
        {
            add = (selectedPositions.get(position) == 0) ? 1 : 0;
            selected = add == 1;
            selectedPositions.put(position, add);
        }
        return selected;
    }

    public boolean isSelected(int position)
    {
        // Only state 1 counts as selected; states set through setSelectionState with other values
        // do not.
        return selectedPositions != null ? selectedPositions.get(position) == 1 : false;
    }

    /**
     * Hook for subclasses; the default consumes no touch.
     */
    public boolean onTouchItem(View v, MotionEvent e)
    {
        return false;
    }

    public boolean handleButtonClick(View v)
    {
        // Only the watch-list button is handled; its tag must hold the Integer position set in
        // bindView, or the cast fails.
        if (v.getId() == R.id.watchlistbutton)
        {
            int position = (int) v.getTag();
            if (itemClickListener != null)
            {
                itemClickListener.onButtonClick(this, v, 0, position);
            }
            return true;
        }
        return false;
    }

    protected int getLayoutId()
    {
        return 2131558480;
    }

    @Override
    public abstract Object getItem(int position);

    @Override
    public long getItemId(int position)
    {
        // The id is the position itself, so ids stay stable only while the item order is
        // unchanged.
        return position;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    /**
     * Builds a key from the broadcast label, or the item identifier when no broadcast is selected,
     * plus whether an alert is cached for it; for example "abc-1" with a cached alert and "abc-0"
     * without. Items that are not content items get null.
     */
    protected String buildCacheKey(VMCollectable item)
    {
        if (item instanceof VMContentItem)
        {
            VMContentItem contentItem = (VMContentItem) item;
            String id;
            if (contentItem.selectedBroadcast != null)
            {
                id = contentItem.getSelectedBroadcastLabel(false);
            }
            else
            {
                id = item.key.identifier;
            }
            return id + "-" + (VMDbStore.getInstance().isCachedAlert(id) ? "1" : "0");
        }
        return null;
    }

    public void setItemClickListener(ItemClickListener listener)
    {
        itemClickListener = listener;
    }

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    public void setShowImages(boolean showImages)
    {
        this.showImages = showImages;
    }

    public void setHighlightBroadcasts(boolean highlightBroadcasts)
    {
        this.highlightBroadcasts = highlightBroadcasts;
    }

    public void setShowDuration(boolean showDuration)
    {
        this.showDuration = showDuration;
    }

    public void clearSelection()
    {
        if (selectedPositions != null)
        {
            selectedPositions.clear();
        }
    }

    @Override
    public void onClick(View v)
    {
        handleButtonClick(v);

    }

    /**
     * The provider's size wins; otherwise two dimension resources are read once, and unequal sizes
     * pick Logo50 while equal ones pick Square130. With no context both sizes stay 0 and count as
     * equal, giving Square130.
     */
    public void refreshImageConfig()
    {
        ImageSize styleConfig = styleProvider != null ? styleProvider.provide() : null;
        if (styleConfig == null)
        {
            if (smallSize == 0 && context != null)
            {
                smallSize = context.getResources().getDimensionPixelOffset(
                        2131165560);
                largeSize = context.getResources().getDimensionPixelOffset(
                        2131165558);
            }
            if (smallSize != largeSize)
            {
                styleConfig = ImageSize.getLogo50();
            }
            else
            {
                styleConfig = ImageSize.getSquare130();
            }
        }

        imageConfig = styleConfig;

    }

    public void setRequireMedia(boolean requireMedia)
    {
        this.requireMedia = requireMedia;

    }

    public void setDoChannels(boolean doChannels)
    {
        this.doChannels = doChannels;
    }

    public void setDoVod(boolean doVOD)
    {
        this.doVod = doVOD;

    }

    public void select(int position)
    {
        setSelectionState(position, 1);
    }

    /**
     * Creates the map lazily and stores any state value; isSelected treats only 1 as selected.
     */
    public void setSelectionState(int position, int selectionState)
    {
        if (selectedPositions == null)
        {
            selectedPositions = new SparseIntArray();
        }

        selectedPositions.put(position, selectionState);
    }

    public void setShowBadges(boolean visible)
    {
        this.showBadges = visible;
    }

    public void setShowAccessIcons(boolean visible)
    {
        this.showAccessIcons = visible;
    }

    public void setShowSubtitle(boolean visible)
    {
        this.showSubtitle = visible;
    }

    /**
     * Read during field initialization, before a subclass constructor body runs, so an override
     * must not depend on subclass fields.
     */
    protected boolean defaultShowSubtitle()
    {
        return true;
    }

    public void setLastTouchedPosition(int lastTouchedPosition)
    {
        this.lastTouchedPosition = lastTouchedPosition;

    }

    public void setLastTouchedView(View lastTouchedView)
    {
        this.lastTouchedView = lastTouchedView;
    }

}
