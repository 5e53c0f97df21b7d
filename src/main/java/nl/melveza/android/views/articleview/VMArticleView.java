/*
 * Builds one tappable article tile in a column layout and fills it from a content item. The
 * constructor stores the view type and layout info, then runs refresh, which clears earlier child
 * views, calls the onRefreshContent hook for subclasses to build their content, and sizes the
 * tile. After that it adds a touch overlay and wires the touch, click and long-click listeners.
 * bind then copies a collectable's title, description, image, tags, rating, current broadcast and
 * platforms into the title, description, rating and bottom views that the text-section helpers
 * created. A tap on a tag opens genre results, and any other tap or long press hands the
 * collectable to VertigoUI.
 */
package nl.melveza.android.views.articleview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import app.config.AppConfig;

import editorial.ColumnLayoutInfo;

import app.ui.TouchOverlay;


import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMPlatform;
import nl.mirofen.android.lib.models.content.VMSearchFilterType;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.collections.VMTagCollection;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.gui.ProgressImage;
import nl.melveza.android.gui.ViewFactory;
import nl.melveza.android.gui.articleview.VMEditorialPanelAdvertorialView;
import nl.melveza.android.gui.articleview.VMEditorialPanelBannerView;
import nl.melveza.android.gui.articleview.VMEditorialPanelEditorialView;
import nl.melveza.android.gui.articleview.VMEditorialPanelItemViewHorizontal;
import nl.melveza.android.gui.articleview.VMEditorialPanelItemViewLarge;
import nl.melveza.android.gui.articleview.VMEditorialPanelItemViewLargeWin;
import nl.melveza.android.gui.articleview.VMEditorialPanelItemViewNarrow;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.search.GenreResultFragment;

import app.support.ImageSize;

import app.listeners.VideoUriProvider;

/**
 * Subclasses build their own layout in onRefreshContent, using the add helpers below, and this
 * class fills and reacts to whatever views they set up.
 */
