package nl.melveza.android.gui.articleview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import app.config.AppConfig;
import common.DeviceTypes;
import editorial.ColumnLayoutInfo;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.android.lib.view.VMTextView;
import nl.melveza.android.gui.ViewFactory;
import nl.melveza.android.gui.vaandels.VMMediaIndicatorStickerView;
import nl.melveza.android.gui.vaandels.VMPremiumSticker;
import nl.melveza.android.gui.vaandels.VMSimplerStickerView;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.vertigo.editorial.VMStickerView;
import nl.melveza.android.views.articleview.VMArticleView;
import app.config2.ConfigStore;
import nl.melveza.android.views.articleview.ArticleStyle;

/**
 * Wraps one article view in a RelativeLayout and overlays decorations on it: a favourite
 * indicator, a media-type indicator, a premium sticker, a number badge and a text sticker. The
 * constructor creates the article view, or reuses a cached one for layout style 10. It then sizes
 * that view from the column layout and adds the media indicator, the premium sticker and, if the
 * style asks for it, the badge. bindDetail then adds, updates or removes each decoration from the
 * detail's favourite state, position, settings, access level and type id, and finally binds the
 * detail to the article view. Every decoration goes through addDecorationView, which anchors it to
 * a corner of the wrapper.
 */
public class VMWrappedArticleView extends RelativeLayout {

    /**
     * This is the last non-null detail bound; updatePremiumVisibility does nothing while it is
     * null.
     */
    protected VMCollectableDetail collectableDetail;
    /** The VMArticleView child. */
    private View articleView = null;

    /** Indicator shown when the detail is a favourite. */
    private VMSimplerStickerView favouriteIndicator = null;

    /** Left margin of the article view. */
    private int leftMargin = 0;
    /** Right margin of the article view. */
    private int rightMargin = 0;

    /**
     * These flags start true and change only through the setters, and bindDetail reads them on
     * each bind.
     */
    private boolean showPosition = true;
    private boolean showPremium = true;
    private boolean showMediaIndicator = true;
    private boolean filterTabsEnabled = true;

    /**
     * When a decoration is absent its field is null; removing the number view, text sticker, media
     * indicator or favourite indicator also nulls its field so it can be created again later.
     */
    private VMTextView numberView = null;
    private VMPremiumSticker premiumSticker = null;
    private VMStickerView winSticker = null;
    private VMMediaIndicatorStickerView mediaIndicator = null;

