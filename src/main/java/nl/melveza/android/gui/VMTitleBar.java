/*
 * A custom RelativeLayout title bar that shows an upper-cased title, tagline and optional icon in
 * a sticky text view, and reacts to scrolling of the content below it. The constructor reads XML
 * attributes and then calls initViews to build the main container. A later attachStickyControls or
 * setupTitleBar call builds a second container inside a host view group and replaces the sticky
 * text view with a fresh one there, so most setters act on whichever sticky text view is current.
 * Views added before that container exists are queued and added once it is built. onScrolled
 * either fades the title views by position or animates the sticky title in and out around a scroll
 * limit.
 */
package nl.melveza.android.gui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import app.config.AppConfig;
import image.ImageSource;

import java.util.ArrayList;
import java.util.List;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.view.LinkingScrollView;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.views.VMTextViewWithIcon;

public class VMTitleBar extends RelativeLayout implements View.OnClickListener {
   /**
    * Computed once in updateScrollAlpha as three and two times the sticky text height, then used
    * as fade thresholds.
    */
   private int threshold1;
   private int threshold2;
   private RelativeLayout overlay;
   private boolean useScrollAlpha;
   private boolean initialized;
   private Context context;
   private Bitmap iconBitmap;
   private RelativeLayout mainContainer;
   private RelativeLayout stickyControls;
   private VMTextView taglineView;
   private VMTextView durationView;
   private VMTextView titleView;
   private SimpleDraweeView iconImage;
   private LinearLayout iconContainer;
   private VMTextViewWithIcon stickyTextView;
   private int stickyBackgroundColor;
   private String title;
   private String tagline;
   private String secondaryTitle;
   private int iconResId;
   private int iconTint;
   private int iconSize;
   private int verticalPadding;
   private int extraPadding;
   private boolean iconVisible;
   /**
    * -1 means not yet computed. getMaxScroll and onScrolled fill it in different ways, and both
    * test for -1, so whichever runs first fixes the value for the other.
    */
   private int maxScroll;
   /**
    * Stays -1 until the first updateScrollAlpha call records the bar's Y position.
    */
   private float baseY;
   /**
    * Changed only by the animation listeners when an animation ends, so while a fade is running
    * the guards in the animate methods still see the previous state.
    */
   private boolean stickyShown;
   /**
    * Set when updateIcon runs while no icon container exists.
    */
   private boolean pendingIconUpdate;
   protected int lastScrollY;
   private boolean bottomGrooveEnabled;
   /**
    * Integer.MIN_VALUE marks that updateScrollAlpha has not run yet; later calls with the same
    * position return early.
    */
   private int lastScrollPosition;
   /**
    * Zero means the sticky text height has not been read. If the view still measures zero, it
    * stays zero and the read is tried again on the next scroll.
    */
   private int cachedStickyHeight;
   /**
    * Each listener is shared by every animation started with it, so all fades of the sticky title
    * update the same stickyShown flag.
    */
   private Animation.AnimationListener fadeInListener;
   private Animation.AnimationListener fadeOutListener;
   private VMMediaElement mediaElement;
   /**
    * Id of the view most recently added to the sticky controls; the next view is placed to its
    * left, so views build a row from right to left.
    */
   private int lastViewId;
   /**
    * Holds views passed to addStickyView before the sticky controls exist. It is set to null once
    * they have been added.
    */
   private List<View> pendingViews;
   /**
    * Every view added to the sticky controls, so setHighlighted can hide or show them all.
    */
   private List<View> overlayViews;

   public VMTitleBar(Context context) {
      this(context, (AttributeSet)null);
   }

