/*
 * Drives a content detail page inside a host Activity and Fragment. Callers must use setHost
 * first, which gives activity, resources and tap spacing. onViewCreated then looks up the views,
 * creates the header video player, configures the banner and resets all panels. bindCollectable
 * fills the header image, panels, tags, info line, date and banner from one VMCollectableDetail,
 * and setContentWidth applies horizontal padding. A touch listener on the scroll view turns short
 * taps on the header video area into a media-element notification through ChangeEventsManager. A
 * one-shot global layout listener then corrects the child container's top margin after each bind.
 */
package detail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import ads.view.AdViewConfig;
import app.ads.BannerManager;
import app.ads.BannerZones;
import app.ads.DebugFlags;
import app.support.ImageSize;
import collectable.CollectablePanel;
import app.ui.InnerMarginsAware;
import nl.melveza.android.views.detail.panels.PremiumAwarePanel;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMEditorialItem;
import nl.mirofen.android.lib.models.content.VMEditorialSeriesItem;
import nl.mirofen.android.lib.models.content.VMSeriesItem;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.collections.VMTagCollection;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.android.lib.view.LinkingScrollView;
import nl.mirofen.android.lib.view.VMImageViewWithPlayButton;
import nl.mirofen.android.lib.view.VMSwoosh;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.TimedValueAnimator;
import nl.melveza.android.gui.DimensionHelper;
import nl.melveza.android.gui.ProgressImage;
import nl.melveza.android.gui.VMBannerView;
import nl.melveza.android.gui.VMFlowLayout;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.gui.vaandels.VMPremiumVaandel;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.detail.DetailVideoPlayer;
import nl.melveza.android.views.VMFlexibleDetailView;
import nl.melveza.android.views.detail.panels.VMGalleryStrip;
import nl.melveza.android.views.detail.panels.VMTipPanel;

/**
 * The gallery strip and the flexible detail view call back into this class through onOpenGallery
 * and onContentChanged.
 */
public class DetailFragment extends BaseFragment implements VMGalleryStrip.GalleryListener, VMFlexibleDetailView.DetailCallback {

    /**
     * Only read through getOffsetX and getOffsetY; nothing here changes them from zero.
     */
    public float offsetX = 0, offsetY = 0;
    /**
     * The item currently bound; bindCollectable compares against it to skip rebinding the same
     * non-editorial item.
     */
    public VMCollectableDetail collectableDetail = null;
    public VMSeriesItem seriesItem = null;
    /**
     * Set only for non-editorial content items, with broadcastElement resolved from it at bind
     * time.
     */
    public VMContentItem contentItem = null;
    public VMBroadcastElement broadcastElement = null;
    public RelativeLayout infoContainer = null;
    public VMGalleryStrip gallery = null;
    public VMTitleBar titleBar = null;
    public RelativeLayout overlay = null;
    public SimpleDraweeView coverImage = null;
    public ProgressImage ratingStars = null;
    public TextView infoText = null;
    /**
     * Hidden again on every bind.
     */
    protected RelativeLayout promoLayout = null;
    protected VMPremiumVaandel premiumVaandel = null;

    protected View sectionView = null;
    protected VMTipPanel tipPanel = null;
    public LinearLayout headerLayout = null;
    public LinearLayout tagContainer = null;
    private TextView dateText = null;
    public LinearLayout extrasLayout = null;
    public LinearLayout subLayout = null;
    public LinearLayout flowContainer = null;
    public VMSwoosh swoosh = null;
    public VMFlowLayout flowLayout = null;
    public VMFlexibleDetailView flexibleDetailView = null;
    /**
     * Only passed to the banner view when the banner service is "appnexus"; otherwise it only
     * drives visibility through setBannerAd.
     */
    private AdViewConfig bannerAd = null;
    /**
     * Its scroll offset moves the tappable video area in the touch listener.
     */
    private LinkingScrollView scrollView;
    /**
     * Largest vertical finger travel, in pixels, that still counts as a tap; set in setHost,
     * falling back to 4 when resources are null.
     */
    private int spacing;