    public VMWrappedArticleView(Context ctx, int layoutStyle, ColumnLayoutInfo layoutInfo, boolean showPosition, boolean showPremium) {
        super(ctx);

        Resources res = getResources();
        int pixelsForSpacing = layoutInfo.getItemSpacingPx(ctx);
        int pixelsForMargin = layoutInfo.getBorderSpacingPx(ctx);
        int halfBorderPixels = Math.round((float)pixelsForSpacing / 2);

        // Advertorial views are cached and reused
        if (layoutStyle == 10) {
            View v;
            // The cache key differs between tablet and phone, so each kind of device reuses its
            // own instance.
            int viewId = DeviceTypes.isTablet(ctx) ? 12579540 : 12579677;
            v = ViewCache.getInstance().get(viewId);
            articleView = v;
            if (v == null) {
                articleView = VMArticleView.create(ctx, layoutStyle, layoutInfo);
                // This cast requires VMArticleView.create to return a
                // VMEditorialPanelAdvertorialView for style 10; any other type throws
                // ClassCastException.
                ViewCache.getInstance().put(viewId, (VMEditorialPanelAdvertorialView)articleView);
            } else { //Detach the potentially already added parent to avoid multiple parents crash
                ViewGroup p = (ViewGroup)v.getParent();
                if (p != null)
                    p.removeView(articleView);
            }
        } else {
            articleView = VMArticleView.create(ctx, layoutStyle, layoutInfo);
        }

        // Every created article view must be a VMArticleView, and its style's halfWidth and
        // halfHeight flags pick the cell size.
        VMArticleView vmAv = (VMArticleView)articleView;
        ArticleStyle style = vmAv.getStyle();
        int w = layoutInfo.getCellWidthPx(ctx, style.halfWidth);
        int h = layoutInfo.getCellHeightPx(ctx, style.halfHeight);

        // addDecorationView adds these same margins to a decoration unless noPadding is set, so
        // decorations line up with the article view rather than the wrapper.
        leftMargin = pixelsForSpacing;
        rightMargin = pixelsForSpacing;
        if (articleView instanceof VMEditorialPanelEditorialView) {
            VMEditorialPanelEditorialView ev = (VMEditorialPanelEditorialView) articleView;
            // Editorial views on tablets take the large height from their own layout info, or -1
            // (MATCH_PARENT) when they have none; on phones they take the style's bottom.
            if (DeviceTypes.isTablet(getContext()))
                h = ev.getLayoutInfo() != null ? ev.getLayoutInfo().getLargePx(ctx) : -1;
            else
                h = style.bottom;
        }

        // An advertorial always fills the width (-1 is MATCH_PARENT), and on phones it fills the
        // height as well.
        if (articleView instanceof VMEditorialPanelAdvertorialView) {
            if (!DeviceTypes.isTablet(getContext()))
                h = -1;
            w = -1;
        }

        LayoutParams avlp = new LayoutParams(w, h);
        avlp.leftMargin = leftMargin;
        avlp.rightMargin = rightMargin;
        addView(articleView, avlp);

        // The media indicator is created up front as a video indicator, and bindDetail later
        // switches or removes it.
        updateMediaIndicator(ctx, res, 0);

        // Premium TextView
        addPremiumSticker(ctx, res);

        // The badge is added only when the style asks for a number, but bindDetail can still add
        // or remove it later.
        if (style.showNumber) {
            addNumberIndicator(ctx);
        }

        // The article view's total z is 2, while each decoration uses elevation 0 plus
        // translationZ 7, so the decorations draw above it.
        ViewCompat.setElevation(articleView, 2.0f);
        ViewCompat.setTranslationZ(articleView, 0);
    }

    /**
     * Adds the top-right faved indicator.
     */
    private void addFavouriteIndicator(Context ctx) {
        // The indicator is created only once; setFavouriteIndicatorVisibility removes it and nulls
        // the field.
        if (favouriteIndicator == null) {

            Resources res = ctx.getResources();
            int iw = res.getDimensionPixelSize(2131165435);
            int ih = res.getDimensionPixelSize(2131165433);
            int margin = res.getDimensionPixelSize(2131165434);
            favouriteIndicator = new VMSimplerStickerView(ctx);
            favouriteIndicator.setImageResource(2131231578);
            ViewCompat.setElevation(favouriteIndicator, 0.0f);
            ViewCompat.setTranslationZ(favouriteIndicator, 7.0f);

            //Offset to actual visible boundaries
            ArticleStyle articleStyle = getArticleView().getStyle();
            // The icon is placed from the visible right edge, which is explicitWidth if positive
            // and width otherwise, stepped back by icon width plus margin; for example, width 600,
            // iw 48 and margin 8 give left 544 and top 8.
            int left = articleStyle.explicitWidth > 0 ? articleStyle.explicitWidth : articleStyle.width;
            int top = 0;

            left += 0;
            top += 0;

            left -= iw + margin;
            top += margin;

            // The position is passed as margin and correction on side 0 with noPadding false, so
            // the wrapper's leftMargin is added to left.
            addDecorationView(favouriteIndicator, iw, ih, 0/*side*/, left, top, false);
        }
    }

