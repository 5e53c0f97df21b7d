/*
 * Detail strip with the inner content margin switched on, so the inner layout gets
 * detail_panel_side_margin padding and the gradients are inset by grid_view_shadow_correction; the
 * title margin stays off.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.util.AttributeSet;

public class VMDetailStripEpisodes extends VMDetailStrip {

  protected static final String TAG = "VMDetailStripEpisodes";

  public VMDetailStripEpisodes(Context context) {
    this(context, null, 0);
  }

  public VMDetailStripEpisodes(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VMDetailStripEpisodes(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected boolean getApplyInnerContentMargin() {
    return true;
  }

  @Override
  protected boolean getApplyTitleMargin() {
    return false;
  }
}