    // A short tap on the video area below the title bar selects the media element, at most once per 2 ms.
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // -1 means no ACTION_DOWN was seen, in which case the travel is treated as 0 and an UP
        // alone can still count as a tap.
        private float downY = -1;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isTap = false;
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int up = (int)event.getY();
                // Example: down at y=100, up at y=103 with spacing 8 gives travel 3, which is
                // below 8, so the gesture is a tap candidate.
                float deltaY = (downY < 0) ? 0 : Math.abs(up - downY);
                if (deltaY < spacing) {
                    if (up > titleBar.getHeight()) {
                        // Bottom edge of the video header in content coordinates: the video height
                        // plus the tab bar height.
                        int videotop = activity.getResources().getDimensionPixelSize(R.dimen.video_height) + activity.getResources().getDimensionPixelSize(R.dimen.tab_height);
                        // Scrolling moves the header up. For example, videotop 600 with scrollY
                        // 250 leaves only touches with y below 350 on the video.
                        int yOffset = videotop - scrollView.getScrollY();
                        long nanoTime = System.nanoTime();
                        // lastTouchTime is reset to 0 on every bind, so the first tap on a new
                        // item is measured against that zero value.
                        long deltaTime = nanoTime - lastTouchTime;
                        if (up < yOffset && deltaTime > 2000000) {
                            lastTouchTime = System.nanoTime();
                            isTap = true;
                            if (mediaElement != null) {
                                ChangeEventsManager.getInstance().notifyMediaElement(mediaElement);
                            }
                        }
                    }
                }
                break;
            default:
                break;
            }
            // True only for an accepted tap, which keeps that UP from the scroll view; every other
            // event returns false so scrolling still works.
            return isTap;
        }
    };

    /**
     * Created in onViewCreated; onContentChanged calls it without a null check, so that must run
     * first.
     */
    public DetailVideoPlayer videoPlayer = null;
    public ViewGroup childContainer = null;

    private VMBannerView bannerView = null;
    private LinearLayout bannerContainer = null;
    public VMImageViewWithPlayButton imageView = null;
    /**
     * Holds the bound item's media element only when it has video; the tap handler sends it to
     * ChangeEventsManager.
     */
    public VMMediaElement mediaElement = null;
    /**
     * System.nanoTime of the last accepted tap.
     */
    private long lastTouchTime = 0;

    /**
     * Assigned at the end of onViewCreated; registerLayoutListener does nothing while it is null.
     */
    private View rootView = null;
    public String title = null;

    /**
     * Sends overlay clicks to this class's onClick, which is the empty BaseFragment handler; does
     * nothing while overlay is null.
     */
    private void bindClickListener(Context context) {
        if (null != overlay) {
            overlay.setOnClickListener(this);
        }
    }

    /**
     * Called at the end of every bind; because the listener removes itself, each bind gets exactly
     * one pass of it.
     */
    private void registerLayoutListener() {
        if (rootView != null) {
            ViewTreeObserver vto = rootView.getViewTreeObserver();
            if (vto != null) {
                vto.addOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    /**
     * Kept in a final field so that the instance removed at the end is the same one that was
     * added.
     */
    final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (childContainer != null) {
                // Writes into the existing params object, replacing the top margin that
                // hideSections computed from the cover image size.
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)childContainer.getLayoutParams();
                layout.topMargin = DimensionHelper.getTotalPadding(resources);
            }

            if (null != tipPanel && tipPanel.getVisibility() == View.VISIBLE) {
                tipPanel.doViewLayout();
            }

            // Without this removal the margin and tip-panel layout would be redone on every layout
            // pass of the page.
            Util.ViewHelper.removeGlobalLayoutListener(rootView.getViewTreeObserver(), layoutListener);
        }
    };

    /**
     * Asks the video player first; if its onBackPressed returns true the flexible view is not
     * consulted. Otherwise true only while the flexible view has a playing video.
     */
    public boolean isExpanded() {
        if (null != videoPlayer && videoPlayer.onBackPressed()) {
            return true;
        }
        if (null != flexibleDetailView && flexibleDetailView.hasPlayingVideo()) {
            return true;
        }
        return false;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }



    /**
     * Must run before onViewCreated, which passes activity and fragment to the views, and before
     * hideSections and bindCollectable, which read resources.
     */
    public void setHost(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        this.resources = activity.getResources();
        if (this.resources != null) {
            spacing = this.resources.getDimensionPixelSize(R.dimen.spacing);
        } else {
            spacing = 4;
        }
    }

    /**
     * ChangeEventsManager is a shared instance, so this switch affects every listener in the app,
     * not just this page.
     */
    public void disableChangeEvents() {
        ChangeEventsManager.getInstance().setEventsEnabled(false);
    }

    public void enableChangeEvents() {
        ChangeEventsManager.getInstance().setEventsEnabled(true);
    }

    public void onReset() {
    }

    /**
     * Afterwards the next bindCollectable cannot be skipped by the same-item check, since
     * collectableDetail is null.
     */
    public void clearCollectable() {
        this.collectableDetail = null;
        this.contentItem = null;
        this.broadcastElement = null;
    }

    /**
     * Safe to call before or after onViewCreated; when called before, onViewCreated applies the ad
     * itself.
     */
    public void setBannerAd(AdViewConfig bannerAd) {
        this.bannerAd = bannerAd;
        if (null != bannerContainer) {
            bannerContainer.setVisibility(this.bannerAd != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Example: contentWidth 1080 with grid padding 32 gives 32 on each side and an inner width of
     * 1016 for the banner. The flexible detail view gets the full width plus the padding.
     */
    public void setContentWidth(int contentWidth) {


       int padding = this.activity.getResources().getDimensionPixelSize(R.dimen.grid_horizontal_padding);
       int innerWidth = contentWidth - padding * 2;

       if (null != imageView) {
           RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
           // The header image height is fixed to the video height, whatever contentWidth is.
           params.height = activity.getResources().getDimensionPixelSize(R.dimen.video_height);
           imageView.setLayoutParams(params);
       }

       LinearLayout.LayoutParams params;

       if (flowContainer != null) {
           params = (LinearLayout.LayoutParams)flowContainer.getLayoutParams();
           if (params != null) {
               params.leftMargin = padding;
               params.rightMargin = padding;
               flowContainer.setLayoutParams(params);
           }
       }

       if (dateText != null) {
           // Reads its own params.
           params = (LinearLayout.LayoutParams)dateText.getLayoutParams();
           if (params != null) {
               params.leftMargin = padding;
               params.rightMargin = padding;
               dateText.setLayoutParams(params);
           }
       }
       if (null != bannerView) {
           bannerView.setWidth(innerWidth);
       }

       // Only visible CollectablePanels other than the flexible view get margins; hidden ones are
       // skipped, so a panel shown later keeps its old margins.
       if (null != childContainer) {
           int count = childContainer.getChildCount();
           for (int index = 0; index < count; index++) {
               View child = childContainer.getChildAt(index);

               if (child.getVisibility() == View.VISIBLE) {
                   if (child instanceof CollectablePanel && ! (child instanceof VMFlexibleDetailView)) {
                       if (child instanceof InnerMarginsAware) {
                           ((InnerMarginsAware)child).setInnerMargins(padding, padding);
                       } else {
                           // The cast expects these children to carry LinearLayout.LayoutParams.
                           params = (LinearLayout.LayoutParams)child.getLayoutParams();
                           if (params != null) {
                               params.leftMargin = padding;
                               params.rightMargin = padding;
                               child.setLayoutParams(params);
                           }
                       }
                   }
               }
           }
       }

        if (null != flexibleDetailView) {
            flexibleDetailView.setWidth(contentWidth, padding);
        }

    }

    private void applyResources(Resources resources) {
    }

    /**
     * Order matters: childContainer and tagContainer must be found before hideSections runs, and
     * scroll_view must exist because its listener is set without a null check.
     */
    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);

        flexibleDetailView = (VMFlexibleDetailView)view.findViewById(R.id.flex_detail_view);
        if (flexibleDetailView != null) {
            flexibleDetailView.setActivity(activity, fragment);
            flexibleDetailView.setGalleryListener(this);
            flexibleDetailView.setDetailFragmentCallback(this);
        }

        childContainer = (ViewGroup) view.findViewById(R.id.child_container);

        imageView = (VMImageViewWithPlayButton) view.findViewById(R.id.image_view);
        if (imageView != null) {
            // 16:9 aspect ratio for the header image.
            imageView.setAspectRatio(1.7777778F);
        }
        // The page's own video player, whose play button is the header image; an inline video that starts releases it.
        videoPlayer = new DetailVideoPlayer(activity, fragment, imageView, view, null, null, null);

        bannerContainer = (LinearLayout)view.findViewById(R.id.banner_container);
        if (bannerContainer != null) {
            bannerView = (VMBannerView)bannerContainer.findViewById(R.id.banner_view);
            // With appnexus the container shows only when an ad config is set; any other service
            // shows it as a non-centred panel, with the zone filled in later by bindCollectable.
            if ("appnexus".equals(BannerManager.getInstance().getBannerService())) {
                bannerView.setBannerService("appnexus", bannerAd);
                bannerContainer.setVisibility(bannerAd == null ? View.GONE : View.VISIBLE);
            } else {
                bannerContainer.setVisibility(View.VISIBLE);
                bannerView.setIsPanel(true);
                bannerView.setCenterBanner(false);
            }
        }

        // The view's own resources, shadowing the field that setHost filled.
        Resources resources = view.getResources();

        titleBar = (VMTitleBar)view.findViewById(R.id.detail_titlebar);


        gallery = (VMGalleryStrip)view.findViewById(R.id.gallery_strip);
        if (gallery != null) {
            gallery.setStripItemWidth(resources.getDimensionPixelSize(R.dimen.gallery_strip_item_width));
            gallery.setGalleryListener(this);
        }

        tagContainer = (LinearLayout)view.findViewById(R.id.tag_container);
        tagContainer = (LinearLayout)view.findViewById(R.id.tag_container);
        hideSections();

        flowContainer = (LinearLayout)view.findViewById(R.id.flow_container);
        if (null != flowContainer) {
            flowLayout = (VMFlowLayout) flowContainer.findViewById(R.id.flow_layout);
            if (null != flowLayout) {
                flowLayout.setVisibility(View.GONE);

                subLayout = (LinearLayout) flowLayout.findViewById(R.id.subitem_layout);
                if (subLayout != null) {
                    subLayout.setVisibility(View.GONE);
                }

                ratingStars = (ProgressImage)flowLayout.findViewById(R.id.rating_stars);
                if (ratingStars != null) {
                    ratingStars.setVisibility(View.GONE);
                }
            }
        }

        dateText = (TextView)view.findViewById(R.id.date_text);
        if (dateText != null) {
            dateText.setVisibility(View.GONE);
        }

        promoLayout = (RelativeLayout)view.findViewById(R.id.promo_layout);
        premiumVaandel = (VMPremiumVaandel)view.findViewById(R.id.premium_vaandel);
        sectionView = view.findViewById(R.id.section_view);

        tipPanel = (VMTipPanel) view.findViewById(R.id.tip_selector_panel);
        if (null != tipPanel) {
            tipPanel.setVisibility(View.GONE);
        }

        overlay = null;

        swoosh = (VMSwoosh)view.findViewById(R.id.swoosh_view);

        infoText = (TextView)view.findViewById(R.id.info_text);

        scrollView = (LinkingScrollView)view.findViewById(R.id.scroll_view);
        scrollView.setOnTouchListener(touchListener);

        infoContainer = (RelativeLayout)view.findViewById(R.id.info_layout);

        // Set last, so the layout listener registered by bindCollectable can find the tree.
        rootView = view;
        applyResources(resources);
        bindClickListener(view.getContext().getApplicationContext());
    }

    /**
     * Hook from the flexible detail view; releases the page's own header player.
     */
    @Override
    public void onContentChanged() {
        videoPlayer.release();
    }


    /**
     * Example: a cover width of 1080 gives floor(1080 / 1.7777778) = 607, and a tab height of 48
     * gives a top margin of 655. A width of 0 uses the screen width instead.
     */
    private void hideSections() {
        if (null != headerLayout) {
            headerLayout.setVisibility(View.GONE);
        }
        if (null != childContainer) {
            int yoffset = resources.getDimensionPixelSize(R.dimen.tab_height);
            int width = resources.getDimensionPixelSize(R.dimen.cover_image_width);
            double imageHeight = width != 0 ? Math.floor(width / 1.7777778F) : Math.floor(EllaNoApp.getInstance().getScreenSize(activity) / 1.7777778F);
            int imageTopMargin = yoffset + (int)imageHeight;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)childContainer.getLayoutParams();
            params.topMargin = imageTopMargin;

            // Panels above the user's access level get their premium block
            VMAccessLevel accessLevel = ProfileManager.getInstance().getUser() != null ? ProfileManager.getInstance().getUser().accessLevel : VMAccessLevel.getPremium();

            int count = childContainer.getChildCount();
            for (int index = 0; index < count; index++) {
                View child = childContainer.getChildAt(index);
                // Every CollectablePanel starts hidden; bindCollectable decides again for each
                // one.
                if (child instanceof CollectablePanel) {
                    child.setVisibility(View.GONE);
                }
                if (child instanceof PremiumAwarePanel) {
                    PremiumAwarePanel panel = (PremiumAwarePanel)child;
                    // The premium block is on when the user's level is not at least the level the
                    // panel requires.
                    panel.setPremiumBlockEnabled(! accessLevel.isAtLeast(panel.getUserAccessLevel()));
                }
            }
        }
        if (null != tagContainer) {
            int count = tagContainer.getChildCount();
            for (int index = 0; index < count; index++) {
                View child = tagContainer.getChildAt(index);
                if (child instanceof CollectablePanel) {
                    child.setVisibility(View.GONE);
                }

            }
            tagContainer.setVisibility(View.GONE);
        }
    }



    /**
     * Returns early for a null context, for an already bound equal non-editorial item (editorial
     * items always rebind), or for a collectable that is not a VMCollectableDetail, which leaves
     * the previous binding in place.
     */
    public void bindCollectable(Context context, VMCollectable collectable) {
        if (context == null) return;
        if (null != collectableDetail && !collectableDetail.isEditorialItem()) {
            if (collectableDetail.equals(collectable)) return;
        }

        if ( collectable instanceof VMCollectableDetail) {
            collectableDetail = (VMCollectableDetail)collectable;
        }  else {
            return;
        }

        // Applied before any field of the item is read below.
        collectableDetail.applySettings(context, ContentManager.getSettings());

        int imageWidth = resources.getDimensionPixelSize(R.dimen.cover_image_width);

        // A zero cover width means the image spans the full screen width.
        if (0 == imageWidth) {
            imageWidth = EllaNoApp.getInstance().getScreenSize(activity);
        }

        int[] channelIds = null;
        boolean useFlexibleDetailView = false;

        if (flexibleDetailView != null) {
            // populate decides whether the flexible view takes over the page; when it does, the
            // panels listed below are hidden instead of updated.
            useFlexibleDetailView = flexibleDetailView.populate(collectableDetail, ((FragmentActivity)activity).getSupportFragmentManager(), imageWidth);
            if (useFlexibleDetailView) {
                // Panels hidden while the flexible detail view is shown
                channelIds = new int[] {
                    R.id.tip_selector_panel,
                    R.id.advertisement_view,
                    R.id.child_channels_viewpager,
                    R.id.video_card,
                    R.id.reviews_card,
                    R.id.description_card,
                    R.id.photos_card,
                    R.id.review_layout,
                    R.id.video_panel,
                    R.id.tag_container,
                    R.id.cast_panel,
                    R.id.similar_panel,
                    R.id.schedule_panel
                };
            }
            flexibleDetailView.setVisibility(useFlexibleDetailView ? View.VISIBLE : View.GONE);
        }

        if (titleBar != null) {
            titleBar.setCollectable(collectable);
        }

        if (imageView != null && collectableDetail != null && collectableDetail.mediaElement != null) {
            ImageSize fitSize = ImageSize.bestFit(imageWidth, 0);
            if (fitSize != null) {
                String url = fitSize.resolveUrl(collectableDetail.mediaElement.imageUri);
                imageView.setImageUrl(url, EllaNoApp.getInstance().getProgramsCache(), collectableDetail.mediaElement.imageHash);
            }
        }

        lastTouchTime = 0;
        // Touch state is reset per item so a tap cannot send the previous item's media.
        mediaElement = null;

        mediaElement = null;
        if (collectableDetail.mediaElement != null && collectableDetail.mediaElement.hasVideo()) {
            mediaElement = collectableDetail.mediaElement;
        }
        if (null != imageView) {
            imageView.setPlayButtonVisibility(mediaElement != null);
        }

        if (promoLayout != null) {
            promoLayout.setVisibility(View.GONE);
        }

        // Editorial series items change none of these fields. Series items set seriesItem and
        // clear the content fields. Non-editorial content items set contentItem and resolve the
        // broadcast airing now.
        if (! (collectableDetail instanceof VMEditorialSeriesItem) ) {
            if (collectableDetail instanceof VMSeriesItem) {
                seriesItem = (VMSeriesItem)collectableDetail;
                contentItem = null;
                broadcastElement = null;
            }  else
                if (! (collectable instanceof VMEditorialItem)) {
                    if (collectable instanceof VMContentItem) {
                        contentItem = (VMContentItem)collectable;
                        // currentTimeMillis divided by 1000 gives Unix seconds.
                        broadcastElement = contentItem.resolveBroadcast(System.currentTimeMillis()/1000);
                    }
                }
        }

        if (infoContainer != null) {
            infoContainer.setVisibility(View.VISIBLE);
        }


        // childContainer is used without a null check here, so binding must follow onViewCreated
        // on a layout that has child_container.
        int count = childContainer.getChildCount();
        for (int index = 0; index < count; index++) {
            View child = childContainer.getChildAt(index);
            if (child instanceof CollectablePanel) {
                boolean show = true;
                if (channelIds != null) {
                    int id = child.getId();
                    for (int i = 0; i < channelIds.length; i++) {
                        if (channelIds[i] == id) {
                            show = false;
                            break;
                        }
                    }
                }
                if (show) {
                    ((CollectablePanel)child).updateFromCollectable(collectable);
                } else {
                    child.setVisibility(View.GONE);
                }
            }
        }

        // Shown only if some tag panel reports content. For example, three tag panels with one
        // returning true gives VISIBLE.
        if (tagContainer != null && ! useFlexibleDetailView) {
            int total = tagContainer.getChildCount();
            int shown = 0;
            for (int index = 0; index < total; index++) {
                View child = tagContainer.getChildAt(index);
                if (child instanceof CollectablePanel) {
                    if (((CollectablePanel) child).updateFromCollectable(collectable)) {
                        shown++;
                    }
                }
            }
            tagContainer.setVisibility(shown == 0 ? View.GONE : View.VISIBLE);
        }

        VMTagCollection tagCollection = ContentManager.getInstance().getTagCollection();

        // The genre name comes from the shared tag collection, looked up by its tag key.
        VMTagItem genreItem = collectableDetail.findTagItem(tagCollection, "nl.v-m.tag.genre");
        String genre = genreItem != null ? genreItem.title : null;

        boolean hasFlowContent = false;

        // hasFlowContent becomes true only from editorial rating stars or a non-empty info line,
        // and decides whether the flow area shows.
        if (collectableDetail.primaryElement != null && ratingStars != null) {
            if (collectableDetail.hasEditorialContent()) {
                ratingStars.setStarsFromRating(collectableDetail.getRating());
                hasFlowContent = true;
            } else {
                ratingStars.setStarsFromRating(null);
            }
        }


        if (collectableDetail.infoElement != null && infoText != null) {
            // Example: genre "Drama", no subtitle, code "S01" and duration 45 give "Drama | S01 |
            // 45 min"; a subtitle takes the place of the code.
            Joiner labels = new Joiner(" | ");
            if (genre != null) {
                labels.append(genre);
            }
            if (collectableDetail.subtitle != null) {
                labels.append(collectableDetail.subtitle);
            } else if (collectableDetail.code != null) {
                labels.append(collectableDetail.code);
            }

            if (collectableDetail.infoElement.duration > 0) {
                labels.append(collectableDetail.infoElement.duration + " min");
            }

            if (! labels.isEmpty()) {
                infoText.setText(labels.getText());
                infoText.setVisibility(View.VISIBLE);
                hasFlowContent = true;
            } else {
                infoText.setVisibility(View.GONE);
            }
        }

        if (dateText != null) {
            dateText.setVisibility(View.GONE);
        }

        if (collectableDetail != null) {
            String timestamp = null;

            // Only editorial items show the date row; a giveaway shows its timestamp when
            // positive, and other editorial items only when they have no polls.
            if (collectableDetail.isEditorialItem()) {
                VMEditorialItem editorialItem = (VMEditorialItem)collectableDetail;
                if (editorialItem.giveaway != null) {

                    if (editorialItem.timestamp > 0) {
                        timestamp = Util.formatDisplayDate(editorialItem.timestamp, true, true, false);
                    }
                } else {
                    if (editorialItem.polls == null ) {

                        if (editorialItem.timestamp > 0) {
                            timestamp = Util.formatDisplayDate(editorialItem.timestamp, true, true, false);
                        }
                    }
                }

                if (dateText != null) {
                    dateText.setText(timestamp);
                    dateText.setVisibility(View.VISIBLE);
                }
            }
            if (flowLayout != null) {
                flowLayout.setVisibility(hasFlowContent ? View.VISIBLE : View.GONE);
                flowLayout.requestLayout();
            }
            if (flowContainer != null) {
                flowContainer.setVisibility(hasFlowContent ? View.VISIBLE : View.GONE);
                flowContainer.requestLayout();
            }
        }

        // The appnexus banner was set up in onViewCreated; other services get a zone from the item
        // key. A null zone leaves the container as it was, and a null service hides it.
        if (bannerContainer != null && ! "appnexus".equals(BannerManager.getInstance().getBannerService())) {
            String zone = BannerZones.zoneForKey(collectableDetail.key);
            if (zone != null) {
                String service = BannerManager.getInstance().getBannerService();
                if (service == null) {
                    bannerContainer.setVisibility(View.GONE);
                } else {
                    bannerContainer.setVisibility(View.VISIBLE);
                    bannerView.setWidth(titleBar.getLayoutParams().width);
                    bannerView.setServiceSiteAndZone(service, DebugFlags.getDefaultSiteCode(), zone);
                }
            }

        }
        // Registered after all views are updated, so the next layout pass corrects the child
        // container's top margin.
        registerLayoutListener();

    }


    /**
     * Builds separator-joined text and skips null or blank parts. text stays null until the first
     * real part, so getText can return null; isEmpty covers both null and "".
     */
    public static class Joiner {
        private String separator = ", ";
        private String text = null;

        public Joiner(String separator) {
            this.separator = separator;
        }

        public void append(String text) {
            if (text == null) return;
            if (text.trim().length() == 0) return;
            if (this.text == null) this.text = "";
            // The separator goes only between parts, never before the first.
            if (this.text.length() > 0) this.text += separator;
            this.text += text;
        }

        public String getText() {
            return text;
        }

        public boolean isEmpty() {
            return text == null || text.length() == 0;
        }

    }

    @Override
    public void onStarted(TimedValueAnimator animator) {
    }

    @Override
    public void onTick(TimedValueAnimator animator) {
    }

    @Override
    public void onFinished(TimedValueAnimator animator) {
    }

    /**
     * Forwards the item, start index, count and video flag unchanged to the shared VertigoUI
     * instance.
     */
    @Override
    public void onOpenGallery(VMCollectable collectable, int index, int count, boolean isVideo) {
        VertigoUI.getInstance().openGallery(collectable, index, count, isVideo);
    }
}
