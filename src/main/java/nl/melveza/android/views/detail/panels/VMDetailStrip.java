/*
 * A horizontally scrolling strip of tiles for a detail panel. The constructor lays left and right
 * gradient images over the scroller built in onCreateSection, and aligns them to it by the
 * detail_scroller id. updateFromCollection fills the inner horizontal layout with up to twenty
 * tiles, choosing each tile's view class from the collectable's qualified id prefix and its
 * broadcasts. An empty collection turns scrolling off and shows a single text view in place of the
 * tiles. setTitle and setText upper-case the title and refresh the title view, and the
 * white-background flag decides which gradient drawables are used.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import collectable.CollectablePanel;
import app.config.AppConfig;
import ellano.ui.helpers.TvGuideViewUtil;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.viewgroup.VMHorizontalScrollView;
import nl.mirofen.ellano.R;
import nl.melveza.android.gui.VMBroadcastTileView;
import nl.melveza.android.gui.VMEpisodeTileView;
import nl.melveza.android.gui.VMNewsTileView;
import nl.melveza.android.gui.VMSeriesTileView;
import nl.melveza.android.gui.VMTileView;
import nl.melveza.android.ellano.vertigo.favorites.view.SectionView;

public class VMDetailStrip extends VMDetailPanel {

  protected static final boolean DEBUG = AppConfig.IS_BETA;

  protected static final String TAG = "VMDetailStrip";
  protected LinearLayout mInnerLayout;
  protected VMHorizontalScrollView mInnerScroller;
  /**
   * Filled from card_view_shadow_size only when getApplyCardViewCorrection returns true, which it
   * does not in this class, so it stays 0 unless a subclass overrides that method.
   */
  protected int mCardViewShadowCorrection = 0;
  protected ImageView mGradientRight = null;
  protected ImageView mGradientLeft = null;

  /**
   * The default of 5 is replaced in the constructor by tile_list_horizontal_spacing whenever
   * mResources exists; it becomes the right margin of every tile except the last.
   */
  protected int mHorizontalSpacing = 5;
  protected TextView mEmptyText = null;
  protected String mDefTitle = null;
  /**
   * Placeholder drawable ids that setWhiteBackground overwrites during construction, before the
   * gradient views read them.
   */
  protected int mResIdLeft = R.drawable.img_gradient_left;
  protected int mResIdRight = R.drawable.img_gradient_right;

  /**
   * updateFromCollection returns at once unless this equals 1.
   */
  private int mMode = 1;
  protected SectionView mSectionView = null;
  /**
   * Set only through setStripItemWidth, which also derives mStripItemHeight from it.
   */
  protected int mStripItemWidth = 0;

  protected int mStripItemHeight = 0;
  /**
   * Decides what getViewItemClass returns, which is the fallback tile class for collectables
   * without an id.
   */
  private boolean mIsEditorialContent = false;

  public VMDetailStrip(Context context) {
    this(context, null, 0);
  }

  public VMDetailStrip(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Reads index 0 of the VMGalleryStrip styleable as the white-background flag. With no attributes
   * or no resources the flag stays true.
   */
  public VMDetailStrip(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    boolean isWhite = true;
    if (mResources != null && attrs != null) {
      TypedArray styled =
          mResources.obtainAttributes(attrs, R.styleable.VMGalleryStrip);
      if (styled != null) {
        isWhite = styled.getBoolean(0, true);

        // The TypedArray goes back to the system pool here, so it must not be read after this
        // call.
        styled.recycle();
      }
    }

    if (mResources != null) {
      if (getApplyCardViewCorrection()) {
        mCardViewShadowCorrection =
            mResources.getDimensionPixelSize(R.dimen.card_view_shadow_size);
      }
      mHorizontalSpacing =
          mResources.getDimensionPixelSize(R.dimen.tile_list_horizontal_spacing);
    }

    // At this point the gradient views do not exist yet, so the null checks in setWhiteBackground
    // only record the drawable ids; the images are set from those ids just below.
    setWhiteBackground(isWhite);

    mGradientRight = new ImageView(context);
    mGradientRight.setId(R.id.widget_gradient_right);
    mGradientRight.setImageResource(mResIdRight);
    if (DEBUG) {
      mGradientRight.setContentDescription("gradientRight");
    }

    // The gradients are inset only when the inner content margin is on; getContentSideMargin then
    // ignores mSideMargin and returns grid_view_shadow_correction.
    int sideMargin = 0;
    if (getApplyInnerContentMargin()) {
      sideMargin = getContentSideMargin(mResources, mSideMargin);
    }

    // Each gradient is mSideMargin wide and its top and bottom are pinned to the view carrying
    // detail_scroller, which is the id onCreateSection gives the scroller.
    RelativeLayout.LayoutParams gradientLayout =
        new RelativeLayout.LayoutParams(mSideMargin, RelativeLayout.LayoutParams.MATCH_PARENT);
    gradientLayout.addRule(RelativeLayout.ALIGN_TOP, R.id.detail_scroller);
    gradientLayout.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.detail_scroller);
    gradientLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    gradientLayout.rightMargin = sideMargin;

    mMainLayout.addView(mGradientRight, gradientLayout);

    mGradientLeft = new ImageView(context);
    mGradientLeft.setId(R.id.widget_gradient_left);
    mGradientLeft.setImageResource(mResIdLeft);
    if (DEBUG) {
      mGradientLeft.setContentDescription("gradientLeft");
    }

    gradientLayout =
        new RelativeLayout.LayoutParams(mSideMargin, RelativeLayout.LayoutParams.MATCH_PARENT);
    gradientLayout.addRule(RelativeLayout.ALIGN_TOP, R.id.detail_scroller);
    gradientLayout.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.detail_scroller);
    gradientLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    gradientLayout.leftMargin = sideMargin;
    mMainLayout.addView(mGradientLeft, gradientLayout);

    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    params.bottomMargin = mResources.getDimensionPixelSize(R.dimen.spacing_vert_normal);
    setLayoutParams(params);
    if (DEBUG) {
      setContentDescription("detailStrip");
    }
  }

  /**
   * Returning false keeps mCardViewShadowCorrection at 0 in the constructor.
   */
  @Override
  public boolean getApplyCardViewCorrection() {
    return false;
  }

  @Override
  protected boolean getApplyLeftMargin() {
    return false;
  }

  @Override
  protected boolean getApplyRightMargin() {
    return false;
  }

  protected boolean getApplyScrollerMargin() {
    return false;
  }

  @Override
  protected boolean getApplyTitleMargin() {
    return false;
  }

  public String getEmptyText() {
    return "Nix hier!";
  }

  protected int getEmptyTextMargin() {
    return 0;
  }

  public int getPanelItemHeight() {
    return 320;
  }

  public int getPanelItemWidth() {
    return 320;
  }

  @Override
  protected String getSectionTitle(Resources res) {
    return null;
  }

  @Override
  public int getTitleColor() {
    return -1726599088;
  }

  @Override
  public void onAllTilesRemoved() {
  }

  @Override
  public void onClick(View view) {
  }

  @Override
  protected void onDetailPanelCreated() {
  }

  @Override
  public void onTileRemoved() {
  }

  /**
   * Shows the title and its wrapping layout only when the title is non-empty; null or empty hides
   * both with GONE so they take no space. Nothing happens while mTitleView is null.
   */
  private void updateGUI() {
    if (mTitleView != null) {
      mTitleView.setTextColor(mTitleColor);
      if (mTitle != null && mTitle.length() > 0) {
        mTitleView.setText(mTitle);
        mTitleView.setVisibility(View.VISIBLE);
        mSectionTitleWrapLayout.setVisibility(View.VISIBLE);
      } else {
        mTitleView.setVisibility(View.GONE);
        mSectionTitleWrapLayout.setVisibility(View.GONE);
      }
      mTitleView.requestLayout();
    }
  }

  /**
   * Stretches the inner layout to the scroller's width and adds a right margin of mSideMargin, so
   * a single child such as the empty text spans the visible width. It needs onCreateSection to
   * have run and assumes the inner layout holds FrameLayout params.
   */
  protected void disableScrolling() {
    mInnerScroller.setScrollingEnabled(false);
    FrameLayout.LayoutParams params =
        (FrameLayout.LayoutParams) mInnerLayout.getLayoutParams();
    params.width = FrameLayout.LayoutParams.MATCH_PARENT;
    params.rightMargin = mSideMargin;
    mInnerLayout.requestLayout();
  }

  /**
   * Undoes disableScrolling: wrap_content lets the row of tiles grow wider than the scroller,
   * which is what makes horizontal scrolling possible.
   */
  protected void enableScrolling() {
    mInnerScroller.setScrollingEnabled(true);
    FrameLayout.LayoutParams params =
        (FrameLayout.LayoutParams) mInnerLayout.getLayoutParams();
    params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
    params.rightMargin = 0;
    mInnerLayout.requestLayout();
  }

  /**
   * The default margin argument is ignored; the same dimension is returned every time.
   */
  @Override
  protected int getContentSideMargin(Resources resources, int defaultSideMargin) {
    return resources.getDimensionPixelSize(R.dimen.grid_view_shadow_correction);
  }

  protected int getInnerContentPadding(Resources resources) {
    return resources.getDimensionPixelSize(R.dimen.detail_panel_side_margin);
  }

  protected Class<?> getViewItemClass() {
    if (mIsEditorialContent) {
      return VMMoreTileView.class;
    } else {
      return VMEpisodeTileView.class;
    }
  }

  /**
   * The checks run in order: an editorial prefix wins first, then a programme-guide prefix or any
   * broadcasts, then the series, production, movie and episode prefixes, and anything else gets an
   * episode tile. For example, an id starting nl.v-m.sdb.series on a content item with one
   * broadcast gets VMBroadcastTileView, because the broadcast test comes first. A null collectable
   * falls back to getViewItemClass.
   */
  protected Class<?> getViewItemClassForCollectable(VMCollectable collectable) {
    String id = null;
    if (collectable != null) {
      // Assumes every non-null collectable has a non-null key.
      id = collectable.key.getQualifiedId();
    }
    VMCollectableDetail contentItem = null;
    // Only content items are checked for broadcasts; any other collectable counts as having none.
    if (collectable instanceof VMContentItem) {
      contentItem = (VMContentItem) collectable;
    }
    boolean hasBroadcasts = false;
    VMBroadcastElement[] broadcasts;
    if (contentItem != null && (broadcasts = contentItem.broadcasts) != null && broadcasts.length > 0) {
      hasBroadcasts = true;
    }

    if (id != null) {
      if (DEBUG) {
        StringBuilder msg = new StringBuilder("[getViewItemClassForCollectable] id=");
        msg.append(id);
      }

      if (id.startsWith("nl.v-m.editorial.")) {
        return VMNewsTileView.class;
      }

      if (id.startsWith("nl.v-m.epg.pg") || hasBroadcasts) {
        return VMBroadcastTileView.class;
      } else if (id.startsWith("nl.v-m.sdb.series") || id.startsWith("nl.v-m.sdb.production") ||
          id.startsWith("nl.v-m.fdb.movie") || id.startsWith("nl.v-m.sdb.episode")) {
        return VMSeriesTileView.class;
      } else {
        return VMEpisodeTileView.class;
      }
    } else {
      return getViewItemClass();
    }
  }

  /**
   * Builds the scroller with overscroll, scrollbar and fading edges off, and gives it the
   * detail_scroller id that the gradient layout rules point to. mInnerLayout becomes the row that
   * tiles and the empty text are added to.
   */
  @Override
  protected View onCreateSection(Context context) {
    mInnerScroller = new VMHorizontalScrollView(context);
    mInnerScroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
    mInnerScroller.setHorizontalScrollBarEnabled(false);
    mInnerScroller.setHorizontalFadingEdgeEnabled(false);
    mInnerScroller.setVerticalFadingEdgeEnabled(false);
    mInnerScroller.setId(R.id.detail_scroller);
    mInnerScroller.setBackgroundColor(Color.TRANSPARENT);

    mInnerLayout = new LinearLayout(context);
    mInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
    mInnerLayout.setBackgroundColor(Color.TRANSPARENT);
    mInnerLayout.setGravity(Gravity.TOP);
    // The same padding goes on both ends, so the first and last tiles sit detail_panel_side_margin
    // in from the content edges.
    if (getApplyInnerContentMargin()) {
      int pad = getInnerContentPadding(mResources);
      mInnerLayout.setPadding(pad, 0, pad, 0);
    }
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
    mInnerScroller.addView(mInnerLayout, params);

    return mInnerScroller;
  }

  public void removeTiles() {
    if (mInnerLayout != null) {
      mInnerLayout.removeAllViews();
    }
  }

  /**
   * The empty-text view is created only once, and any tiles are cleared first; later calls only
   * change its text. updateFromCollection drops the view and nulls the field when a non-empty
   * collection arrives, so the next empty collection builds a new view.
   */
  public void setEmptyText(String text) {
    if (this.mEmptyText == null) {
      this.removeTiles();

      this.mEmptyText =
          new TextView(new ContextThemeWrapper(this.mContext, R.style.OpenSans), null, 0);
      this.mEmptyText.setId(android.R.id.empty);
      this.mEmptyText.setSingleLine(false);
      this.mEmptyText.setTextColor(0xFF163050);
      this.mEmptyText.setText(text);

      LinearLayout.LayoutParams emptyParams =
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      emptyParams.leftMargin = this.getEmptyTextMargin();
      emptyParams.rightMargin = this.getEmptyTextMargin();
      this.mInnerLayout.addView(this.mEmptyText, emptyParams);
    } else {
      this.mEmptyText.setText(text);
    }
  }

  /**
   * Applies the inner-layout padding again after the superclass sets its margins, and forces the
   * title's left margin to 0. Assumes mTitleView exists.
   */
  @Override
  public void setInnerMargins(int sideMargin, int titleMargin) {
    super.setInnerMargins(sideMargin, titleMargin);

    if (getApplyInnerContentMargin() && mInnerLayout != null) {
      int pad = getInnerContentPadding(mResources);
      mInnerLayout.setPadding(pad, 0, pad, 0);
    }

    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mTitleView.getLayoutParams();
    if (p != null) {
      p.leftMargin = 0;
      mTitleView.setLayoutParams(p);
    }
  }

  public void setIsEditorialContent(boolean yesNo) {
    mIsEditorialContent = yesNo;
  }

  public void setParentSection(SectionView parent) {
    mSectionView = parent;
  }

  public void setScrollingEnabled(boolean enabled) {
    if (enabled) {
      enableScrolling();
    } else {
      disableScrolling();
    }
  }

  public void setSideGradientsVisibility(int visibility) {
    if (mGradientRight != null) {
      mGradientRight.setVisibility(visibility);
    }
    if (mGradientLeft != null) {
      mGradientLeft.setVisibility(visibility);
    }
  }

  /**
   * The height follows a 16:9 ratio and is rounded down: a width of 320 gives floor(0.5625 × 320)
   * = 180.
   */
  public void setStripItemWidth(int width) {
    mStripItemWidth = width;
    mStripItemHeight = (int) Math.floor((9.0f / 16.0f) * ((float) mStripItemWidth));
  }

  /**
   * Behaves the same as setTitle. The upper-casing uses the fixed AppConfig.LOCALE_US rather than
   * the device locale.
   */
  public void setText(String text) {
    if (text == null) {
      mTitle = null;
    } else {
      mTitle = text.toUpperCase(AppConfig.LOCALE_US);
    }

    updateGUI();
  }

  public void setTitle(String title) {
    if (title == null) {
      mTitle = null;
    } else {
      mTitle = title.toUpperCase(AppConfig.LOCALE_US);
    }

    updateGUI();
  }

  /**
   * A white background uses the _white gradient drawables, any other background uses the plain
   * ones. Existing gradient views are updated straight away.
   */
  @Override
  public void setWhiteBackground(boolean whiteBackground) {
    super.setWhiteBackground(whiteBackground);

    if (!whiteBackground) {
      mResIdLeft = R.drawable.img_gradient_left;
      mResIdRight = R.drawable.img_gradient_right;
    } else {
      mResIdLeft = R.drawable.img_gradient_left_white;
      mResIdRight = R.drawable.img_gradient_right_white;
    }
    if (mGradientRight != null) {
      mGradientRight.setImageResource(mResIdRight);
    }
    if (mGradientLeft != null) {
      mGradientLeft.setImageResource(mResIdLeft);
    }
  }

  /**
   * Keeps the detail's title in mDefTitle and returns true. Any other collectable, null included,
   * sets mDefTitle to TAG and returns false.
   */
  @Override
  public boolean updateFromCollectable(VMCollectable collectable) {
    if (collectable instanceof VMCollectableDetail) {
      VMCollectableDetail collectableDetail = (VMCollectableDetail) collectable;
      this.mDefTitle = collectableDetail.title;
      return true;
    }

    this.mDefTitle = TAG;

    return false;
  }

  /**
   * The title is applied before the empty check, so even an empty collection shows its title. Each
   * tile gets a square image_item_size_normal size and a right margin of mHorizontalSpacing,
   * except the last index, which gets 0. For example, with 3 collectables indices 0 and 1 get the
   * spacing and index 2 gets 0.
   */
  @Override
  public void updateFromCollection(VMCollectableCollection coll, boolean updateLayoutVisiblity) {
    int numTiles = 0;

    if (mMode != 1) {
      return;
    }

    setTitle(coll.title);

    // This branch returns before the visibility step, so updateLayoutVisiblity has no effect here
    // and the strip stays visible showing the empty text.
    if (coll.collectableCount == 0) {
      disableScrolling();
      setEmptyText(getEmptyText());
      return;
    } else {
      enableScrolling();

      if (mEmptyText != null) {
        mInnerLayout.removeView(mEmptyText);
        mEmptyText = null;
      }

      // First remove all
      mInnerLayout.removeAllViews();

      Resources res = getContext().getResources();

      if (mInnerLayout != null) {
        int lastIndex = coll.collectableCount - 1;
        // At most 20 tiles are shown
        for (int index = 0; index < coll.collectableCount; ++index) {
          if (index > 19) {
            break;
          }

          // The chosen class is created with the context and must be both a CollectablePanel and a
          // VMTileView, or the casts throw ClassCastException.
          CollectablePanel panel = (CollectablePanel) TvGuideViewUtil.instantiateWithContext(getContext(), getViewItemClassForCollectable(coll.collectables[index]));
          VMTileView tileView = (VMTileView) panel;
          tileView.setParentSection(mSectionView);

          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.image_item_size_normal),
                                                                           res.getDimensionPixelSize(R.dimen.image_item_size_normal));
          if (index == 0) {
            params.leftMargin = 0;
          }
          if (index == lastIndex) {
            params.rightMargin = 0;
          } else {
            params.rightMargin = mHorizontalSpacing;
          }
          mInnerLayout.addView(tileView, params);

          // The tile is filled only after it has been added to the row.
          panel.updateFromCollectable(coll.collectables[index]);
          numTiles++;
        }
      }
    }

    // The strip is hidden with GONE when no tile was added.
    if (updateLayoutVisiblity) {
      int visibility = (numTiles != 0) ? View.VISIBLE : View.GONE;
      setVisibility(visibility);
    }
  }

}
