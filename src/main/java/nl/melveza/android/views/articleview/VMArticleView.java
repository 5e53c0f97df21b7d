package nl.melveza.android.views.articleview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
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

public class VMArticleView extends FrameLayout
  implements View.OnClickListener, View.OnLongClickListener
{
  private MotionEvent lastTouchEvent = null;

  protected int viewType = -1;
  protected ColumnLayoutInfo layoutInfo = null;
  protected ArticleStyle style = null;
  protected LinearLayout contentLayout;
  protected TextView titleView = null;
  protected TextView descriptionView = null;
  protected SimpleDraweeView imageView = null;
  protected TextView numberView = null;
  /**
   * Evaluated once by the field initializer, before any subclass fields are set, so an override of
   * getHasBottomMeta must not depend on subclass state. addBottomView and addToBottomMeta use this
   * cached value, while addTextSectionWithMeta calls getHasBottomMeta again.
   */
  private boolean hasBottomMeta = getHasBottomMeta();
  protected VMCollectableDetail collectable = null;
  protected View overlay;
  protected float spacing = 0.0f;
  protected String bannerService = null;
  private ImageSize imageStyle = null;
  private Runnable hideOverlayTask = new Runnable()
  {
    public void run()
    {
      VMArticleView.this.setTouchOverlayVisible(false);
    }
  };
  private boolean pending = false;
  protected LinearLayout ratingRow;
  private boolean filterTabsEnabled = true;
  private BottomLayout bottomLayout = null;

  public boolean getHasBottomMeta() {
    return true;
  }

  public VMArticleView(Context paramContext)
  {
    this(paramContext, null);
  }

  public VMArticleView(Context paramContext, AttributeSet paramAttributeSet) {
    this(paramContext, paramAttributeSet, 0);
  }

  public VMArticleView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    this(paramContext, paramAttributeSet, paramInt, -1, null);
  }

  public VMArticleView(Context paramContext, int paramInt, ColumnLayoutInfo paramColumnLayoutInfo)
  {
    this(paramContext, null, 0, paramInt, paramColumnLayoutInfo);
  }

  public VMArticleView(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2, ColumnLayoutInfo paramColumnLayoutInfo) {
    super(paramContext, paramAttributeSet, paramInt1);

    this.viewType = paramInt2;
    this.layoutInfo = paramColumnLayoutInfo;
    this.imageStyle = getImageStyleForGraphic();

    refresh(paramContext);

    // The overlay is added after refresh has built the content, so as the last FrameLayout child
    // it draws on top of it. It starts INVISIBLE and unclickable so touches still reach this view.
    this.overlay = new View(paramContext);
    this.overlay.setBackgroundColor(-2001283331);
    this.overlay.setClickable(false);
    this.overlay.setVisibility(View.INVISIBLE);

    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(-1, -1);

    addView(this.overlay, localLayoutParams);

    applyLayoutParams();
    setOnClickListener(this);
    setOnLongClickListener(this);
    setOnTouchListener(new View.OnTouchListener()
    {
      // Always returns false so the click and long-click listeners still run. The codes are 0
      // down, 1 up, 3 cancel and 4 outside.
      public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
      {
        switch (paramMotionEvent.getAction())
        {
        default:
          return false;
        case 0:
          VMArticleView.this.setTouchOverlayVisible(true);
          // Copied because the framework reuses the event object after dispatch. handleLongClick
          // passes this copy to the context menu.
          VMArticleView.this.lastTouchEvent = MotionEvent.obtain(paramMotionEvent);

          break;
        case 3:
        case 4:
          VMArticleView.this.setTouchOverlayVisible(false);
          break;
        case 1:
          // On up the overlay is hidden after a delay, so a quick tap still shows the press
          // highlight.
          VMArticleView.this.postDelayed(VMArticleView.this.hideOverlayTask, AppConfig.retryDelayMillis);
        }
        return false;
      }
    });
  }

  private void addBottomLayout(LinearLayout paramLinearLayout, LinearLayout.LayoutParams paramLayoutParams, int paramInt)
  {
    this.bottomLayout = new BottomLayout(getContext());
    // The negative top margin pulls the bottom layout up by the same dimension BottomLayout uses
    // as its divider height, so the divider overlaps the view above it. A 2 px divider gives a
    // margin of -2.
    paramLayoutParams.topMargin = (0 - paramInt);

    paramLinearLayout.addView(this.bottomLayout, paramLayoutParams);
  }

  private void addRow(Context paramContext, LinearLayout paramLinearLayout) {
    this.ratingRow = new LinearLayout(paramContext);
    this.ratingRow.setOrientation(0);
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, -2);

    paramLinearLayout.addView(this.ratingRow, localLayoutParams);
  }

  private void applyLayoutParams()
  {
    if ((this.style != null) && (this.layoutInfo != null)) {
      int i = this.style.width;
      int j = this.style.height;
      // Existing params are reused so that values set by the parent are kept, and the cast
      // requires them to be FrameLayout.LayoutParams. Nothing happens until both style and
      // layoutInfo are set.
      FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams)getLayoutParams();
      if (localLayoutParams == null)
        localLayoutParams = new FrameLayout.LayoutParams(i, j);
      else {
        localLayoutParams.width = i;
        localLayoutParams.height = j;
      }

      int k = this.layoutInfo.getItemSpacingPx(getContext());
      localLayoutParams.setMargins(k, k, k, k);

      setLayoutParams(localLayoutParams);
    }
  }

  // Picks the panel view class for the given view type.
  public static VMArticleView create(Context paramContext, int paramInt, ColumnLayoutInfo paramColumnLayoutInfo) {
    // Unknown codes, including -1 and 0, fall back to the horizontal item view.
    switch (paramInt)
    {
    case 1:
      return new VMEditorialPanelItemViewLarge(paramContext, paramColumnLayoutInfo);
    case 2:
      return new VMEditorialPanelItemViewNarrow(paramContext, paramColumnLayoutInfo);
    case 3:
      return new VMEditorialPanelItemViewLargeWin(paramContext, paramColumnLayoutInfo);
    case 9:
      return new VMEditorialPanelBannerView(paramContext, paramColumnLayoutInfo);
    case 10:
      return new VMEditorialPanelAdvertorialView(paramContext, paramColumnLayoutInfo);
    case 11:
      return new VMEditorialPanelEditorialView(paramContext, paramColumnLayoutInfo);
    default:
      return new VMEditorialPanelItemViewHorizontal(paramContext, paramColumnLayoutInfo);
    }
  }

  protected void addTextSection(LinearLayout paramLinearLayout, Context paramContext, int paramInt1, int paramInt2, boolean paramBoolean, int paramInt3)
  {
    // 8388659 is Gravity.TOP | START.
    addTextSectionWithMeta(paramLinearLayout, paramContext, paramInt1, paramInt2, paramBoolean, paramInt3, 8388659);
  }

  protected void addTextSectionWithMeta(LinearLayout paramLinearLayout, Context paramContext, int paramInt1, int paramInt2, boolean paramBoolean, int paramInt3, int paramInt4) {
    Resources localResources = paramContext.getResources();
    int i = localResources.getDimensionPixelSize(2131165440);

    this.titleView = new TextView(paramContext);
    this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, localResources.getDimensionPixelSize(2131165454));
    this.titleView.setTextColor(localResources.getColor(2131099685));
    this.titleView.setEllipsize(TextUtils.TruncateAt.END);
    // A limit of 0 means no limit, and exactly 1 also switches the title to single-line mode.
    int j = paramInt3 == 0 ? 2147483647 : paramInt3;
    this.titleView.setSingleLine(paramInt3 == 1);
    this.titleView.setMaxLines(j);
    this.titleView.setGravity(paramInt4);
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, -2);

    paramLinearLayout.addView(this.titleView, localLayoutParams);

    addRow(paramContext, paramLinearLayout);

    this.descriptionView = new TextView(paramContext);
    this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, localResources.getDimensionPixelSize(2131165451));
    this.descriptionView.setTextColor(localResources.getColor(2131099685));
    if (paramBoolean)
      this.descriptionView.setMaxLines(paramInt2);

    this.descriptionView.setEllipsize(TextUtils.TruncateAt.END);
    // With a line cap the description wraps its text. Without one it gets zero height and weight
    // 1, taking whatever height the other rows leave, and paramInt2 is ignored.
    localLayoutParams = new LinearLayout.LayoutParams(-1, paramBoolean ? -2 : 0);
    if (!paramBoolean) {
      localLayoutParams.weight = 1.0F;
    }
    paramLinearLayout.addView(this.descriptionView, localLayoutParams);

    // The bottom layout is added last so it sits under the description.
    if (getHasBottomMeta())
      addBottomLayout(paramLinearLayout, new LinearLayout.LayoutParams(-1, -2), i);
  }

  protected void addTitleViews(LinearLayout paramLinearLayout, Context paramContext, int paramInt)
  {
    Resources localResources = getResources();

    this.titleView = new TextView(paramContext);
    this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, localResources.getDimensionPixelSize(2131165453));
    this.titleView.setTextColor(-1);
    this.titleView.setEllipsize(TextUtils.TruncateAt.END);
    this.titleView.setMaxLines(3);
    this.titleView.setGravity(8388691);
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, -2);
    localLayoutParams.gravity = 80;

    paramLinearLayout.addView(this.titleView, localLayoutParams);

    addRow(paramContext, paramLinearLayout);

    this.descriptionView = new TextView(paramContext);
    Util.ViewHelper.setTextAppearanceCompat(this.descriptionView, paramContext, 2131886553);

    this.descriptionView.setTextColor(-1);
    this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, localResources.getDimensionPixelSize(2131165451));

    int i = paramInt == 0 ? 2147483647 : paramInt;
    this.descriptionView.setMaxLines(i);

    localLayoutParams = new LinearLayout.LayoutParams(-1, -2);
    paramLinearLayout.addView(this.descriptionView, localLayoutParams);
  }

  protected void addBottomView(View paramView, int paramInt)
  {
    if (!this.hasBottomMeta)
      return;
    if (this.bottomLayout == null)
      return;
    // A nonzero size makes the item a size by size box, and -2 gives wrap-content both ways. A
    // size of 0 falls back to addItem's default params. Items are dropped when there is no bottom
    // layout.
    if (paramInt != 0) {
      LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(paramInt, paramInt);
      this.bottomLayout.addItemWithParams(paramView, localLayoutParams);
    } else {
      this.bottomLayout.addItem(paramView);
    }
  }

  protected void addToBottomMeta(View paramView)
  {
    if (!this.hasBottomMeta)
      return;
    if (this.bottomLayout == null)
      return;
    this.bottomLayout.addMetaItem(paramView);
  }

  protected void addTagView(Context paramContext, VMTagItem paramVMTagItem)
  {
    if ((paramVMTagItem != null) && (paramVMTagItem.title != null) && (paramVMTagItem.title.length() > 0)) {
      TextView localTextView = ViewFactory.newTagLabelView(paramContext, paramVMTagItem);
      localTextView.setLongClickable(false);
      // This id makes onClick treat the view as a tag link instead of a panel click, and long
      // click is disabled on it.
      localTextView.setId(2131361952);

      localTextView.setOnClickListener(this);
      addToBottomMeta(localTextView);
    }
  }

  protected void clearViews()
  {
    // The views are detached, but the fields keep pointing at them until onRefreshContent creates
    // replacements, so the setters still write to the old views.
    View[] arrayOfView = new View[3];
    arrayOfView[0] = this.imageView;
    arrayOfView[1] = this.titleView;
    arrayOfView[2] = this.descriptionView;
    int i = arrayOfView.length;
    for (int j = 0; j < i; j++) {
      View localView = arrayOfView[j];
      if (localView != null) {
        Util.removeFromParent(localView);
      }
    }

    if (this.contentLayout != null) {
      this.contentLayout.removeAllViews();
      Util.removeFromParent(this.contentLayout);
      this.contentLayout = null;
    }
  }

  protected void onRefreshContent(Resources paramResources, Context paramContext)
  {
  }

  protected String getActivityUUID() {
    Context localContext = getContext();
    // Only a context implementing VideoUriProvider supplies a value. Otherwise null is returned.
    if ((localContext instanceof VideoUriProvider)) {
      return ((VideoUriProvider)localContext).getVideoUri();
    }
    return null;
  }

  protected void refresh(Context paramContext) {
    Resources localResources = paramContext.getResources();
    // Without layoutInfo nothing is rebuilt and spacing stays 0.
    if (this.layoutInfo != null)
    {
      this.spacing = Util.scaleByDensity(paramContext, 3.0F);

      clearViews();
      onRefreshContent(localResources, paramContext);

      applyLayoutParams();
    }
  }

  protected ImageSize getImageStyleForGraphic() {
    return ImageSize.getUltraWide150();
  }

  public ColumnLayoutInfo getLayoutInfo() {
    return this.layoutInfo;
  }

  protected int getLowerLeftX() {
    return this.style.width;
  }

  public ArticleStyle getStyle() {
    return this.style;
  }

  protected String getTagDomain()
  {
    return "nl.v-m.tag.editorial"; } 
  protected boolean handleLongClick() { if (AppConfig.IS_BETA);
    // The long click is consumed only when a collectable is bound. lastTouchEvent can still be
    // null if no down event was seen.
    if (this.collectable != null) {
      VertigoUI.getInstance().onTouchCollectableWithEvent(this.collectable, this, this.lastTouchEvent);
      return true;
    }

    return false; }

  protected void handleClick()
  {
    if (AppConfig.IS_BETA);
    if (this.collectable != null)
      VertigoUI.getInstance().onTouchCollectable(this.collectable, getActivityUUID(), this);
  }

  public void onClick(View paramView)
  {
    // Tag views only open a result page when their tag is a VMTagItem. Otherwise the click does
    // nothing.
    if (paramView.getId() == 2131361952) {
      Object localObject = paramView.getTag();
      if ((localObject instanceof VMTagItem)) {
        VMTagItem localVMTagItem = (VMTagItem)localObject;
        VMAnalytics.getInstance().trackTag(localVMTagItem.title);

        GenreResultFragment localGenreResultFragment = GenreResultFragment.newInstance(localVMTagItem, VMSearchFilterType.filterEditorials, false, this.filterTabsEnabled);

        ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.CUSTOM, localGenreResultFragment, getActivityUUID(), null, null);
      }
    }
    else
    {
      handleClick();
    }
  }

  public boolean onLongClick(View paramView) {
    return handleLongClick();
  }

  public void bind(Object paramObject, boolean paramBoolean1, boolean paramBoolean2) {
    if ((paramObject instanceof VMCollectableDetail)) {
      this.collectable = ((VMCollectableDetail)paramObject);
      String str = null;
      // Title priority is any non-null series-item title, even an empty one, then a non-empty
      // series title, then the display subtitle.
      if ((this.collectable.series != null) && (this.collectable.series.seriesItem != null) && (this.collectable.series.seriesItem.title != null)) {
        str = this.collectable.series.seriesItem.title;
      }
      else if ((this.collectable.series != null) && (this.collectable.series.title != null) && (this.collectable.series.title.length() > 0)) {
        str = this.collectable.series.title;
      }
      else {
        str = this.collectable.getDisplaySubtitle();
      }
      String subtitle = null;

      // The bracketed subtitle is shown only for movies that are content items.
      if ((this.collectable.isMovie()) && ((this.collectable instanceof VMContentItem))) {
          subtitle = this.collectable.getDisplayName();
      }

      boolean bool = ProfileManager.getInstance().getWatchList().getInfoForKey(this.collectable.resolveKey().toString()) != null;
      setTitle(str, subtitle, bool);

      String text = this.collectable.getTrimmedText();
      if ((text == null) || (text.length() == 0))
        text = this.collectable.getDisplayTitle();
      setDescription(text);

      setImageRef(this.collectable.getImageUri(), this.collectable.getMediaLength());
      // Tags are looked up per flag within getTagDomain(), and flags with no matching tag are
      // skipped.
      if (this.collectable.flags != null) {
        String dom = getTagDomain();
        VMTagCollection col = this.collectable.filterTags(ContentManager.getInstance().getTagCollection());
        if (col != null) {
          int i = this.collectable.flags.length;
          for (int j = 0; j < i; j++) {
            VMTagItem item = col.findItemInNamespace(this.collectable.flags[j], dom);
            if (item != null)
              addTagView(getContext(), item);
          }
        }
      }
      // Only the rating row is emptied on each bind. Tags and bottom items keep accumulating until
      // refresh rebuilds the layout.
      if (this.ratingRow != null) {
        this.ratingRow.removeAllViews();
        float f = this.collectable.getRating();
        // A negative rating means no stars are shown.
        if (f >= 0.0F) {
          ProgressImage image = ViewFactory.newProgressImageView(getContext());
          image.setStarsFromRating(f);
          Resources res = getContext().getResources();
          int width = res.getDimensionPixelSize(2131165646);
          int height = res.getDimensionPixelSize(2131165644);
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
          this.ratingRow.addView(image, params);
        }
      }
      int i2 = getResources().getDimensionPixelSize(2131165445);
      long l;
      if (((this.collectable instanceof VMContentItem)) && (paramBoolean2)) {
        // Current time in whole seconds since the epoch.
        l = System.currentTimeMillis() / 1000L;
        VMBroadcastElement el = ((VMContentItem)this.collectable).findBroadcastAt(l);
        if (el != null) {
          SimpleDraweeView sim = ViewFactory.newChannelIconView2(getContext(), el.channelId);
          if (sim != null) {
            TextView tv = ViewFactory.newBroadcastTextView(getContext(), el);
            addBottomView(sim, i2);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(-2, -1);
            // The broadcast text goes straight into bottomLayout, and is skipped when no bottom
            // layout has been built.
            if (this.bottomLayout != null)
              this.bottomLayout.addItemWithParams(tv, lParams);
          }
      }
      }
      if (paramBoolean1) {
        VMPlatform[] fPlatforms = ProfileManager.getInstance().getUser().getPlatformsByIds(this.collectable.getVideoUrls(), true);
        if (fPlatforms != null)
          if (fPlatforms.length > 0)
            for (VMPlatform pl : fPlatforms)
              addBottomView(ViewFactory.newIndicatorImageView(getContext(), pl.code), -2);
      }
      if (this.bottomLayout != null)
        this.bottomLayout.finish();
    } else {
      // Non-collectable data only gets a placeholder title, and the previous collectable stays
      // bound for clicks.
      setTitle("BAD DATA!", "1975");
    }
  }

  public void setBannerService(String paramString)
  {
    this.bannerService = paramString;
  }

  public void setDescription(String paramString)
  {
    if (this.descriptionView != null)
      if ((paramString == null) || (paramString.length() == 0)) {
        // Null or empty text hides the view as GONE so it takes no space. Otherwise the text is
        // parsed as HTML.
        this.descriptionView.setVisibility(View.GONE);
      } else {
        this.descriptionView.setVisibility(View.VISIBLE);
        this.descriptionView.setText(Html.fromHtml(paramString));
      }
  }

  public void setFilterTabsEnabled(boolean paramBoolean)
  {
    this.filterTabsEnabled = paramBoolean;
  }

  public void setImageRef(String paramString, int paramInt) {
    if (this.imageView != null) {
      ImageSize localAdSize2 = this.imageStyle;
      // A null image style falls back to the default size.
      if (localAdSize2 == null) {
        localAdSize2 = ImageSize.getDefaultSize();
      }
      String str = localAdSize2.resolveUrl(paramString);

      this.imageView.setImageURI(str, EllaNoApp.getInstance().getProgramsCache());
    }
  }

  public void setImageResource(int paramInt) {
    if (this.imageView != null)
      this.imageView.setImageResource(paramInt);
  }

  public void setImageStyleForGraphic(ImageSize paramAdSize2) {
    this.imageStyle = paramAdSize2;
  }

  public void setNumberValue(int paramInt) {
    if (this.numberView != null) {
      int i = this.numberView.getVisibility();

      if (paramInt < 0) {
        if (i == 0)
          Util.ViewHelper.fadeOut(this.numberView);
      }
      else {
        // Only non-negative values are shown, and the view fades in only when it is not already
        // visible.
        if (i != 0) {
          Util.ViewHelper.fadeIn(this.numberView);
        }
        this.numberView.setText(String.valueOf(paramInt));
      }
    }
  }

  public Point getNumberPosition() {
    return null;
  }

  public void setTitle(String paramString1, String paramString2)
  {
    setTitle(paramString1, paramString2, false);
  }

  public void setTitle(String paramString1, String paramString2, boolean paramBoolean) {
    if (this.titleView != null) {
      String str = paramString1;

      // The "? " prefix reserves one character for the watch-list icon span added below. i is
      // taken after the prefix, so the bold span covers the prefix and title but not the bracketed
      // subtitle. For example, "News" with "Sport" on the watch list gives "? News (Sport)", bold
      // over 0..6 and the icon over 0..1.
      if (paramBoolean) {
        str = "? " + str;
      }

      int i = str.length();
      Object localObject = null;
      if ((paramString2 == null) || (paramString2.length() <= 0)) {
        localObject = new SpannableString(str);
        ((Spannable)localObject).setSpan(new StyleSpan(1), 0, i, 33);
      } else {
        paramString2 = str + " (" + paramString2 + ")";
        localObject = new SpannableString(paramString2);
        ((Spannable)localObject).setSpan(new StyleSpan(1), 0, i, 33);
      }
      if (paramBoolean) {
        // Replaces the leading "?" placeholder with the watch-list icon
        Drawable localDrawable = Util.ViewHelper.getDrawableCompat(getResources(), 2131231593);
        // ImageSpan measures the drawable by its bounds, so they are set to the intrinsic size.
        localDrawable.setBounds(0, 0, localDrawable.getIntrinsicWidth(), localDrawable.getIntrinsicHeight());

        Spannable localSpannable = (Spannable)localObject;
        localSpannable.setSpan(new ImageSpan(localDrawable, 0), 0, 1, 17);
      }

      this.titleView.setText((CharSequence)localObject);
    }
  }

  public void setTouchOverlayVisible(boolean paramBoolean) {
    // Posted so the change runs on the UI thread, in the order of the calls.
    if (this.overlay != null)
      post(new Runnable()
      {
        public void run()
        {
          if (paramBoolean) {
            TouchOverlay.show(VMArticleView.this.overlay);
          } else {
            TouchOverlay.hide(VMArticleView.this.overlay);
          }
        }
      });
  }

  public void setViewType(int paramInt)
  {
    if (paramInt != this.viewType) {
      // Only a real change triggers the rebuild.
      this.viewType = paramInt;
      refresh(getContext());
      applyLayoutParams();
    }
  }

  /**
   * A vertical stack of a divider line and one row. The row holds a horizontally scrolling items
   * row taking the remaining width, then a wrap-content meta row at the end.
   */
  public static class BottomLayout extends LinearLayout
  {
    private LinearLayout itemsRow;
    private LinearLayout metaRow;

    public BottomLayout(Context paramContext)
    {
      this(paramContext, null);
    }

    public BottomLayout(Context paramContext, AttributeSet paramAttributeSet) {
      this(paramContext, paramAttributeSet, 0);
    }

    public BottomLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
      super(paramContext, paramAttributeSet, paramInt);

      setOrientation(1);
      setClickable(false);

      int i = getResources().getDimensionPixelSize(2131165440);
      // Half of this dimension becomes the meta row's bottom padding.
      int j = getResources().getDimensionPixelSize(2131165532) / 2;

      View localView = new View(paramContext);
      localView.setBackgroundResource(2131231069);

      LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, i);
      addView(localView, localLayoutParams);
      LinearLayout localLinearLayout1 = new LinearLayout(paramContext);
      localLinearLayout1.setOrientation(0);
      localLinearLayout1.setGravity(16);
      addView(localLinearLayout1);

      HorizontalScrollView localHorizontalScrollView = new HorizontalScrollView(paramContext);
      localHorizontalScrollView.setHorizontalScrollBarEnabled(false);
      localHorizontalScrollView.setVerticalScrollBarEnabled(false);

      this.itemsRow = new LinearLayout(paramContext);
      this.itemsRow.setOrientation(0);
      this.itemsRow.setGravity(8388611);
      this.itemsRow.setClickable(false);
      localHorizontalScrollView.addView(this.itemsRow);

      this.metaRow = new LinearLayout(paramContext);
      this.metaRow.setOrientation(0);
      this.metaRow.setGravity(8388613);
      this.metaRow.setClickable(false);
      this.metaRow.setPadding(0, 0, 0, j);

      localLayoutParams = new LinearLayout.LayoutParams(0, -2);
      localLayoutParams.weight = 1.0F;
      localLinearLayout1.addView(localHorizontalScrollView, localLayoutParams);
      localLinearLayout1.addView(this.metaRow, new LinearLayout.LayoutParams(-2, -2));
    }

    public void addItem(View paramView) {
      // The spacing margin is added only between items, not before the first.
      if (this.itemsRow.getChildCount() > 0) {
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, -2);

        localLayoutParams.leftMargin = getResources().getDimensionPixelSize(2131165444);
        this.itemsRow.addView(paramView, localLayoutParams);
      } else {
        this.itemsRow.addView(paramView);
      }
    }

    public void addItemWithParams(View paramView, LinearLayout.LayoutParams paramLayoutParams) {
      if (this.itemsRow.getChildCount() > 0) {
        // Modifies the caller's params in place.
        paramLayoutParams.leftMargin = getResources().getDimensionPixelSize(2131165444);
      }

      this.itemsRow.addView(paramView, paramLayoutParams);
    }

    public void addMetaItem(View paramView) {
      this.metaRow.addView(paramView);
    }

    /**
     * Called at the end of every bind of a collectable. It does nothing here.
     */
    public void finish() {
    }
  }
}