    /**
     * @param mediaType 0 for video, 1 for image, any other value for neither
     */
    private void updateMediaIndicator(Context ctx, Resources res, int mediaType) {
        // The indicator is built once, and later calls only change which media type it shows.
        if (mediaIndicator == null) {

            int size = res.getDimensionPixelSize(2131165438);
            int margin = res.getDimensionPixelSize(2131165437);
            mediaIndicator = ViewFactory.newMediaIndicatorView(ctx);
            ViewCompat.setElevation(mediaIndicator, 0.0f);
            ViewCompat.setTranslationZ(mediaIndicator, 7.0f);

            //Offset to actual visible boundaries
            VMArticleView mediaIndicatorParent = (VMArticleView)articleView;
            ArticleStyle articleStyle = mediaIndicatorParent.getStyle();
            // It sits at the lower right of the image area; for example, width 600, top 300, size
            // 40 and margin 10 give left 550 and top 250.
            int left = articleStyle.explicitWidth > 0 ? articleStyle.explicitWidth : articleStyle.width;
            int top = articleStyle.top;

            left += 0;
            top += 0;

            left -= size + margin;
            top -= size + margin;
            // Every item except one that is half-width but not half-height moves 5px lower.
            if (!articleStyle.halfWidth || articleStyle.halfHeight)
                top += 5;

            addDecorationView(mediaIndicator, size, size, 0/*side*/, left, top, false);
        }

        switch (mediaType) {
            case 0:
                mediaIndicator.setIsVideo(); break;

            case 1:
                mediaIndicator.setIsImage(); break;

            default:
                mediaIndicator.setIsNeither(); break;
        }
    }

    private void addNumberIndicator(Context ctx) {
        // This returns quietly when there is no article view or no badge position; numberView then
        // stays null and setNumberValue does nothing.
        if (articleView == null) return;
        Point p = getArticleView().getNumberPosition();
        if (p == null) {
            return;
        }
        Resources res = ctx.getResources();
        int w = res.getDimensionPixelSize(2131165443);
        int h = res.getDimensionPixelSize(2131165441);
        ArticleStyle style = getArticleView().getStyle();
        numberView = ViewFactory.newStyledTextView(ctx);
        ViewCompat.setElevation(numberView, 0.0f);
        ViewCompat.setTranslationZ(numberView, 7.0f);

        // p is in article-view coordinates, and side 0 with noPadding false adds the wrapper's
        // leftMargin to p.x.
        addDecorationView(numberView, w, h, 0, p.x, p.y, false);
    }

    private void addPremiumSticker(Context ctx, Resources res) {
        // The sticker is always created in the constructor, and updatePremiumVisibility and
        // setShowPremium only toggle its visibility.
        premiumSticker = new VMPremiumSticker(ctx);
        premiumSticker.setRotation(-7.0F);
        ViewCompat.setElevation(premiumSticker, 0.0f);
        ViewCompat.setTranslationZ(premiumSticker, 7.0f);
        // -2 is WRAP_CONTENT, and addDecoration skips the article margins, so the tilted sticker
        // sits 10px from the wrapper's left edge and 30px from its top.
        addDecoration(premiumSticker, -2, -2, /*LEFT*/0, 10, 30);
    }

    private void addWinSticker(Context ctx, Resources res){
        // This is idempotent, so repeated binds reuse the same sticker.
        if (winSticker != null)
            return;

        winSticker = new VMStickerView(ctx);
        int dim = res.getDimensionPixelSize(2131165455);
        winSticker.setStickerColor(0xFFFF932C);
        winSticker.setTextColor(0xFFFFFFFF);
        ViewCompat.setElevation(winSticker, 0.0f);
        ViewCompat.setTranslationZ(winSticker, 7.0f);
        // Side 1 places the sticker top-right, 10px from the wrapper's right edge and 30px from
        // its top, with no article margin added.
        addDecoration(winSticker, dim, dim, 1, 10, 30);
    }

    public static VMWrappedArticleView create(Context ctx, int layoutStyle, ColumnLayoutInfo layoutInfo, boolean showPosition, boolean showPremium) {
        return new VMWrappedArticleView(ctx, layoutStyle, layoutInfo, showPosition, showPremium);
    }

