/*
 * Vertical LinearLayout that lays out suggested videos as a grid. createGrid picks a column count
 * from the usable width and a row count from the height and device width, then adds equal-weight
 * horizontal rows. Each row holds an inflated cell with a thumbnail, a title and an optional
 * duration. All cells share one click listener, which reads the VideoListItemData stored in the
 * cell's tag and passes it to the OnSuggestionChoice callback if one is set. Every constructor
 * runs _init for orientation, background, size and bottom padding.
 */
package nl.zallevel.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import java.util.List;

import nl.zallevel.player.R;
import nl.zallevel.player.metadata.VideoListItemData;

@SuppressWarnings("unused")
public class VideoSuggestionView extends LinearLayout {

    public interface OnSuggestionChoice {
        void onChoice(VideoListItemData data);
    }

    /**
     * May be null; clicks are then ignored.
     */
    private OnSuggestionChoice _onSuggestionChoice;

    public VideoSuggestionView(Context context) {
        super(context);

        _init();
    }

    public VideoSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        _init();
    }

    public VideoSuggestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        _init();
    }

    /**
     * The four-argument LinearLayout constructor only exists from API 21, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoSuggestionView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        _init();
    }

    private View _createCell(LayoutInflater inflater, LinearLayout row, VideoListItemData data) {
        View cell = inflater.inflate(R.layout.sp_player_video_suggestion_thumbnail, row, false);
        SmartImageView thumbnailImage = (SmartImageView) cell.findViewById(R.id.thumbnailImage);
        TextView videoTitle = (TextView) cell.findViewById(R.id.videoTitle);
        TextView videoDuration = (TextView) cell.findViewById(R.id.videoDuration);

        thumbnailImage.setImageUrl(data.getPoster());
        videoTitle.setText(data.getTitle());

        if (data.hasDuration()) {
            videoDuration.setText(data.getDuration());
        } else {
            // GONE rather than hidden, so a cell without a duration gives no space to the empty
            // label.
            videoDuration.setVisibility(View.GONE);
        }

        cell.setOnClickListener(_cellOnClickListener);
        // The tag is the only link from a clicked cell back to its data.
        cell.setTag(data);

        return cell;
    }

    private LinearLayout _createRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        // Height 0 with weight 1 makes all rows share the layout's height equally.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        row.setLayoutParams(layoutParams);

        return row;
    }

    private void _init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xaa777777);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The bottom padding comes from a dimension resource, so it scales with screen density.
        setPadding(0, 0, 0, (int) getContext().getResources().getDimension(R.dimen.sp_suggestion_bottom_margin));
    }

    /**
     * One listener instance serves every cell; the cell's tag tells them apart.
     */
    private OnClickListener _cellOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            VideoListItemData videoData = (VideoListItemData) v.getTag();

            if (_onSuggestionChoice != null) {
                _onSuggestionChoice.onChoice(videoData);
            }
        }
    };

    /**
     * Rows are appended to any existing children, so a second call adds a second grid. Example:
     * usable width 700 gives 3 columns. With height 500 and a minimum image height of 150, maxRows
     * is 3, but the device cap is 2, since 700 is not above 700. A list of 4 items is less than 3
     * x 2, so columns stay at 3 and rows become max(1, 4/3) = 1, giving one row of 3 cells.
     */
    public void createGrid(List<VideoListItemData> videoList, int width, int height) {
        int minImageHeight = (int) getContext().getResources().getDimension(R.dimen.sp_end_thumbnail_min_height);

        // calculate how many columns can be placed
        int spaceWidth = width - getPaddingLeft() - getPaddingRight();
        int columnCount = _getColumnCount(spaceWidth);
        // calculate how many rows can be set
        int maxRows = height / minImageHeight;
        // Widths above 700 allow a third row; otherwise at most 2.
        int maxRowsByDevice = (spaceWidth > 700 ? 3 : 2);
        int rowCount = Math.min(maxRows, maxRowsByDevice);

        // check if maximum columns and rows are within limits of the list count
        if (columnCount * rowCount > videoList.size()) {
            // check if the amount of items not exceeds total columns
            columnCount = (columnCount > videoList.size() ? videoList.size() : columnCount);
            // check how many rows are necessary to display the items
            rowCount = (columnCount == 0 ? 0 : Math.max(1, videoList.size() / columnCount));
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int index = 0;
        // index runs on across rows, so cells take the list items in order, row by row.
        for (int i = 0; i < rowCount; ++i) {
            LinearLayout row = _createRow();
            this.addView(row);
            // A single row is centered within the vertical layout.
            if (rowCount == 1) {
                ((LinearLayout.LayoutParams) row.getLayoutParams()).gravity = Gravity.CENTER;
            }

            for (int j = 0; j < columnCount; ++j) {
                row.addView(_createCell(inflater, row, videoList.get(index)));
                ++index;
            }
        }
    }

    /**
     * Width bands: below 280 gives 0 columns, 280 to 480 gives 1, 481 to 640 gives 2, and anything
     * wider gives 3.
     */
    private int _getColumnCount(int width) {
        if (width < 280) {
            return 0;
        } else {
            if (width <= 480) {
                return 1;
            } else {
                if (width <= 640) {
                    return 2;
                } else {
                    return 3;
                }
            }
        }
    }

    public void setOnSuggestionChoice(OnSuggestionChoice onSuggestionChoice) {
        _onSuggestionChoice = onSuggestionChoice;
    }

}