   public VMTitleBar(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   /**
    * Field defaults are set first, then attributes override them, and initViews runs last so the
    * first sticky text view picks up the attribute values. Without attributes, title and
    * secondaryTitle end up null while tagline keeps the empty string.
    */
   public VMTitleBar(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.useScrollAlpha = true;
      this.initialized = false;
      this.context = null;
      this.iconBitmap = null;
      this.mainContainer = null;
      this.stickyControls = null;
      this.taglineView = null;
      this.durationView = null;
      this.titleView = null;
      this.iconImage = null;
      this.iconContainer = null;
      this.stickyTextView = null;
      this.stickyBackgroundColor = -251658241;
      this.title = "";
      this.tagline = "";
      this.secondaryTitle = null;
      this.iconResId = 0;
      this.iconTint = 0;
      this.iconSize = 0;
      this.verticalPadding = 0;
      this.extraPadding = 0;
      this.iconVisible = false;
      this.maxScroll = -1;
      this.baseY = -1.0F;
      this.stickyShown = false;
      this.pendingIconUpdate = false;
      this.lastScrollY = 0;
      this.lastScrollPosition = Integer.MIN_VALUE;
      this.cachedStickyHeight = 0;
      // Makes the sticky title visible as soon as the fade starts and marks it shown only when the
      // fade ends.
      this.fadeInListener = new Animation.AnimationListener() {
         public void onAnimationEnd(Animation animation) {
            VMTitleBar.this.stickyShown = true;
         }

         public void onAnimationRepeat(Animation animation) {
         }

         public void onAnimationStart(Animation animation) {
            VMTitleBar.this.stickyTextView.setVisibility(View.VISIBLE);
         }
      };
      // Keeps the view visible while it fades, then removes it from layout with GONE and clears
      // the shown flag.
      this.fadeOutListener = new Animation.AnimationListener() {
         public void onAnimationEnd(Animation animation) {
            VMTitleBar.this.stickyTextView.setVisibility(View.GONE);
            VMTitleBar.this.stickyShown = false;
         }

         public void onAnimationRepeat(Animation animation) {
         }

         public void onAnimationStart(Animation animation) {
            VMTitleBar.this.stickyTextView.setVisibility(View.VISIBLE);
         }
      };
      this.mediaElement = null;
      this.lastViewId = 0;
      this.pendingViews = new ArrayList<>();
      this.overlayViews = new ArrayList<>();
      this.context = context;
      this.bottomGrooveEnabled = false;
      this.secondaryTitle = null;
      this.title = null;
      if (attrs != null) {
         TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VMTitleBar);
         if (a != null) {
            // Values are read by index into the VMTitleBar styleable, so these indexes must match
            // the attribute order declared for it.
            this.bottomGrooveEnabled = a.getBoolean(0, false);
            this.verticalPadding = a.getDimensionPixelSize(8, 0);
            this.title = a.getString(7);
            this.secondaryTitle = a.getString(5);
            this.tagline = a.getString(6);
            this.iconResId = a.getResourceId(1, 0);
            this.iconSize = a.getDimensionPixelSize(3, this.iconSize);
            this.extraPadding = a.getDimensionPixelSize(2, 0);
            a.recycle();
            // Either a resource or a size turns the icon on. For example, a size of 24px with no
            // resource still sets iconVisible, but updateIcon then finds no image and hides the
            // icon view.
            this.iconVisible = this.iconResId > 0 || this.iconSize > 0;
            // Only title and secondary title are normalized here; the tagline keeps its case and
            // may be blank.
            this.title = this.normalizeText(this.title);
            this.secondaryTitle = this.normalizeText(this.secondaryTitle);
         }
      }

      this.initViews();
   }

   /**
    * rightSide is a RelativeLayout rule verb such as ALIGN_PARENT_LEFT or ALIGN_PARENT_RIGHT.
    * Buttons go into the lazily built overlay, which stays hidden until setOverlayVisible(true).
    */
   private void addOverlayButton(Button btn, int rightSide, int padding) {
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      lp.addRule(rightSide);
      lp.leftMargin = padding;
      lp.rightMargin = padding;
      this.initOverlay();
      this.overlay.addView(btn, lp);
   }

   private void animateStickyTitleIn() {
      if (this.stickyTextView != null && !this.stickyShown) {
         // Alpha is reset to full first, because scroll handling may have left it lower and the
         // animation would otherwise play on a faded view.
         this.stickyTextView.setAlpha(1.0F);
         Animation anim = AnimationUtils.loadAnimation(this.context, 2130772000);
         anim.setAnimationListener(this.fadeInListener);
         this.stickyTextView.startAnimation(anim);
      }

   }

   private void animateStickyTitleOut() {
      // Runs only while the title is marked shown, so a view that is already hidden is not faded
      // again.
      if (this.stickyTextView != null && this.stickyShown) {
         Animation anim = AnimationUtils.loadAnimation(this.context, 2130772001);
         anim.setAnimationListener(this.fadeOutListener);
         this.stickyTextView.setAlpha(1.0F);
         this.stickyTextView.startAnimation(anim);
      }

   }

   private void setSecondaryTitle(String title) {
      // Only the secondary text of the sticky view changes; the title is left as it is.
      this.secondaryTitle = this.normalizeText(title);
      if (this.stickyTextView != null) {
         this.stickyTextView.setSecondaryText(this.secondaryTitle);
      }

   }