    private void updatePremiumVisibility() {
        // There is nothing to decide until a detail has been bound.
        if (this.collectableDetail == null) {
            return;
        }
        if (!showPremium) {
            premiumSticker.setVisibility(GONE);
        } else {
            // The detail's accessLevel field overrides getAccessLevel() only when the detail also
            // has a contentKey.
            VMAccessLevel al = collectableDetail.getAccessLevel();
            if (collectableDetail.accessLevel != null && collectableDetail.contentKey != null)
                al = collectableDetail.accessLevel;

            VMUser us = ProfileManager.getInstance().getUser();
            // A missing user, or a user with no access level, counts as having no access.
            boolean userHasAccess =
                    (us != null) && (us.accessLevel != null)
                            ? us.accessLevel.isAtLeast(al) : false;

            // The detail counts as premium only when the user lacks access and the required
            // level's code is "premium"; a user who has access never sees the sticker.
            boolean isPremium = !userHasAccess ? al.code.equals("premium") : false;

            if (showPremium && isPremium) {
                premiumSticker.setVisibility(VISIBLE);
            } else {
                premiumSticker.setVisibility(GONE);
            }
        }
    }

    private void setWinStickerText(String text){
        // The sticker is created first, so a null or empty text adds it and then removes it again,
        // clearing the field.
        if (winSticker == null)
            addWinSticker(getContext(), getResources());

        if (text == null || text.length() == 0) {
            Util.removeFromParent(winSticker);
            winSticker = null;
        } else {
            // The text is uppercased with AppConfig.LOCALE_US rather than the device locale.
            winSticker.setText(text.toUpperCase(AppConfig.LOCALE_US));
        }
    }

    /** Adds a decoration without adding the article view's margins. */
    public void addDecoration(View v, int width, int height, int side, int margin, int correction) {
        // noPadding is true here, so margin and correction are measured from the wrapper's edges.
        addDecorationView(v, width, height, side, margin, correction, true);
    }

    /**
     * Adds a sticker decoration; to be used instead of v.addView
     * @param side Determines corner to put this view on; 0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom
     * @param margin margin to be used to determine the position of this decoration
     */
    public void addDecorationView(View v, int width, int height, int side, int margin, int correction, boolean noPadding) {
        // Any side outside 0 to 3 returns without adding the view.
        int gravity = Gravity.LEFT | Gravity.TOP;
        switch (side) {
            case 0: gravity = Gravity.LEFT | Gravity.TOP; break;
            case 1: gravity = Gravity.RIGHT | Gravity.TOP; break;
            case 2: gravity = Gravity.RIGHT | Gravity.BOTTOM; break;
            case 3: gravity = Gravity.LEFT | Gravity.BOTTOM; break;
            default: return; // Invalid corner
        }

        LayoutParams lp = new LayoutParams(width, height);
        // On the left side the offset is margin, plus the article's leftMargin unless noPadding is
        // set; for example, margin 10 and leftMargin 16 give 26.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
            lp.addRule(ALIGN_PARENT_LEFT);
            lp.leftMargin = margin;

            if (!noPadding)
                lp.leftMargin += leftMargin;
        }
        // correction is the offset from whichever vertical edge the corner uses.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            lp.addRule(ALIGN_PARENT_TOP);
            lp.topMargin = correction;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            lp.addRule(ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = correction;
        }
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            lp.addRule(ALIGN_PARENT_RIGHT);
            lp.rightMargin = margin;

