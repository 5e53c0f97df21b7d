/*
 * An episode strip built on VMGalleryStrip. It supplies a plain HorizontalScrollView holding a
 * horizontal LinearLayout, and each tile is the episode tile width with a wrapped height. The
 * section title comes from the similar-to string resource. updateFromCollectable only clears the
 * existing tiles, and only for content items.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.ellano.R;
import nl.melveza.android.gui.VMEpisodeTileView;

public class VMEpisodeStrip extends VMGalleryStrip {

  protected static final boolean DEBUG = false;

  protected static final String TAG = "VMEpisodeStrip";

  protected int mCardViewShadowCorrection = 0;

  public VMEpisodeStrip(Context context) {
    this(context, null, 0);
  }

  public VMEpisodeStrip(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * These fields are set after the superclass constructor has finished, so anything that
   * constructor computed from mSideMargin or mHorizontalSpacing used the earlier values. A spacing
   * of 0 makes the tiles touch.
   */
  public VMEpisodeStrip(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    final Resources res = getResources();
    this.mHorizontalSpacing = 0;
    this.mSideMargin =
        res.getDimensionPixelSize(R.dimen.detail_panel_side_margin);
    if (getApplyCardViewCorrection()) {
      this.mCardViewShadowCorrection =
          res.getDimensionPixelSize(R.dimen.card_view_shadow_size);
    }
  }

  @Override
  protected int getContentSideMargin(Resources resources, int defaultSideMargin) {
    return resources.getDimensionPixelSize(R.dimen.grid_view_shadow_correction);
  }

  @Override
  public int getPanelItemHeight() {
    // WRAP_CONTENT is a negative layout flag, not a pixel size, so callers must pass it straight
    // into layout params.
    return ViewGroup.LayoutParams.WRAP_CONTENT;
  }

  @Override
  public int getPanelItemWidth() {
    final Resources res = getResources();

    return res.getDimensionPixelSize(R.dimen.tile_episode_width);
  }

  @Override
  protected String getSectionTitle(Resources resources) {
    return resources.getString(R.string.episodestrip_similar_to_title);
  }

  @Override
  protected Class<?> getViewItemClass() {
    return VMEpisodeTileView.class;
  }

  @Override
  protected View onCreateSection(Context context) {
    HorizontalScrollView scroller = new HorizontalScrollView(context);
    scroller.setHorizontalScrollBarEnabled(false);
    scroller.setId(R.id.viewpager_episode_strip);
    scroller.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                             ViewGroup.LayoutParams.WRAP_CONTENT));

    this.mInnerLayout = new LinearLayout(context);
    mInnerLayout.setOrientation(LinearLayout.HORIZONTAL);

    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
    scroller.addView(mInnerLayout, params);

    return scroller;
  }

  /**
   * Content items empty the row and return true; any other collectable leaves the current tiles in
   * place and returns false.
   */
  @Override
  public boolean updateFromCollectable(VMCollectable collectable) {
    if (collectable instanceof VMContentItem) {
      this.mInnerLayout.removeAllViews();

      return true;
    }

    return false;
  }
}
