/*
 * Horizontal strip of platform icons for a content or series detail. bindDetail clears the row,
 * then in turn may add a channel icon with start time, related channel icons and VOD platform
 * icons, as set by three flags and the detail's own data. startTimeShown reports whether the time
 * or VOD icons were added.
 */
package nl.melveza.android.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMSeriesItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.melveza.android.gui.VMBroadcastTileView;
import nl.melveza.android.mgr.ProfileManager;

public class VMPlatformScrollView extends HorizontalScrollView {

    private final LinearLayout container;
    private boolean doChannels = true;
    private boolean doVOD = true;
    private boolean doStartTime = true;

    public boolean startTimeShown = false;

    /**
     * detail must be non-null; if it is neither a series nor a content item, every source stays
     * null and nothing is added.
     */
    public void bindDetail(VMCollectableDetail detail, boolean showStartTime) {
        container.removeAllViews();
        String channelResolved = null;
        VMBroadcastElement liveBroadcast = null;
        String[] vodUrls = null;
        String[] relatedChannelsIDs = null;
        startTimeShown = false;
        if (detail.isSeriesItem()) {
            VMSeriesItem seriesItem = (VMSeriesItem)detail;
            vodUrls = seriesItem.getVideoUrls();
            relatedChannelsIDs = seriesItem.relatedIds;
        } else if (detail.isContentItem()) {
            VMContentItem contentItem = (VMContentItem)detail;
            vodUrls = contentItem.getVideoUrls();
            relatedChannelsIDs = contentItem.relatedIds;
            liveBroadcast = contentItem.selectedBroadcast;
        }
        // The doChannels flag only decides when there is a broadcast; with no broadcast, related
        // channels are added regardless.
        boolean addRelated = doChannels;
        final int padding = Util.dpToPx(getContext(), 5f);
        // Only a broadcast that is not live gets the channel icon and time; its channel id is then
        // passed on to the related channel icon call.
        if (showStartTime && liveBroadcast != null && !liveBroadcast.isLive()) {
            channelResolved = liveBroadcast.channelId;
            startTimeShown = VMBroadcastTileView.addLinearChannelIconAndTime(getContext(), container, liveBroadcast, doStartTime);
        } else if(liveBroadcast == null){
                addRelated = true;
        }

        if (relatedChannelsIDs != null && addRelated) {
            VMBroadcastTileView.addLinearChannelIcons(getContext(), container, relatedChannelsIDs, channelResolved);
        }
        // VOD icons need a logged-in user; adding them also sets startTimeShown to true.
        if(doVOD && vodUrls != null && vodUrls.length > 0 && ProfileManager.getInstance().getUser() != null){
                VMBroadcastTileView.addVodPlatformIcons(getContext(), container, vodUrls, padding);
                startTimeShown = true;
            }

    }

    public VMPlatformScrollView(Context context) {
       this(context, null);
    }

    public VMPlatformScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMPlatformScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.TRANSPARENT);
        container = new LinearLayout(context);
        container.setBackgroundColor(Color.TRANSPARENT);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container);
        setHorizontalScrollBarEnabled(false);
        // Over-scroll is disabled, and the scroll bar is hidden above.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setDoChannels(boolean doChannels) {
        this.doChannels = doChannels;
    }

    public void setDoVOD(boolean doVOD) {
        this.doVOD = doVOD;
    }

    public void setDoStartTime(boolean doStartTime) {
        this.doStartTime = doStartTime;
        // Turning start time on also turns channels off, but turning it off does not turn channels
        // back on.
        if (doStartTime) setDoChannels(false);
    }
}