   private void updateIcon() {
      // A bitmap takes precedence over a resource. A resource equal to that one fixed id is not
      // passed to the sticky text view.
      if (this.stickyTextView != null && this.iconBitmap != null) {
         this.stickyTextView.setIcon(this.iconBitmap);
      } else if (this.stickyTextView != null && this.iconResId != 2131230936) {
         this.stickyTextView.setIconResId(this.iconResId, this.iconTint);
      }

      if (this.iconContainer == null) {
         // Applied later, once the icon container exists
         this.pendingIconUpdate = true;
      } else {
         // With a container present, its anchor rule is set each time, so toggling iconVisible
         // moves the container next to or away from the anchored view.
         this.pendingIconUpdate = false;
         RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.iconContainer.getLayoutParams();
         if (lp != null) {
            if (this.iconVisible) {
               lp.addRule(RelativeLayout.RIGHT_OF, 2131362833);
            } else {
               // An anchor id of 0 removes the RIGHT_OF rule.
               lp.addRule(RelativeLayout.RIGHT_OF, 0);
            }
         }

         if (this.iconImage != null) {
            boolean hasIcon = false;
            // The icon is shown only when visible and there is a bitmap or a positive resource id;
            // otherwise it is GONE even if iconVisible is true.
            if (this.iconVisible) {
               if (this.iconBitmap != null) {
                  this.iconImage.setImageBitmap(this.iconBitmap);
                  hasIcon = true;
               } else if (this.iconResId > 0) {
                  this.iconImage.setImageResource(this.iconResId);
                  hasIcon = true;
               }
            }

            this.iconImage.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
            // A tint of 0 leaves any existing colour filter in place.
            if (this.iconTint != 0) {
               this.iconImage.setColorFilter(this.iconTint);
            }
         }

      }
   }

   private void updateStickyBackground() {
      // Without the groove, the stored colour is used. Because initViews calls this last, it
      // replaces the background resource set earlier in initViews.
      if (!this.bottomGrooveEnabled) {
         this.stickyTextView.setBackgroundColor(this.stickyBackgroundColor);
      } else {
         this.stickyTextView.setBackgroundResource(2131230851);
      }

      int sidePadding = this.getResources().getDimensionPixelSize(2131165419);
      // Side padding comes from a shared dimension and top padding from the verticalPadding
      // attribute; bottom padding is always 0.
      this.stickyTextView.setPadding(sidePadding, this.verticalPadding, sidePadding, 0);
   }

   private String normalizeText(String text) {
      // Null or whitespace-only text becomes null; any other text is upper-cased in a fixed locale
      // but not trimmed, so " Ab " becomes " AB ". A fixed locale keeps the result the same on
      // every device.
      return text != null && text.trim().length() != 0 ? text.toUpperCase(AppConfig.LOCALE_US) : null;
   }

   public void addLeftButton(Button btn, int padding) {
      this.addOverlayButton(btn, RelativeLayout.ALIGN_PARENT_LEFT, padding);
   }

   public void addRightButton(Button btn, int padding) {
      this.addOverlayButton(btn, RelativeLayout.ALIGN_PARENT_RIGHT, padding);
   }

   public void addStickyView(View view) {
      // Before the sticky controls exist the view is only queued; initStickyControls later passes
      // each queued view back through this method.
      if (this.stickyControls == null) {
         // Added once the sticky controls are created
         this.pendingViews.add(view);
      } else {
         // A view can have only one parent, so it is detached from any current one before being
         // added here.
         if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)view.getParent();
            vg.removeView(view);
         }

