/*
 * Lays out a large panel item in one of two modes, chosen by LargeLayoutInfo.isOverlay. In overlay
 * mode the image fills the panel and a text block with a background resource and title views sits
 * at the bottom of a RelativeLayout placed on top of it. Otherwise a white panel shows the image
 * across the top and a text block with meta underneath. Each refresh runs initLayout, which builds
 * the style from the column's extra-large, large and medium pixel sizes.
 */
package nl.melveza.android.gui.articleview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import app.core.AppConfig;

import editorial.ColumnLayoutInfo;

import app.support.ImageSize;


import nl.mirofen.ellano.EllaNoApp;

public class VMEditorialPanelItemViewLarge extends VMEditorialPanelItemView {
    public VMEditorialPanelItemViewLarge(Context context, ColumnLayoutInfo layoutInfo) {
        // Passes module type 1 to the base class.
        super(context, 1, layoutInfo);
    }

    private void initLayout(Resources resources, Context context) {
        int margin = resources.getDimensionPixelSize(2131165532);
        // Half the margin is the vertical padding of the non-overlay text block.
        int shortMargin = margin / 2;

        int maxWidth = this.layoutInfo.getXLargePx(context);
        int maxHeight = this.layoutInfo.getLargePx(context);
        int mediumHeight = this.layoutInfo.getMediumPx(context);
        LargeLayoutInfo largeStyle = new LargeLayoutInfo(maxWidth, maxHeight, mediumHeight);
        this.style = largeStyle;
        boolean isOverlay = largeStyle.isOverlay();
        // In non-overlay mode the text block is added before the image; they do not overlap,
        // because the image is style.top high and the block starts at topMargin style.top.
        if (!isOverlay) {
            this.contentLayout = new LinearLayout(context);
            this.contentLayout.setOrientation(LinearLayout.VERTICAL);
            this.contentLayout.setGravity(Gravity.TOP | Gravity.LEFT);
            this.contentLayout.setPadding(margin, shortMargin, margin, shortMargin);

            // The text block spans from style.top to style.bottom below the image. For example,
            // top 300 and bottom 420 gives 120px.
            int textHeight = this.style.bottom - this.style.top;
            // The text block is style.right wide, the same width as the image above it.
            FrameLayout.LayoutParams paramsContainer = new FrameLayout.LayoutParams(this.style.right, textHeight);
            paramsContainer.topMargin = this.style.top;
            paramsContainer.leftMargin = 0;
            paramsContainer.rightMargin = 0;
            paramsContainer.bottomMargin = 0;
            this.addView(this.contentLayout, paramsContainer);

            this.setClickable(false);
            this.setBackgroundColor(Color.WHITE);

            this.addTextSectionWithMeta(this.contentLayout, context, 0, 0, false, 2, Gravity.LEFT | Gravity.TOP);
        }

        this.imageView = new SimpleDraweeView(context);
        this.imageView.setAdjustViewBounds(false);
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // In overlay mode the image fills the panel. Otherwise it is style.right wide and
        // style.top high, ending where the text block starts.
        int width = isOverlay ? FrameLayout.LayoutParams.MATCH_PARENT : this.style.right;
        int height = isOverlay ? FrameLayout.LayoutParams.MATCH_PARENT : this.style.top;
        // In debug builds the content description records the size, for example
        // "imageView@1080x600", or "imageView@-1x-1" in overlay mode, where both dimensions are
        // MATCH_PARENT.
        if (AppConfig.DEBUG) {
            this.imageView.setContentDescription("imageView@" + width + "x" + height);
        }

        FrameLayout.LayoutParams paramsImage = new FrameLayout.LayoutParams(width, height);
        paramsImage.leftMargin = 0;
        paramsImage.rightMargin = 0;
        paramsImage.topMargin = 0;
        this.addView(this.imageView, paramsImage);
        if (isOverlay) {
            // The overlay container is added after the image, so it draws above it, and its
            // bottom-left gravity puts the text block at the bottom.
            RelativeLayout overlayContainer = new RelativeLayout(context);
            overlayContainer.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            this.addView(overlayContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            this.contentLayout = new LinearLayout(context);
            this.contentLayout.setOrientation(LinearLayout.VERTICAL);
            this.contentLayout.setBackgroundResource(2131230861);
            this.contentLayout.setPadding(margin, margin, margin, margin);

            RelativeLayout.LayoutParams paramsGradient = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            overlayContainer.addView(this.contentLayout, paramsGradient);

            this.addTitleViews(this.contentLayout, context, 6);
        }
    }

    @Override
    protected ImageSize getImageStyleForGraphic() {
        // The image width is the app's screen size divided by the column count, rounded up; for
        // example, 1000 over 3 gives 333.33, which becomes 334.
        int pixelSize = (int) Math.ceil((float) EllaNoApp.getInstance().getScreenSize(this.getContext()) / (float) this.layoutInfo.numColumns);
        return ImageSize.getWideForWidth(pixelSize);
    }

    @Override
    protected int getLowerLeftX() {
        // The lower-left x is the style's left edge.
        return this.style.left;
    }


    @Override
    public Point getNumberPosition() {
        // The number badge is placed at the panel's origin.
        return new Point(0, 0);
    }

    @Override
    public boolean getHasBottomMeta() {
        // Reports bottom meta in both modes, including overlay mode, where only title views are
        // added.
        return true;
    }

    @Override
    protected void onRefreshContent(Resources resources, Context context) {
        // Requires layoutInfo; every refresh runs initLayout again.
        if (this.layoutInfo == null) {
            throw new RuntimeException("mLayoutInfo is null!");
        } else {
            this.initLayout(resources, context);
        }
    }
}