            if (!noPadding)
                lp.rightMargin += rightMargin;
        }

        addView(v, lp);
    }

    public VMArticleView getArticleView() {
        // This returns null when the child is not a VMArticleView.
        return (articleView instanceof VMArticleView) ? (VMArticleView)articleView : null;
    }

    public void setDetail(VMCollectableDetail d, boolean force, final boolean contentGuaranteed) {
        bindDetail(d, force, contentGuaranteed, false);
    }

    /** Binds the detail to the decorations and to the article view. */
    public void bindDetail(VMCollectableDetail d, boolean force, final boolean contentGuaranteed, boolean stillAlive) {
        // A null detail skips every decoration update but is still passed to the article view's
        // bind.
        if (d != null) {
            collectableDetail = d;

            setFavouriteIndicatorVisibility(ProfileManager.getInstance().isDetailFavorite(d));

            boolean showNumber = false;
            if (showPosition) {
                // A number is shown only for positions 1 to 10, and only while showPosition is
                // true.
                if (d.position > 0 && d.position < 11) {
                    showNumber = true;
                }
            }
            if (showNumber) {
                // The badge is recreated after an earlier removal; if the article view gives no
                // position it stays null and no number appears.
                if (numberView == null)
                    addNumberIndicator(getContext());
                setNumberValue(d.position);
            } else {
                if (numberView != null) {
                    numberView.setVisibility(GONE);
                    Util.removeFromParent(numberView);
                    numberView = null;
                }
            }

            ConfigStore c = this.collectableDetail.settings;

            // Add the 'exclusive text' sticker when the settings have a tint color
            if ((c == null || !c.hasKey("tint_color")) == false) {
                String exclusiveText = this.collectableDetail.settings.getStringValue("exclusive_text", null);
                setWinStickerText(exclusiveText);
            } else if (winSticker != null) {
                Util.removeFromParent(winSticker);
                winSticker = null;
            }

            // When showPremium is false the sticker keeps whatever visibility it had, which
            // setShowPremium(false) sets to GONE.
            if (showPremium) {
                updatePremiumVisibility();
            }

            // A video type prefix or an ACL flag shows the video icon, and a gallery prefix shows
            // the image icon; in every other case, including showMediaIndicator being false, the
            // indicator is removed and is rebuilt only on a later bind.
            if (showMediaIndicator && (d.key.type.typeId.startsWith("nl.v-m.editorial.video-article") || d.hasAclFlag())) {
                updateMediaIndicator(getContext(), getContext().getResources(), 0);

            } else if (showMediaIndicator && d.key.type.typeId.startsWith("nl.v-m.editorial.gallery-article")) {
                updateMediaIndicator(getContext(), getContext().getResources(), 1);

            } else if (mediaIndicator != null) {
                Util.removeFromParent(mediaIndicator);
                mediaIndicator = null;
            }
        }

        // The filter-tab flag is pushed on every bind, so setFilterTabsEnabled takes effect at the
        // next bind.
        if (articleView != null)  {
            ((VMArticleView) articleView).setFilterTabsEnabled(filterTabsEnabled);
            ((VMArticleView) articleView).bind(d, force, contentGuaranteed);
        }
    }

    /** Shows or removes the favourite indicator. */
    public void setFavouriteIndicatorVisibility(boolean isFavourite) {
        // The indicator is added only when it is missing and wanted, and removed and nulled only
        // when it is present and unwanted; otherwise nothing changes.
        if (favouriteIndicator == null) {
            if (isFavourite) {
                addFavouriteIndicator(getContext());
            }
        } else {
            if (!isFavourite) {
                Util.removeFromParent(favouriteIndicator);
                favouriteIndicator = null;
            }
        }
    }

    public void setFilterTabsEnabled(boolean enabled) {
        // This is read only by the next bindDetail.
        filterTabsEnabled = enabled;
    }

    public void setNumberValue(int number) {
        if (numberView != null) {
            numberView.setText(String.valueOf(number));
        }
    }

    public void setShowMediaIndicator(boolean show) {
        // This toggles an existing indicator at once, while the flag itself decides whether the
        // next bind keeps or removes it.
        showMediaIndicator = show;
        if (mediaIndicator != null) {
            mediaIndicator.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setShowPosition(boolean show) {
        // This takes effect on the next bindDetail, which adds or removes the badge.
        showPosition = show;
    }

    public void setShowPremium(boolean show) {
        // Turning it on re-evaluates at once, which does nothing before the first detail is bound.
        showPremium = show;
        if (!show) {
            if (premiumSticker != null) {
                premiumSticker.setVisibility(GONE);
            }
        } else {
            updatePremiumVisibility();
        }
    }
}