         int origLastVid = this.lastViewId;
         this.lastViewId = view.getId();
         int height = this.getResources().getDimensionPixelSize(2131165876);
         RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
         lp.topMargin = this.getResources().getDimensionPixelSize(2131165405);
         lp.rightMargin = this.getResources().getDimensionPixelSize(2131165404);
         lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
         // The first view aligns to the right edge; each later one sits left of the one before. If
         // a view has no positive id, the view after it falls back to the right edge too. Example:
         // ids 10 then 20 give 10 at the right and 20 to its left.
         if (origLastVid > 0) {
            lp.addRule(RelativeLayout.LEFT_OF, origLastVid);
         } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         }

         this.overlayViews.add(view);
         this.stickyControls.addView(view, lp);
      }
   }

   public void attachStickyControls(ViewGroup target, int stickyWidth) {
      // The first call builds the controls. Later calls only change the width, and only when it is
      // positive and layout params exist.
      if (this.stickyControls == null) {
         this.initStickyControls(target, stickyWidth);
      } else if (stickyWidth > 0 && this.stickyControls.getLayoutParams() != null) {
         this.stickyControls.getLayoutParams().width = stickyWidth;
      }

   }

   /**
    * A width of 0 means match parent. The first branch runs once, because the controls field is
    * set at its start.
    */
   private ViewGroup initStickyControls(ViewGroup container, int width) {
      if (this.stickyControls == null) {
         this.stickyControls = new RelativeLayout(this.context);
         this.stickyControls.setId(2131362837);
         this.stickyControls.setVisibility(View.VISIBLE);
         Resources r = this.getResources();
         // These params are replaced by the ones passed to container.addView below, which use
         // wrap-content height.
         RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width == 0 ? LayoutParams.MATCH_PARENT : width, r.getDimensionPixelSize(2131165403));
         lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
         this.stickyControls.setLayoutParams(lp);
         // This replaces the sticky text view made in initViews, which is hidden but keeps the bar's
         // height. From here on every setter acts on the one inside the sticky controls.
         this.stickyTextView.setVisibility(View.INVISIBLE);
         this.stickyTextView = new VMTextViewWithIcon(this.context);
         this.stickyTextView.setTypefacePath("fonts/relaycond_black.otf");
         this.stickyTextView.setId(2131362836);
         this.stickyTextView.setVisibility(View.VISIBLE);
         this.stickyTextView.setTextColor(-15323056);
         this.stickyTextView.setSecondaryTextColour(-15323056);
         // The tagline is preferred over the secondary title. Without attributes the tagline is
         // the empty string rather than null, so it is the text chosen.
         this.stickyTextView.setTexts(this.title, this.tagline != null ? this.tagline : this.secondaryTitle);
         if (this.iconBitmap != null) {
            this.stickyTextView.setIcon(this.iconBitmap);
         } else if (this.iconResId > 0) {
            this.stickyTextView.setIconResId(this.iconResId, this.iconTint);
         }

         if (this.iconSize > 0) {
            this.stickyTextView.setIconSize(this.iconSize);
         }

         int sidePadding = r.getDimensionPixelSize(2131165419);
         int height = r.getDimensionPixelSize(2131165875);
         // The text view fills the width and is centred inside a fixed height from a separate
         // dimension.
         lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
         lp.addRule(RelativeLayout.CENTER_IN_PARENT);
         this.stickyTextView.setPadding(sidePadding, this.verticalPadding, sidePadding, 0);
         this.stickyControls.addView(this.stickyTextView, lp);
         this.stickyTextView.setAlpha(1.0F);
         lp = new RelativeLayout.LayoutParams(width <= 0 ? LayoutParams.MATCH_PARENT : width, LayoutParams.WRAP_CONTENT);
         lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
         // The CENTER_HORIZONTAL rule only takes effect when the container is itself a
         // RelativeLayout.
         container.addView(this.stickyControls, lp);
         // Applies the current background and padding to the new sticky text view.
         this.updateStickyBackground();
         if (this.pendingViews != null) {
            int len = this.pendingViews.size();

            for(int i = 0; i < len; ++i) {
               View view = this.pendingViews.get(i);
               if (view != null) {
                  // The controls now exist, so each queued view is added directly, in the order it
                  // was queued.
                  this.addStickyView(view);
               }
            }

            this.pendingViews.clear();
            // Later addStickyView calls no longer queue, because the sticky controls are now set.
            this.pendingViews = null;
         }
      } else {
         RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.stickyControls.getLayoutParams();
         if (lp == null) {
            lp = new RelativeLayout.LayoutParams(width <= 0 ? LayoutParams.MATCH_PARENT : width, LayoutParams.WRAP_CONTENT);
         } else {
            // -1 is MATCH_PARENT, the same value the constructor branch uses for a width that is
            // not positive.
            lp.width = width <= 0 ? -1 : width;
         }

         lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
         this.stickyControls.setLayoutParams(lp);
      }

      return this.stickyControls;
   }

   /**
    * Builds the main container holding the first sticky text view at a fixed height. It uses the
    * fields read from attributes, so the constructor calls it only after reading them.
    */
   public final void initViews() {
      Resources r = this.getResources();
      r.getDimensionPixelSize(2131165417);
      ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      this.setLayoutParams(lp);
      this.mainContainer = new RelativeLayout(this.context);
      this.stickyTextView = new VMTextViewWithIcon(this.context);
      this.stickyTextView.setTypefacePath("fonts/relaycond_black.otf");
      this.stickyTextView.setId(2131362836);
      this.stickyTextView.setVisibility(View.VISIBLE);
      this.stickyTextView.setTextColor(-15323056);
      // This first view shows the secondary title, whereas the one built in initStickyControls
      // prefers the tagline.
      this.stickyTextView.setTexts(this.title, this.secondaryTitle);
      if (this.iconBitmap != null) {
         this.stickyTextView.setIcon(this.iconBitmap);
      } else if (this.iconResId > 0) {
         // No tint is passed here, unlike in initStickyControls.
         this.stickyTextView.setIconResId(this.iconResId);
      }

      if (this.iconSize > 0) {
         this.stickyTextView.setIconSize(this.iconSize);
      }

      this.stickyTextView.setBackgroundResource(!this.bottomGrooveEnabled ? 2131099723 : 2131230851);
      int sidePadding = r.getDimensionPixelSize(2131165419);
      this.stickyTextView.setPadding(sidePadding, this.verticalPadding, sidePadding, 0);
      int height = r.getDimensionPixelSize(2131165403);
      RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
      lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
      this.mainContainer.addView(this.stickyTextView, lp1);
      // lp is the object already handed to setLayoutParams, so changing its height gives the bar
      // the same fixed height as its text view.
      lp.height = height;
      RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      this.addView(this.mainContainer, mainParams);
      // Marks the views as built.
      this.updateStickyBackground();
      this.initialized = true;
   }

   public boolean getBottomGrooveEnabled() {
      return this.bottomGrooveEnabled;
   }

   public int getLastScrollY() {
      return this.lastScrollY;
   }

   public float getMainAlpha() {
      return this.mainContainer.getAlpha();
   }

   public int getMaxScroll() {
      // Computed once. Before layout the height is 0, and the fallback dimension is then cached
      // and kept even after the bar is laid out.
      if (this.maxScroll == -1) {
         this.maxScroll = this.getHeight();
         if (this.maxScroll == 0) {
            this.maxScroll = this.context.getResources().getDimensionPixelSize(2131165403);
         }
      }

      return this.maxScroll;
   }

   public RelativeLayout getStickyControls() {
      return this.stickyControls;
   }

   public int getStickyHeight() {
      // Measured height, so it is 0 until the controls have been measured or when they do not
      // exist.
      return this.stickyControls != null ? this.stickyControls.getMeasuredHeight() : 0;
   }

   public VMTextViewWithIcon getStickyTextView() {
      return this.stickyTextView;
   }

   public boolean getStickyVisible() {
      // False both when the controls are absent and when they are hidden.
      return this.stickyControls != null && this.stickyControls.getVisibility() == View.VISIBLE;
   }

   public int getTaglineHeight() {
      return this.taglineView != null ? this.taglineView.getHeight() : 0;
   }

   public int getTitleHeight() {
      return this.titleView != null ? this.titleView.getHeight() : 0;
   }

   public void updateScrollAlpha(int scrollY) {
      // A repeated position returns at once, so the alpha is recomputed only when the scroll
      // changes.
      if (this.lastScrollPosition == Integer.MIN_VALUE || this.lastScrollPosition != scrollY) {
         this.lastScrollPosition = scrollY;
         if (this.cachedStickyHeight == 0) {
            int height = this.stickyTextView.getHeight();
            this.cachedStickyHeight = height;
            // Example: with a sticky height of 40, threshold1 is 120 and threshold2 is 80.
            this.threshold1 = 3 * height;
            this.threshold2 = 2 * height;
         }

         // Example: bar height 300 with those thresholds gives titleY 180, start 220 and end 300
         // when maxScroll defaults to the height. A scroll of 240 gives the tagline alpha 1 -
         // 60/120 = 0.5 and the title alpha 1 - 20/120, about 0.83.
         int titleY = this.getHeight() - this.threshold1;
         int start = this.getHeight() - this.threshold2;
         int end = this.getMaxScroll();
         if (this.baseY < 0.0F) {
            this.baseY = this.getY();
         }

         // Fade the tagline and the title out as the scroll position nears the maximum
         float overshoot;
         if (this.taglineView != null && this.tagline != null && scrollY >= titleY && scrollY <= end) {
            overshoot = (float)(scrollY - titleY) / (float)this.threshold1;
            this.taglineView.setAlpha(1.0F - overshoot);
         }

         if (this.titleView != null && scrollY > start && scrollY <= end) {
            // Both fades divide by threshold1, so the title, which starts fading later, never
            // reaches zero before the end of the range.
            overshoot = (float)(scrollY - start) / (float)this.threshold1;
            this.titleView.setAlpha(1.0F - overshoot);
         }

         // After the fades, the sticky title and main container are set back to full alpha on
         // every changed position.
         this.setStickyTitleAlpha(1.0F);
         this.setMainAlpha(1.0F);
      }
   }

   /**
    * When all is expanded, stickyHeightRes is used as a raw pixel value; otherwise it is resolved
    * as a dimension resource, and 0 or less becomes 0, meaning match parent. The result is passed
    * as the width of the sticky controls.
    */
   public void attachToGroup(Activity activity, ViewGroup dragView, int stickyHeightRes, boolean isAllExpanded) {
      Resources r = activity.getResources();
      int stickyHeight = stickyHeightRes;
      if (!isAllExpanded) {
         if (stickyHeightRes > 0) {
            stickyHeight = r.getDimensionPixelSize(stickyHeightRes);
         } else {
            stickyHeight = 0;
         }
      }

      this.attachStickyControls(dragView, stickyHeight);
   }

   public void setupTitleBar(Activity context, View rootView, int stickyControlsContainerResId, int tbStickyHeight, boolean isAllExpanded) {
      Resources r = context.getResources();
      if (!isAllExpanded) {
         if (tbStickyHeight > 0) {
            r.getDimensionPixelSize(tbStickyHeight);
         } else {
            EllaNoApp.getInstance().getScreenSize(this.getContext());
         }
      }

      // With no root view or no matching container, only the title visibility is changed.
      if (rootView != null) {
         ViewGroup bottomSheet = (ViewGroup)rootView.findViewById(stickyControlsContainerResId);
         if (bottomSheet != null) {
            this.attachToGroup(context, bottomSheet, tbStickyHeight, isAllExpanded);
         }
      }

      this.setTitleVisible(true);
   }

   public void addTitleView(View tv) {
      // 14 is RelativeLayout.CENTER_HORIZONTAL, so by default the view is centred across the
      // overlay.
      this.addTitleViewWithRule(tv, 14);
   }

   public void addTitleViewWithRule(View tv, int rule) {
      Resources r = this.context.getResources();
      int height = r.getDimensionPixelSize(2131165875);
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
      // The top margin is half a shared dimension less 3px; for a 24px dimension that gives 9px.
      lp.topMargin = r.getDimensionPixelSize(2131165405) / 2 - 3;
      lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      lp.addRule(RelativeLayout.CENTER_VERTICAL);
      lp.addRule(rule);
      // The view is added to the overlay, so it is only seen while the overlay is visible.
      this.initOverlay();
      this.overlay.addView(tv, lp);
   }

   public void onScrolled(int l, int t, int oldl, int oldt, View view, LinkingScrollView.ScrollCallback callback, boolean isModal) {
      // t is the new vertical scroll position; it is stored even when there are no sticky
      // controls.
      ViewGroup stickyControls = this.getStickyControls();
      this.lastScrollY = t;
      if (stickyControls != null) {
         // Scroll flag bit 1 keeps the sticky controls in place unless modal
         if (isModal || (callback.getScrollFlags() & 1) != 1) {
            stickyControls.setTranslationY((float)t);
         }

         if (this.useScrollAlpha) {
            this.updateScrollAlpha(t);
         } else {
            if (this.maxScroll == -1) {
               // Here the limit is the bar height less the sticky controls height, which differs
               // from the fallback in getMaxScroll.
               this.maxScroll = this.getHeight() - this.stickyControls.getHeight();
            }

            // Example: with maxScroll 200, reaching 200 fades the title in and dropping to 199
            // fades it out. Positions in between trigger nothing once the state matches.
            if (this.stickyShown) {
               if (t < this.maxScroll) {
                  this.animateStickyTitleOut();
               }
            } else if (t >= this.maxScroll) {
               this.animateStickyTitleIn();
            }
         }
      }

   }

   @Override
   public void onClick(View v) {
      // A notification is sent only when a media element is set and its video URI is non-empty.
      if (this.mediaElement != null) {
         String url = this.mediaElement.videoUri;
         if (url != null && url.length() > 0) {
            ChangeEventsManager.getInstance().notifyMediaElement(this.mediaElement);
         }
      }

   }

   public void setOverlayVisible(boolean visible) {
      // The overlay is created on first use, so calling this before any button is added still
      // works.
      this.initOverlay();
      if (visible) {
         this.overlay.setVisibility(View.VISIBLE);
         // The overlay and sticky title take turns: showing one hides the other.
         this.setStickyTitleAlpha(0.0F);
      } else {
         this.overlay.setVisibility(View.GONE);
         this.setStickyTitleAlpha(1.0F);
      }

   }

   public void setHighlighted(boolean highlighted) {
      this.setOverlayVisible(highlighted);
      // Highlighting uses a fixed colour; turning it off restores the stored colour, which is a
      // plain colour even when the groove background was in use.
      this.stickyTextView.setBackgroundColor(highlighted ? -3407872 : this.stickyBackgroundColor);
      int count = this.overlayViews.size();

      for(int i = 0; i < count; ++i) {
         // All views added to the sticky controls are hidden while highlighted, and entries that
         // are null are skipped.
         View pv = this.overlayViews.get(i);
         if (pv != null) {
            pv.setVisibility(highlighted ? View.GONE : View.VISIBLE);
         }
      }

   }

   public void setBottomGrooveEnabled(boolean bottomGrooveEnabled) {
      // Nothing is redrawn when the value does not change.
      if (this.bottomGrooveEnabled != bottomGrooveEnabled) {
         this.bottomGrooveEnabled = bottomGrooveEnabled;
         this.updateStickyBackground();
      }

   }

   /**
    * Only null hides the view. An empty string keeps it visible. Without a duration view, as this
    * bar builds none, nothing changes.
    */
   public void setDurationText(String text) {
      if (this.durationView == null) {
         return;
      }
      this.durationView.setText(text);
      if (text == null) {
         this.durationView.setVisibility(View.GONE);
      } else {
         this.durationView.setVisibility(View.VISIBLE);
      }

   }

   public final void setIconBitmap(Bitmap bm) {
      // The resource id is cleared so updateIcon uses the bitmap, while the current tint is kept.
      this.iconBitmap = bm;
      this.iconResId = 0;
      this.updateIcon();
   }

   public final void setIconResource(int resId) {
      this.iconResId = resId;
      this.iconBitmap = null;
      // This form clears any tint, so a later update draws the resource untinted.
      this.iconTint = 0;
      this.updateIcon();
   }

   public final void setIconResource(int resId, int tint) {
      this.iconResId = resId;
      this.iconBitmap = null;
      this.iconTint = tint;
      this.updateIcon();
   }

   public void setIconUrl(String iconUrl, ImageSource imgSrc, int height) {
      // The URL goes straight to the views; iconBitmap and iconResId are left as they are, so a
      // later updateIcon call can replace the loaded image.
      if (this.stickyTextView != null) {
         this.stickyTextView.setIconUrl(iconUrl, imgSrc, height);
      }

      if (this.iconImage != null) {
         this.iconImage.setImageURI(iconUrl, imgSrc);
      }

   }

   /**
    * Hiding uses the same path as a new image, so updateIcon both re-anchors the container and
    * sets the image visibility.
    */
   public void setIconVisible(boolean visible) {
      this.iconVisible = visible;
      this.updateIcon();
   }

   public void setMainAlpha(float alpha) {
      if (this.mainContainer != null) {
         // At alpha 0 the container becomes INVISIBLE, so it keeps its layout space but stops
         // drawing.
         if (alpha == 0.0F) {
            this.mainContainer.setVisibility(View.INVISIBLE);
         } else {
            this.mainContainer.setVisibility(View.VISIBLE);
         }

         this.mainContainer.setAlpha(alpha);
      }

      // The tagline is always put back to full alpha, whatever alpha the container gets.
      if (this.taglineView != null) {
         this.taglineView.setAlpha(1.0F);
      }

   }

   public void setStickyTitleAlpha(float alpha) {
      if (this.stickyTextView != null) {
         // INVISIBLE keeps the title's layout space, unlike setStickyTitleVisible, which uses
         // GONE.
         if (alpha == 0.0F) {
            this.stickyTextView.setVisibility(View.INVISIBLE);
         } else {
            this.stickyTextView.setVisibility(View.VISIBLE);
         }

         this.stickyTextView.setAlpha(alpha);
      }

   }

   public void setStickyTitleBackgroundColor(int bgColor) {
      // The colour is applied even when it is unchanged. Stored, it becomes the colour
      // setHighlighted(false) and updateStickyBackground restore.
      if (bgColor != this.stickyBackgroundColor) {
         this.stickyBackgroundColor = bgColor;
      }

      this.stickyTextView.setBackgroundColor(bgColor);
   }

   public void setStickyTitleBackgroundColorRes(int bgColor) {
      // This colour is not stored, so later calls to setHighlighted(false) or
      // updateStickyBackground put back the previously stored colour.
      this.stickyTextView.setBackgroundColor(Util.ViewHelper.getColorCompat(this.getResources(), bgColor));
   }

   public void setStickyTitleVisible(boolean visible) {
      if (this.stickyTextView != null) {
         // A null sticky view is skipped; GONE also frees its layout space.
         this.stickyTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
      }

   }

   public void setTagLine(String tagline) {
      // Only the tagline view inside the main container is updated; the sticky text view keeps its
      // old tagline text.
      this.tagline = this.normalizeText(tagline);
      if (this.mainContainer != null) {
         VMTextView txtTagLine = (VMTextView)this.mainContainer.findViewById(2131362834);
         if (txtTagLine != null) {
            if (this.tagline != null && this.tagline.length() != 0) {
               txtTagLine.setText(this.tagline);
               txtTagLine.setVisibility(View.VISIBLE);
            } else {
               txtTagLine.setVisibility(View.GONE);
            }
         }
      }

   }

   public void setTitle(String title, String tagline) {
      // Both values are normalized, so blank text becomes null and clears that line.
      this.title = this.normalizeText(title);
      this.tagline = this.normalizeText(tagline);
      // Title and tagline views are looked up by id inside the sticky controls, and missing ones
      // are skipped.
      if (this.stickyControls != null) {
         VMTextView txtTitle = (VMTextView)this.stickyControls.findViewById(2131362835);
         if (txtTitle != null) {
            txtTitle.setText(this.title);
         }

         TextView txtTagLine = (TextView)this.stickyControls.findViewById(2131362834);
         if (txtTagLine != null) {
            if (this.tagline != null) {
               txtTagLine.setText(this.tagline);
               txtTagLine.setVisibility(View.VISIBLE);
            } else {
               txtTagLine.setVisibility(View.GONE);
            }
         }
      }

      if (this.stickyTextView != null) {
         // The current sticky view shows the tagline as its second line, not the secondary title.
         this.stickyTextView.setTexts(this.title, this.tagline);
      }

   }

   public void setTitleVisible(boolean visible) {
      // The lookup starts at this bar, so it finds only views inside the bar's own hierarchy.
      TextView txtTitle = (VMTextView)this.findViewById(2131362835);
      if (txtTitle != null) {
         txtTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
      }

      TextView txtTagLine = (VMTextView)this.findViewById(2131362834);
      if (txtTagLine != null) {
         // The tagline is shown only when visible is true and a tagline is set.
         txtTagLine.setVisibility(visible && this.tagline != null ? View.VISIBLE : View.GONE);
      }
   }

   public void setCollectable(VMCollectable collectable) {
      // Only detail objects change the bar; any other collectable, including null, is ignored.
      if (collectable instanceof VMCollectableDetail) {
         VMCollectableDetail cd = (VMCollectableDetail)collectable;
         int resId = 0;
         String parentTitle = cd.title;
         String thisTitle = cd.subtitle;
         // A giveaway keeps its own title and subtitle and sets a fixed icon. The other cases
         // leave the icon as it is.
         if (cd.isGiveaway()) {
            resId = 2131231502;
         } else if (cd.isSeriesItem()) {
            // A series item shows its parent's title above its own title.
            if (cd.seriesItem != null) {
               parentTitle = cd.seriesItem.title;
               thisTitle = cd.title;
            }
         } else if (cd.series != null) {
            // Example: title "Ep", subtitle "Part", series title "Season" and series parent title
            // "Show" give "Show" over "Season, Part". Without a subtitle, the series title alone
            // is used.
            VMCollectableDetail ser = cd.series;
            if (ser.seriesItem != null) {
               parentTitle = ser.seriesItem.title;
               if (thisTitle != null) {
                  thisTitle = cd.series.title + ", " + thisTitle;
               } else {
                  thisTitle = ser.title;
               }
            }
         }

         if (resId > 0) {
            this.setIconResource(resId);
         }

         this.setTitle(parentTitle, thisTitle);
      }

   }

   public void initOverlay() {
      // Built once. Added to the main container after the sticky text view, so it draws above it,
      // and it starts hidden until setOverlayVisible(true).
      if (this.overlay == null) {
         this.overlay = new RelativeLayout(this.context);
         this.overlay.setBackgroundColor(-3407872);
         this.overlay.setVisibility(View.GONE);
         int height = this.getResources().getDimensionPixelSize(2131165875);
         RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
         rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
         this.mainContainer.addView(this.overlay, rlp);
         int paddingTop = this.getResources().getDimensionPixelSize(2131165405);
         // Top padding is applied only when the dimension is positive.
         if (paddingTop > 0) {
            this.overlay.setPadding(0, paddingTop, 0, 0);
         }
      }

   }
}
