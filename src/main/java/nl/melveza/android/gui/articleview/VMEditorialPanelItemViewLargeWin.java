/*
 * Builds the view for a large item in a Win panel. On each refresh a SizedStyle is made from the
 * column layout's extra-large width and large height, and the children are then laid out from it.
 * An unflagged style gets a text column in the band between style.top and style.bottom, with an
 * image of height style.top above it. A flagged style gets an image filling the whole frame, with
 * a title strip pinned over its bottom edge. The number badge always sits at the origin, and the
 * item reports no bottom meta.
 */
package nl.melveza.android.gui.articleview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import app.core.AppConfig;
import editorial.ColumnLayoutInfo;
import app.support.ImageSize;

/**
 * <p>View for large elements of the Win panels.</p>
 */
public class VMEditorialPanelItemViewLargeWin extends VMEditorialPanelItemView {

    public VMEditorialPanelItemViewLargeWin(Context context, ColumnLayoutInfo layoutInfo) {
        super(context, 3, layoutInfo);
    }

    @Override
    protected ImageSize getImageStyleForGraphic() {
        return ImageSize.getStandardImage();
    }

    @Override
    public Point getNumberPosition() {
        return new Point(0, 0);
    }

    @Override public boolean getHasBottomMeta() {return false; }

    @Override
    protected void onRefreshContent(Resources res, Context ctx) {
        // Both size lookups below read layoutInfo, so a missing one stops the refresh here with an
        // exception.
        if (layoutInfo == null)
            throw new RuntimeException("mLayoutInfo is null!");

        int width = layoutInfo.getXLargePx(ctx);
        int height = layoutInfo.getLargePx(ctx);
        // The style is replaced on every refresh, so buildLayout always works from the sizes
        // computed just now.
        style = new SizedStyle(width, height);

        buildLayout(res, ctx);
    }

    private void buildLayout(Resources res, Context ctx){
        // Vertical padding is half the horizontal padding; for example, a 24px resource gives 24px
        // at the sides and 12px at the top and bottom.
        int pad = res.getDimensionPixelSize(2131165532);
        int pad2 = pad / 2;

        // The cast relies on onRefreshContent having just stored a SizedStyle.
        boolean flagged = style != null && ((SizedStyle)style).isFlagged();
        if (!flagged) {
            contentLayout = new LinearLayout(ctx);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setGravity(Gravity.TOP | Gravity.LEFT);
            contentLayout.setPadding(pad, pad2, pad, pad2);

            // The text column takes the band from style.top to style.bottom and is pushed down by
            // a top margin; for example, top 300 and bottom 450 give a 150px column starting at
            // y=300.
            int h = style.bottom - style.top;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(style.width, h);
            lp.topMargin = style.top;
            lp.leftMargin = 0;
            lp.rightMargin = 0;
            lp.bottomMargin = 0;
            addView(contentLayout, lp);

            addTextSection(contentLayout, ctx, 0, 2, false, Gravity.TOP | Gravity.LEFT);
        }

        imageView = new SimpleDraweeView(ctx);
        imageView.setAdjustViewBounds(false); //Force fixed bounds over ratio of image
        // CENTER_CROP scales the image to fill the fixed bounds and crops the overflow, so the
        // image's own ratio never changes the layout.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        GenericDraweeHierarchy hierarchy = builder.build();
        imageView.setHierarchy(hierarchy);

        // A flagged item fills the whole view with its image
        int w = flagged ? FrameLayout.LayoutParams.MATCH_PARENT : style.width;
        // An unflagged image is exactly style.top high, so it ends where the text column begins.
        int h = flagged ? FrameLayout.LayoutParams.MATCH_PARENT : style.top;

        // The debug description records the resolved size, and MATCH_PARENT shows up as -1.
        if (AppConfig.DEBUG)
            imageView.setContentDescription("imageView@" + w + "x" + h);

        FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(w, h);
        ilp.leftMargin = 0;
        ilp.rightMargin = 0;
        ilp.topMargin = 0;
        addView(imageView, ilp);

        if (flagged) {
            // Title laid over the bottom of the image
            RelativeLayout rl = new RelativeLayout(ctx);
            rl.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            // The RelativeLayout covers the whole frame, so its bottom gravity can pin the title
            // strip to the image's lower edge.
            ilp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(rl, ilp);

            contentLayout = new LinearLayout(ctx);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setBackgroundResource(2131230861);
            contentLayout.setPadding(pad, pad2, pad, pad2);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            rl.addView(contentLayout, rlp);

            addTitleViews(contentLayout, ctx, 6);
        }
    }
}
