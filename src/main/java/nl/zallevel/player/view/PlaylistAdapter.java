/*
 * Adapter for a playlist that mixes Folder entries with video entries of type VideoData or
 * VideoListItemData. It reports two view types, so a recycled row is only handed back for the same
 * layout. setItems swaps in a copy of the list and the highlighted index, then asks the list to
 * redraw. applyTheme only stores colors, which are picked up the next time getView runs. The row
 * at the current index is highlighted: a video row shows a text label instead of the play button
 * and a primary-colored thumbnail background, and a folder row gets a primary background with
 * background-colored text.
 */
package nl.zallevel.player.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

import nl.zallevel.player.R;
import nl.zallevel.player.helper.ButtonHelper;
import nl.zallevel.player.metadata.Folder;
import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.metadata.VideoListItemData;

public class PlaylistAdapter extends BaseAdapter {

    private int _backgroundColor;
    /**
     * Position of the highlighted row; an index outside the list highlights nothing.
     */
    private int _currentIndex;
    /**
     * Null until setItems is first called, which is why getCount returns 0 in that state.
     */
    private List<?> _items;
    private int _primaryColor;

    /**
     * Sets the colors used when drawing the items
     */
    public void applyTheme(int primaryColor, int backgroundColor) {
        _primaryColor = primaryColor;
        _backgroundColor = backgroundColor;
    }

    @Override
    public int getCount() {
        return _items == null ? 0 : _items.size();
    }

    @Override
    public Object getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0; rows are identified only by position.
        return 0;
    }

    /**
     * @see #getViewTypeCount()
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Folders use view type 0, and every other item uses type 1.
        if (item instanceof Folder) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        int viewType = getItemViewType(position);
        if (viewType == 1) { //playlist item

            // Because getItemViewType separates folders from videos, a non-null convertView here
            // was inflated from the same playlist-item layout.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sp_playlist_item, parent, false);
            }

            TextView videoTitle = (TextView) convertView.findViewById(R.id.videoTitle);
            SmartImageView thumbnailImage = (SmartImageView) convertView.findViewById(R.id.thumbnailImage);

            Object item = getItem(position);

            if (item instanceof VideoData) {
                VideoData videoData = (VideoData) item;
                videoTitle.setText(videoData.getMetadata().getTitle());
                // Only the VideoData branch sets a line limit.
                videoTitle.setMaxLines(3);
                thumbnailImage.setImageUrl(videoData.getMetadata().getThumbUrl());

            } else if (item instanceof VideoListItemData) {
                VideoListItemData videoListItemData = (VideoListItemData) item;
                videoTitle.setText(videoListItemData.getTitle());
                thumbnailImage.setImageUrl(videoListItemData.getPoster());
            }

            ImageView playlistPlayButton = (ImageView) convertView.findViewById(R.id.playlistPlayButton);
            ButtonHelper.setPlayButtonDrawable(context, playlistPlayButton, _primaryColor, _backgroundColor);

            TextView playButtonText = (TextView) convertView.findViewById(R.id.playButtonText);
            playButtonText.setTextColor(_backgroundColor);

            // The cast expects the layout to give the thumbnail a GradientDrawable background.
            // mutate() stops the color change from spreading to other views that share the same
            // drawable state.
            GradientDrawable gradientDrawable = (GradientDrawable) thumbnailImage.getBackground().mutate();

            // Both branches set visibility and color, so a recycled row never keeps the highlight
            // of the position it last showed.
            if (position == _currentIndex) { //currentPosition

                playlistPlayButton.setVisibility(View.GONE);
                playButtonText.setVisibility(View.VISIBLE);

                gradientDrawable.setColor(_primaryColor);

            } else {
                playlistPlayButton.setVisibility(View.VISIBLE);
                playButtonText.setVisibility(View.GONE);

                gradientDrawable.setColor(Color.TRANSPARENT);
            }

        } else { //folder

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sp_playlist_folder, parent, false);
            }

            Folder folder = (Folder) getItem(position);

            TextView folderTitle = (TextView) convertView.findViewById(R.id.folderTitle);
            folderTitle.setText(folder.getTitle());

            TextView folderItemCount = (TextView) convertView.findViewById(R.id.folderItemCount);
            int itemCount = folder.getItems().size();
            Resources resources = context.getResources();
            // getQuantityString picks the plural form for itemCount and also formats the number
            // into it, so 1 and 5 items get their own wording.
            folderItemCount.setText(resources.getQuantityString(R.plurals.sp_folder_item_count, itemCount, itemCount));

            if (position == _currentIndex) {
                convertView.setBackgroundColor(_primaryColor);

                folderTitle.setTextColor(_backgroundColor);
                folderItemCount.setTextColor(_backgroundColor);

            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);

                folderTitle.setTextColor(Color.WHITE);
                folderItemCount.setTextColor(Color.WHITE);
            }
        }

        return convertView;
    }

    /**
     * Items may be of types Folder, VideoListItemData or VideoData
     */
    public void setItems(List<?> items, int currentIndex) {
        // Copied, so later changes to the caller's list are not seen until setItems is called
        // again. A null list throws here.
        _items = new ArrayList<>(items);
        _currentIndex = currentIndex;

        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must match the distinct values returned by getItemViewType, 0 and 1.
        return 2; //2 types: Folder and PlaylistItem
    }

}
