/*
 * Builds one list row per channel for the home widget's collection view. Channels come from
 * ContentManager's asset collection, which is captured once at construction and re-read on each
 * reload. Programme text comes from the NowAndNextData that VMWidgetUpdateService stores in
 * ContentManager, fetched again for each row. Rows with guide data get a fill-in intent carrying
 * the channel ID and current programme ID, which the host merges into the click template set by
 * VMWidgetUpdateService.
 */
package nl.mirofen.ellano.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import channels.Channel;
import channels.ChannelRepository;
import app.config.AppConfig;
import nl.mirofen.ellano.R;
import nl.melveza.android.gui.GuiLayoutHelper;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.RequestManager;

public class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    /**
     * Channels shown as rows, one per position. The field is null until loaded, which getCount
     * reports as 0.
     */
    private Channel[] entries;

    private VMWidgetUpdateService.NowAndNextData guide = null;
    /**
     * Taken once in the constructor. If it was null then, every reload leaves the list empty for
     * this factory's life.
     */
    private final ChannelRepository source;

    public WidgetViewsFactory(Context context, Intent intent) {
        if (AppConfig.IS_BETA) {
        }

        this.context = context;
        this.guide = ContentManager.getInstance().getWidgetUpdateService();
        this.source = ContentManager.getInstance().getAssetCollection();
        if (this.source != null) {
            loadEntries(context);
        }
    }

    public void reload() {
        loadEntries(this.context);
    }

    /**
     * Replaces the row list with the repository's current channel array.
     */
    public void loadEntries(Context context) {
        if (AppConfig.IS_BETA) {
        }

        if (source == null) {
            return;
        }

        // ** fetch from repo
        this.entries = this.source.getChannels();

    }

    @Override
    public int getCount() {
        return this.entries == null ? 0 : this.entries.length;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, which hasStableIds declares stable.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(this.context.getPackageName(), R.layout.widget_loading_item);
    }

    @Override
    public RemoteViews getViewAt(int pos) {

        // ** fetch update service
        this.guide = ContentManager.getInstance().getWidgetUpdateService();
        if (this.guide == null) {
            if (AppConfig.IS_BETA) {
            }
        }

        // ** bind data into our layout
        final Channel item = this.entries[pos];

        final RemoteViews listItem = new RemoteViews(this.context.getPackageName(), R.layout.widget_home_item);

        // ** set icon
        Bitmap icon = RequestManager.getInstance().loadBitmap(GuiLayoutHelper.IconPaths.resolve(item.logo), item.iconId, "channels",
                "icn:" + item.id);

        // The bitmap is requested with the resolved logo path, the icon ID, "channels" and a key
        // of "icn:" plus the channel ID. A null result shows the bundled default icon.
        if (icon != null) {
            listItem.setImageViewBitmap(R.id.channelIcon, icon);
        } else {
            // ** set fallback image
            listItem.setImageViewResource(R.id.channelIcon, R.drawable.channel_default);
        }

        // ** set program info (now&next)

        VMWidgetUpdateService.ChannelEntry entry = null;

        // getEntry would throw on an unparsed guide, so hasPrograms is checked first. A channel
        // missing from the feed also leaves entry null.
        if (guide != null && guide.hasPrograms()) {
            entry = guide.getEntry(item.id);
        }
        // Without guide data the row gets fixed error texts and no click intent.
        if (entry == null) {
            // ** oops something went wrong
            listItem.setTextViewText(R.id.channelNow, "Geen gegevens");
            listItem.setTextViewText(R.id.channelNext, "Fout bij laden of ander probleem.");
        } else {
            // nowTitle is null exactly when the feed had no usable now period, so time and title
            // are blanked together. The next pair follows the same rule.
            if (entry.nowTitle == null) {
                listItem.setTextViewText(R.id.timeNow, "");
                listItem.setTextViewText(R.id.channelNow, "");
            } else {
                listItem.setTextViewText(R.id.timeNow, entry.nowTime);
                listItem.setTextViewText(R.id.channelNow, entry.nowTitle);
            }
            if (entry.nextTitle == null) {
                listItem.setTextViewText(R.id.timeNext, "");
                listItem.setTextViewText(R.id.channelNext, "");
            } else {
                listItem.setTextViewText(R.id.timeNext, entry.nextTime);
                listItem.setTextViewText(R.id.channelNext, entry.nextTitle);
            }

            // The host merges this into the click template set in VMWidgetUpdateService, so a tap
            // opens that activity with this channel and its current programme.
            Intent fillInIntent = new Intent();
            Bundle extras = new Bundle();
            extras.putString("channelId", entry.channelId);
            extras.putString("programId", entry.nowId); // When clicked, go to "now" program
            fillInIntent.putExtras(extras);
            // Make it possible to distinguish the individual on-click
            // action of a given item
            listItem.setOnClickFillInIntent(R.id.channelItemRoot, fillInIntent);
        }

        return listItem;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
        if (AppConfig.IS_BETA) {
        }


    }

    @Override
    public void onDataSetChanged() {
        if (AppConfig.IS_BETA) {
        }

        // Called when the host's data for the widget is marked changed. It re-reads the guide and
        // the channel list so that the following getViewAt calls see fresh data.
        this.guide = ContentManager.getInstance().getWidgetUpdateService();

        reload();
    }

    @Override
    public void onDestroy() {
        if (AppConfig.IS_BETA) {
        }

    }

}