public class VMArticleView extends FrameLayout
  implements View.OnClickListener, View.OnLongClickListener
{
  /**
   * A copy of the most recent ACTION_DOWN event. It is handed to VertigoUI on a long press so the
   * handler knows where the finger went down.
   */
  private MotionEvent lastTouchEvent = null;

  /**
   * Stays -1 when the view comes from the AttributeSet constructors. create treats -1 like any
   * other unknown type.
   */
  protected int viewType = -1;
  protected ColumnLayoutInfo layoutInfo = null;
  protected ArticleStyle style = null;
  protected LinearLayout contentLayout;
  protected TextView titleView = null;
  protected TextView descriptionView = null;
  protected SimpleDraweeView imageView = null;
  protected TextView numberView = null;
  /**
   * This is evaluated during field initialisation, before the constructor body runs refresh.
   * addBottomView and addToBottomMeta check this stored value, while addTextSectionWithMeta calls
   * getHasBottomMeta again.
   */
  private boolean hasBottomMeta = getHasBottomMeta();
  protected VMCollectableDetail collectable = null;
  protected View overlay;
  /**
   * Set by refresh to 3 scaled by screen density, and only when layoutInfo is non-null.
   */
  protected float spacing = 0.0f;
  protected String bannerService = null;
  private ImageSize imageStyle = null;
  /**
   * Posted with a delay on ACTION_UP so the pressed overlay stays up for a moment after the finger
   * lifts.
   */
  private Runnable hideOverlayTask = new Runnable()
  {
    public void run()
    {
      VMArticleView.this.setTouchOverlayVisible(false);
    }
  };
  private boolean pending = false;
  protected LinearLayout ratingRow;
  /**
   * Passed to GenreResultFragment when a tag is tapped. It defaults to true until
   * setFilterTabsEnabled changes it.
   */
  private boolean filterTabsEnabled = true;
  /**
   * Created only by addTextSectionWithMeta. While it is null, every bottom-row helper and the
   * broadcast text in bind quietly do nothing.
   */
  private BottomLayout bottomLayout = null;

  public boolean getHasBottomMeta() {
    return true;
  }

  public VMArticleView(Context context)
  {
    this(context, null);
  }

  public VMArticleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VMArticleView(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, -1, null);
  }

  public VMArticleView(Context context, int viewType, ColumnLayoutInfo layoutInfo)
  {
    this(context, null, 0, viewType, layoutInfo);
  }

  /**
   * All other constructors end up here. Only this one receives layoutInfo, and refresh builds
   * content only when layoutInfo is non-null.
   */
  public VMArticleView(Context context, AttributeSet attrs, int defStyleAttr, int viewType, ColumnLayoutInfo layoutInfo) {
    super(context, attrs, defStyleAttr);

    this.viewType = viewType;
    this.layoutInfo = layoutInfo;
    // The image style must be set before refresh, because the content that subclasses build may
    // load images through setImageRef, which reads it.
    this.imageStyle = getImageStyleForGraphic();

    refresh(context);

    // The overlay is created after refresh, so it is added as the last child and FrameLayout draws
    // it above the content. It starts INVISIBLE and is shown only while the tile is pressed.
    this.overlay = new View(context);
    this.overlay.setBackgroundColor(-2001283331);
    // If the overlay were clickable it would swallow touches, and this view's click and long-click
    // listeners would never fire.
    this.overlay.setClickable(false);
    this.overlay.setVisibility(View.INVISIBLE);

    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    addView(this.overlay, layoutParams);

    applyLayoutParams();
    setOnClickListener(this);
    setOnLongClickListener(this);
    setOnTouchListener(new View.OnTouchListener()
    {
      // Always returns false so the click and long-click listeners still run.
      public boolean onTouch(View v, MotionEvent event)
      {
        // Moves and any other actions go to default and leave the overlay as it is.
        switch (event.getAction())
        {
        default:
          return false;
        case MotionEvent.ACTION_DOWN:
          VMArticleView.this.setTouchOverlayVisible(true);
          // The framework recycles the event object after dispatch. MotionEvent.obtain makes a
          // copy that is still valid when a long press arrives later.
          VMArticleView.this.lastTouchEvent = MotionEvent.obtain(event);

          break;
        // A cancelled or outside gesture hides the overlay at once, with no delay.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
          VMArticleView.this.setTouchOverlayVisible(false);
          break;
        case MotionEvent.ACTION_UP:
          // This is the last case, so control falls through to return false. The hide runs after
          // AppConfig.retryDelayMillis.
          VMArticleView.this.postDelayed(VMArticleView.this.hideOverlayTask, AppConfig.retryDelayMillis);
        }
        return false;
      }
    });
  }

  /**
   * The negative top margin pulls the bottom layout up by the divider height, so its divider
   * overlaps the end of the row above. For example, a 2 px divider gives topMargin -2.
   */
  private void addBottomLayout(LinearLayout parent, LinearLayout.LayoutParams layoutParams, int dividerHeight)
  {
    this.bottomLayout = new BottomLayout(getContext());
    // Mutates the caller's params object before it is used for the bottom layout.
    layoutParams.topMargin = (0 - dividerHeight);

    parent.addView(this.bottomLayout, layoutParams);
  }

  /**
   * The rating row sits between title and description. It is left empty here, and bind fills it
   * with stars for each collectable.
   */
  private void addRow(Context context, LinearLayout parent) {
    this.ratingRow = new LinearLayout(context);
    this.ratingRow.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    parent.addView(this.ratingRow, layoutParams);
  }

  /**
   * Does nothing until both style and layoutInfo are set. The tile then takes the style's width
   * and height, with equal spacing on all four sides.
   */
  private void applyLayoutParams()
  {
    if ((this.style != null) && (this.layoutInfo != null)) {
      int width = this.style.width;
      int height = this.style.height;
      // Reuses any existing params, which the cast requires to be FrameLayout.LayoutParams. New
      // params are made only before the view has been given any.
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)getLayoutParams();
      if (layoutParams == null)
        layoutParams = new FrameLayout.LayoutParams(width, height);
      else {
        layoutParams.width = width;
        layoutParams.height = height;
      }

      int itemSpacing = this.layoutInfo.getItemSpacingPx(getContext());
      // The same margin is set on every side, so two neighbouring tiles end up twice the item
      // spacing apart.
      layoutParams.setMargins(itemSpacing, itemSpacing, itemSpacing, itemSpacing);

      setLayoutParams(layoutParams);
    }
  }

  // Picks the panel view class for the given view type.
  public static VMArticleView create(Context context, int viewType, ColumnLayoutInfo layoutInfo) {
    // Type 1, 2, 3, 9, 10 and 11 each get their own class. Every other value, including -1, falls
    // to the horizontal item view.
    switch (viewType)
    {
    case 1:
      return new VMEditorialPanelItemViewLarge(context, layoutInfo);
    case 2:
      return new VMEditorialPanelItemViewNarrow(context, layoutInfo);
    case 3:
      return new VMEditorialPanelItemViewLargeWin(context, layoutInfo);
    case 9:
      return new VMEditorialPanelBannerView(context, layoutInfo);
    case 10:
      return new VMEditorialPanelAdvertorialView(context, layoutInfo);
    case 11:
      return new VMEditorialPanelEditorialView(context, layoutInfo);
    default:
      return new VMEditorialPanelItemViewHorizontal(context, layoutInfo);
    }
  }

  /**
   * Shortcut for a text section with a top-start title. The rating row, description and bottom
   * layout are built in the same way.
   */
  protected void addTextSection(LinearLayout parent, Context context, int paramInt1, int descriptionMaxLines, boolean limitDescription, int titleMaxLines)
  {
    addTextSectionWithMeta(parent, context, paramInt1, descriptionMaxLines, limitDescription, titleMaxLines, Gravity.TOP | Gravity.START);
  }

  /**
   * Stacks the title, rating row and description, plus a bottom layout when getHasBottomMeta is
   * true, into the parent in that order. It replaces the titleView and descriptionView fields that
   * setTitle and setDescription write to.
   */
  protected void addTextSectionWithMeta(LinearLayout parent, Context context, int paramInt1, int descriptionMaxLines, boolean limitDescription, int titleMaxLines, int titleGravity) {
    Resources resources = context.getResources();
    int dividerHeight = resources.getDimensionPixelSize(2131165440);

    this.titleView = new TextView(context);
    this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(2131165454));
    this.titleView.setTextColor(resources.getColor(2131099685));
    this.titleView.setEllipsize(TextUtils.TruncateAt.END);
    // A titleMaxLines of 0 means no line limit. Exactly 1 also switches to single-line mode, so
    // the title ends in an ellipsis instead of wrapping.
    int maxLines = titleMaxLines == 0 ? Integer.MAX_VALUE : titleMaxLines;
    this.titleView.setSingleLine(titleMaxLines == 1);
    this.titleView.setMaxLines(maxLines);
    this.titleView.setGravity(titleGravity);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    parent.addView(this.titleView, layoutParams);

    addRow(context, parent);

    this.descriptionView = new TextView(context);
    this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(2131165451));
    this.descriptionView.setTextColor(resources.getColor(2131099685));
    if (limitDescription)
      this.descriptionView.setMaxLines(descriptionMaxLines);

    this.descriptionView.setEllipsize(TextUtils.TruncateAt.END);
    // With a line cap the description wraps its text. Without one it gets zero height and weight
    // 1, taking whatever height the other rows leave, and descriptionMaxLines is ignored.
    layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, limitDescription ? LayoutParams.WRAP_CONTENT : 0);
    if (!limitDescription) {
      layoutParams.weight = 1.0F;
    }
    parent.addView(this.descriptionView, layoutParams);

    // The bottom layout is the last child of parent. Only then can the bind helpers add broadcast,
    // platform and tag views.
    if (getHasBottomMeta())
      addBottomLayout(parent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), dividerHeight);
  }

  /**
   * Builds the white title-over-image variant: a title of at most three lines anchored at the
   * bottom, the rating row, and a description. No bottom layout is made here, so the bottom
   * helpers do nothing for this layout unless an earlier text section created one.
   */
  protected void addTitleViews(LinearLayout parent, Context context, int descriptionMaxLines)
  {
    Resources resources = getResources();

    this.titleView = new TextView(context);
    this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(2131165453));
    this.titleView.setTextColor(Color.WHITE);
    this.titleView.setEllipsize(TextUtils.TruncateAt.END);
    this.titleView.setMaxLines(3);
    this.titleView.setGravity(Gravity.BOTTOM | Gravity.START);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.BOTTOM;

    parent.addView(this.titleView, layoutParams);

    addRow(context, parent);

    this.descriptionView = new TextView(context);
    // The text appearance is applied first because it sets colour and size too. The explicit
    // colour and size calls that follow then override it.
    Util.ViewHelper.setTextAppearanceCompat(this.descriptionView, context, 2131886553);

    this.descriptionView.setTextColor(Color.WHITE);
    this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(2131165451));

    // A descriptionMaxLines of 0 means no line limit.
    int maxLines = descriptionMaxLines == 0 ? Integer.MAX_VALUE : descriptionMaxLines;
    this.descriptionView.setMaxLines(maxLines);

    layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    parent.addView(this.descriptionView, layoutParams);
  }

  /**
   * Adds to the scrolling item strip of the bottom layout. It is skipped when hasBottomMeta is
   * false or no bottom layout exists.
   */
  protected void addBottomView(View view, int size)
  {
    if (!this.hasBottomMeta)
      return;
    if (this.bottomLayout == null)
      return;
    // A non-zero size gives a size-by-size box. bind passes -2, which equals
    // LayoutParams.WRAP_CONTENT, so those icons wrap their content in both directions.
    if (size != 0) {
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
      this.bottomLayout.addItemWithParams(view, layoutParams);
    } else {
      this.bottomLayout.addItem(view);
    }
  }

  /**
   * Meta views go into the right-aligned meta row, which does not scroll. The same guards as
   * addBottomView apply.
   */
  protected void addToBottomMeta(View view)
  {
    if (!this.hasBottomMeta)
      return;
    if (this.bottomLayout == null)
      return;
    this.bottomLayout.addMetaItem(view);
  }

  /**
   * Adds a tappable tag label to the meta row for tags that have a title.
   */
  protected void addTagView(Context context, VMTagItem tag)
  {
    // A null tag, or one whose title is null or empty, adds nothing.
    if ((tag != null) && (tag.title != null) && (tag.title.length() > 0)) {
      TextView tagView = ViewFactory.newTagLabelView(context, tag);
      tagView.setLongClickable(false);
      // This id is how onClick tells a tag tap apart from a tap on the tile. onClick then expects
      // the view's tag to be a VMTagItem.
      tagView.setId(2131361952);

      tagView.setOnClickListener(this);
      addToBottomMeta(tagView);
    }
  }

  /**
   * Detaches the image, title and description views and drops contentLayout. The view fields keep
   * their references, so writes to them before the subclass rebuilds go to detached views.
   */
  protected void clearViews()
  {
    View[] views = new View[3];
    views[0] = this.imageView;
    views[1] = this.titleView;
    views[2] = this.descriptionView;
    int count = views.length;
    // Null entries are skipped, so this is safe before any content has been built.
    for (int index = 0; index < count; index++) {
      View view = views[index];
      if (view != null) {
        Util.removeFromParent(view);
      }
    }

    // Setting contentLayout to null makes the next onRefreshContent start with no layout.
    if (this.contentLayout != null) {
      this.contentLayout.removeAllViews();
      Util.removeFromParent(this.contentLayout);
      this.contentLayout = null;
    }
  }

  protected void onRefreshContent(Resources resources, Context context)
  {
  }

  /**
   * Returns the hosting context's video URI when it is a VideoUriProvider, and null otherwise. The
   * value is passed along when detail screens open.
   */
  protected String getActivityUUID() {
    Context context = getContext();
    if ((context instanceof VideoUriProvider)) {
      return ((VideoUriProvider)context).getVideoUri();
    }
    return null;
  }

  /**
   * Rebuilds the content in a fixed order: clear the old views, let the subclass build new ones,
   * then size the tile. With a null layoutInfo it does nothing.
   */
  protected void refresh(Context context) {
    Resources resources = context.getResources();
    if (this.layoutInfo != null)
    {
      this.spacing = Util.scaleByDensity(context, 3.0F);

      clearViews();
      onRefreshContent(resources, context);

      applyLayoutParams();
    }
  }

  /**
   * The default image size for this tile. setImageRef falls back to ImageSize.getDefaultSize when
   * this has been set to null.
   */
  protected ImageSize getImageStyleForGraphic() {
    return ImageSize.getUltraWide150();
  }

  public ColumnLayoutInfo getLayoutInfo() {
    return this.layoutInfo;
  }

  /**
   * Reads style.width, so style must be set before this is called.
   */
  protected int getLowerLeftX() {
    return this.style.width;
  }

  public ArticleStyle getStyle() {
    return this.style;
  }

  /**
   * The namespace in which bind looks up the collectable's flags as tags.
   */
  protected String getTagDomain()
  {
    return "nl.v-m.tag.editorial"; } 
  /**
   * A copy of the last down event goes along with the collectable. Returning true consumes the
   * long press, so no click follows it. Without a collectable it returns false.
   */
  protected boolean handleLongClick() { if (AppConfig.IS_BETA);
    if (this.collectable != null) {
      VertigoUI.getInstance().onTouchCollectableWithEvent(this.collectable, this, this.lastTouchEvent);
      return true;
    }

    return false; }

  /**
   * Does nothing until bind has stored a collectable.
   */
  protected void handleClick()
  {
    if (AppConfig.IS_BETA);
    if (this.collectable != null)
      VertigoUI.getInstance().onTouchCollectable(this.collectable, getActivityUUID(), this);
  }

  /**
   * Handles taps on tag labels and on the tile itself, since both use this view as their listener.
   */
  public void onClick(View v)
  {
    // Tag taps are told apart by view id. A tag label whose tag is not a VMTagItem falls through
    // with no action.
    if (v.getId() == 2131361952) {
      Object tag = v.getTag();
      if ((tag instanceof VMTagItem)) {
        VMTagItem tagItem = (VMTagItem)tag;
        VMAnalytics.getInstance().trackTag(tagItem.title);

        // Opens results filtered to editorials for the tapped tag, and passes on the current
        // filter-tab setting.
        GenreResultFragment fragment = GenreResultFragment.newInstance(tagItem, VMSearchFilterType.filterEditorials, false, this.filterTabsEnabled);

        ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.CUSTOM, fragment, getActivityUUID(), null, null);
      }
    }
    else
    {
      handleClick();
    }
  }

  /**
   * Registered both on this view and, through addTagView, as the click target of tag labels.
   * Long-clickability is disabled on the tag labels themselves.
   */
  public boolean onLongClick(View v) {
    return handleLongClick();
  }

  /**
   * Fills the tile from a VMCollectableDetail. Bottom-row items are added only if a bottom layout
   * exists, and platform icons only if showPlatforms is set. Broadcast info needs both a
   * VMContentItem and showBroadcast.
   */
  public void bind(Object data, boolean showPlatforms, boolean showBroadcast) {
    if ((data instanceof VMCollectableDetail)) {
      this.collectable = ((VMCollectableDetail)data);
      String title = null;
      // The title is chosen in a fixed order. A series item title that is non-null wins, even if
      // empty. Next comes a non-empty series title, and last the display subtitle. For example, a
      // series with a null seriesItem and the title "Docs" gets "Docs".
      if ((this.collectable.series != null) && (this.collectable.series.seriesItem != null) && (this.collectable.series.seriesItem.title != null)) {
        title = this.collectable.series.seriesItem.title;
      }
      else if ((this.collectable.series != null) && (this.collectable.series.title != null) && (this.collectable.series.title.length() > 0)) {
        title = this.collectable.series.title;
      }
      else {
        title = this.collectable.getDisplaySubtitle();
      }
      String subtitle = null;

      // Only movies that are VMContentItem get a subtitle, which setTitle shows in brackets after
      // the title.
      if ((this.collectable.isMovie()) && ((this.collectable instanceof VMContentItem))) {
          subtitle = this.collectable.getDisplayName();
      }

      // An item counts as on the watch list when its resolved key has an entry there. This decides
      // whether setTitle adds the icon.
      boolean onWatchList = ProfileManager.getInstance().getWatchList().getInfoForKey(this.collectable.resolveKey().toString()) != null;
      setTitle(title, subtitle, onWatchList);

      // If the trimmed text is null or empty, the display title is used as the description
      // instead.
      String text = this.collectable.getTrimmedText();
      if ((text == null) || (text.length() == 0))
        text = this.collectable.getDisplayTitle();
      setDescription(text);

      setImageRef(this.collectable.getImageUri(), this.collectable.getMediaLength());
      // Each flag is looked up in the tag domain. Flags with no matching tag in that namespace are
      // skipped, and each match adds one tag label.
      if (this.collectable.flags != null) {
        String dom = getTagDomain();
        VMTagCollection col = this.collectable.filterTags(ContentManager.getInstance().getTagCollection());
        if (col != null) {
          int count = this.collectable.flags.length;
          for (int index = 0; index < count; index++) {
            VMTagItem item = col.findItemInNamespace(this.collectable.flags[index], dom);
            if (item != null)
              addTagView(getContext(), item);
          }
        }
      }
      // The row is emptied first so stars from an earlier bind do not pile up.
      if (this.ratingRow != null) {
        this.ratingRow.removeAllViews();
        float rating = this.collectable.getRating();
        // A negative rating means no stars are shown. A rating of 0 or more adds one star image of
        // fixed size.
        if (rating >= 0.0F) {
          ProgressImage image = ViewFactory.newProgressImageView(getContext());
          image.setStarsFromRating(rating);
          Resources res = getContext().getResources();
          int width = res.getDimensionPixelSize(2131165646);
          int height = res.getDimensionPixelSize(2131165644);
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
          this.ratingRow.addView(image, params);
        }
      }
      // The channel icon is drawn as a square of this dimension.
      int iconSize = getResources().getDimensionPixelSize(2131165445);
      long nowSeconds;
      if (((this.collectable instanceof VMContentItem)) && (showBroadcast)) {
        // Current time in whole seconds since the epoch, used to find the broadcast airing right
        // now.
        nowSeconds = System.currentTimeMillis() / 1000L;
        VMBroadcastElement el = ((VMContentItem)this.collectable).findBroadcastAt(nowSeconds);
        if (el != null) {
          SimpleDraweeView sim = ViewFactory.newChannelIconView2(getContext(), el.channelId);
          if (sim != null) {
            TextView tv = ViewFactory.newBroadcastTextView(getContext(), el);
            addBottomView(sim, iconSize);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // The broadcast text goes straight into bottomLayout, and is skipped when no bottom
            // layout has been built.
            if (this.bottomLayout != null)
              this.bottomLayout.addItemWithParams(tv, lParams);
          }
      }
      }
      // Looks up the user's platforms that match this item's video URLs and adds one indicator
      // icon per platform. A null or empty result adds nothing.
      if (showPlatforms) {
        VMPlatform[] fPlatforms = ProfileManager.getInstance().getUser().getPlatformsByIds(this.collectable.getVideoUrls(), true);
        if (fPlatforms != null)
          if (fPlatforms.length > 0)
            for (VMPlatform pl : fPlatforms)
              addBottomView(ViewFactory.newIndicatorImageView(getContext(), pl.code), -2);
      }
      // Called after all bottom items have been added for this bind.
      if (this.bottomLayout != null)
        this.bottomLayout.finish();
    } else {
      // Any data that is not a VMCollectableDetail only sets this placeholder title. The earlier
      // collectable and the other views stay as they were.
      setTitle("BAD DATA!", "1975");
    }
  }

  public void setBannerService(String bannerService)
  {
    this.bannerService = bannerService;
  }

  public void setDescription(String text)
  {
    // A null or empty text sets the description to GONE, so it takes no space. Otherwise the text
    // is parsed as HTML before being shown.
    if (this.descriptionView != null)
      if ((text == null) || (text.length() == 0)) {
        this.descriptionView.setVisibility(View.GONE);
      } else {
        this.descriptionView.setVisibility(View.VISIBLE);
        this.descriptionView.setText(Html.fromHtml(text));
      }
  }

  public void setFilterTabsEnabled(boolean enabled)
  {
    this.filterTabsEnabled = enabled;
  }

  /**
   * The image URL is resolved for this tile's image style, or for the default size when none is
   * set, and then loaded through the programs cache.
   */
  public void setImageRef(String paramString, int paramInt) {
    if (this.imageView != null) {
      ImageSize localAdSize2 = this.imageStyle;
      if (localAdSize2 == null) {
        localAdSize2 = ImageSize.getDefaultSize();
      }
      String str = localAdSize2.resolveUrl(paramString);

      this.imageView.setImageURI(str, EllaNoApp.getInstance().getProgramsCache());
    }
  }

  public void setImageResource(int resId) {
    if (this.imageView != null)
      this.imageView.setImageResource(resId);
  }

  public void setImageStyleForGraphic(ImageSize paramAdSize2) {
    this.imageStyle = paramAdSize2;
  }

  /**
   * A negative number fades the badge out if it is visible. Zero or more fades it in if needed and
   * shows the number. For example, -1 hides it and 0 shows "0".
   */
  public void setNumberValue(int number) {
    if (this.numberView != null) {
      int visibility = this.numberView.getVisibility();

      if (number < 0) {
        if (visibility == View.VISIBLE)
          Util.ViewHelper.fadeOut(this.numberView);
      }
      else {
        if (visibility != View.VISIBLE) {
          Util.ViewHelper.fadeIn(this.numberView);
        }
        this.numberView.setText(String.valueOf(number));
      }
    }
  }

  /**
   * Returns null here, so callers must handle a tile with no number position.
   */
  public Point getNumberPosition() {
    return null;
  }

  /**
   * Same as the three-argument form with no watch-list icon.
   */
  public void setTitle(String title, String subtitle)
  {
    setTitle(title, subtitle, false);
  }

  /**
   * Builds a spannable title: bold over the title, a bracketed subtitle when one is given, and an
   * optional leading watch-list icon.
   */
  public void setTitle(String title, String subtitle, boolean onWatchList) {
    if (this.titleView != null) {
      String text = title;

      // The "? " prefix reserves one character for the watch-list icon span added below. boldEnd is
      // taken after the prefix, so the bold span covers the prefix and title but not the bracketed
      // subtitle. For example, "News" with "Sport" on the watch list gives "? News (Sport)", bold
      // over 0..6 and the icon over 0..1.
      if (onWatchList) {
        text = "? " + text;
      }

      int boldEnd = text.length();
      Object styled = null;
      // With no subtitle, bold covers the whole text.
      if ((subtitle == null) || (subtitle.length() <= 0)) {
        styled = new SpannableString(text);
        ((Spannable)styled).setSpan(new StyleSpan(Typeface.BOLD), 0, boldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      } else {
        subtitle = text + " (" + subtitle + ")";
        styled = new SpannableString(subtitle);
        ((Spannable)styled).setSpan(new StyleSpan(Typeface.BOLD), 0, boldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      if (onWatchList) {
        // Replaces the leading "?" placeholder with the watch-list icon
        Drawable icon = Util.ViewHelper.getDrawableCompat(getResources(), 2131231593);
        // An ImageSpan draws the drawable within its bounds. Setting them to the intrinsic size
        // makes the icon show at its natural size.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

        Spannable spannable = (Spannable)styled;
        spannable.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      }

      this.titleView.setText((CharSequence)styled);
    }
  }

  /**
   * The change is posted instead of run directly, so it happens on the UI thread in order with the
   * delayed hide task.
   */
  public void setTouchOverlayVisible(boolean visible) {
    // Ignored while the overlay is null, which is the case while the constructor is still running
    // refresh.
    if (this.overlay != null)
      post(new Runnable()
      {
        public void run()
        {
          if (visible) {
            TouchOverlay.show(VMArticleView.this.overlay);
          } else {
            TouchOverlay.hide(VMArticleView.this.overlay);
          }
        }
      });
  }

  /**
   * Rebuilds the content only when the type actually changes, so setting the same type again keeps
   * the current views.
   */
  public void setViewType(int viewType)
  {
    if (viewType != this.viewType) {
      this.viewType = viewType;
      refresh(getContext());
      applyLayoutParams();
    }
  }

  /**
   * The strip at the foot of a text section: a divider line, then a row holding a horizontally
   * scrolling item strip on the left and a fixed meta row on the right.
   */
  public static class BottomLayout extends LinearLayout
  {
    private LinearLayout itemsRow;
    private LinearLayout metaRow;

    public BottomLayout(Context context)
    {
      this(context, null);
    }

    public BottomLayout(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
    }

    public BottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);

      // Not clickable, so taps on empty parts of the strip reach the tile.
      setOrientation(LinearLayout.VERTICAL);
      setClickable(false);

      // The bottom padding of the meta row is half of this dimension.
      int dividerHeight = getResources().getDimensionPixelSize(2131165440);
      int bottomPadding = getResources().getDimensionPixelSize(2131165532) / 2;

      View divider = new View(context);
      divider.setBackgroundResource(2131231069);

      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
      addView(divider, layoutParams);
      LinearLayout row = new LinearLayout(context);
      row.setOrientation(LinearLayout.HORIZONTAL);
      row.setGravity(Gravity.CENTER_VERTICAL);
      addView(row);

      // The scroll bars are hidden. Items wider than the space left by the meta row can still be
      // scrolled sideways.
      HorizontalScrollView scrollView = new HorizontalScrollView(context);
      scrollView.setHorizontalScrollBarEnabled(false);
      scrollView.setVerticalScrollBarEnabled(false);

      this.itemsRow = new LinearLayout(context);
      this.itemsRow.setOrientation(LinearLayout.HORIZONTAL);
      this.itemsRow.setGravity(Gravity.START);
      this.itemsRow.setClickable(false);
      scrollView.addView(this.itemsRow);

      this.metaRow = new LinearLayout(context);
      this.metaRow.setOrientation(LinearLayout.HORIZONTAL);
      this.metaRow.setGravity(Gravity.END);
      this.metaRow.setClickable(false);
      this.metaRow.setPadding(0, 0, 0, bottomPadding);

      // Zero width with weight 1 lets the scroller take all the width the meta row leaves free.
      layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
      layoutParams.weight = 1.0F;
      row.addView(scrollView, layoutParams);
      row.addView(this.metaRow, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The first item gets no margin, and each later one gets the item spacing as its left margin.
     */
    public void addItem(View view) {
      // The child count is checked before adding, so it tells whether an item is already there.
      if (this.itemsRow.getChildCount() > 0) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layoutParams.leftMargin = getResources().getDimensionPixelSize(2131165444);
        this.itemsRow.addView(view, layoutParams);
      } else {
        this.itemsRow.addView(view);
      }
    }

    /**
     * Writes the spacing into the caller's params object when the strip is not empty.
     */
    public void addItemWithParams(View view, LinearLayout.LayoutParams params) {
      if (this.itemsRow.getChildCount() > 0) {
        params.leftMargin = getResources().getDimensionPixelSize(2131165444);
      }

      this.itemsRow.addView(view, params);
    }

    /**
     * Meta items are added in order with no extra spacing.
     */
    public void addMetaItem(View view) {
      this.metaRow.addView(view);
    }

    public void finish() {
    }
  }
}
