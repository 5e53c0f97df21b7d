/*
 * Builds the view for a narrow panel item. On refresh, a NarrowStyle is made from the column
 * layout's default width, its spacing and its rounded medium height. buildLayout then fills a
 * white, non-clickable frame with an image of height style.top on top and a text column below it.
 * It also stores the position of the number badge, just above the image's lower edge, which
 * getNumberPosition hands to the wrapping view.
 */
package nl.melveza.android.gui.articleview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import editorial.ColumnLayoutInfo;
import app.support.ImageSize;

/**
 * <p>View for narrow elements of the editorial panels.</p>
 */
public class VMEditorialPanelItemViewNarrow extends VMEditorialPanelItemView {

    /**
     * These hold the badge position set by buildLayout and stay at (0,0) until the first refresh.
     */
    private int numberX = 0, numberY = 0;

    public VMEditorialPanelItemViewNarrow(Context context, ColumnLayoutInfo layoutInfo) {
        super(context, 2, layoutInfo);
    }

    /**
     * The column spacing in pixels is passed as the width; every width gets the 278 square.
     */
    @Override
    protected ImageSize getImageStyleForGraphic() {
        return ImageSize.getSquareForWidth(layoutInfo.getSpacingPx(getContext(), true));
    }

    @Override public Point getNumberPosition() {
        return new Point(numberX, numberY);
    }

    @Override
    public void onRefreshContent(Resources res, Context ctx) {
        int spacing = layoutInfo.getSpacingPx(ctx, true);
        int minWidth = layoutInfo.getDefaultPx(ctx);
        int minHeight = layoutInfo.getMediumPxRounded(ctx);
        // The NarrowStyle takes the default width, the spacing and the rounded medium height in
        // that order, and buildLayout reads width, top and bottom from it.
        style = new NarrowStyle(minWidth, spacing, minHeight);

        buildLayout(ctx);
    }

    private void buildLayout(Context ctx){
        Resources resources = ctx.getResources();

        int pad = resources.getDimensionPixelSize(2131165532);
        int pad2 = pad / 2;

        //Semi-fixed dims
        contentLayout = new LinearLayout(ctx);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.TOP | Gravity.LEFT);
        contentLayout.setPadding(pad, pad2, pad, pad2);

        // The text column fills the band between style.top and style.bottom, placed by its top
        // margin.
        int h = style.bottom - style.top;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(style.width, h);
        lp.topMargin = style.top;
        lp.rightMargin = 0;
        lp.leftMargin = 0;
        lp.bottomMargin = 0;
        addView(contentLayout, lp);

        // The item frame itself does not take clicks.
        setClickable(false);
        setBackgroundColor(Color.WHITE);

        //Title
        addTextSection(contentLayout, ctx, 2, 2, false, Gravity.TOP | Gravity.LEFT);

        //Image
        imageView = new SimpleDraweeView(ctx);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        GenericDraweeHierarchy hierarchy = builder.build();
        imageView.setHierarchy(hierarchy);
        // The image spans style.width by style.top, so its lower edge meets the top of the text
        // column.
        FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(style.width, style.top);
        ilp.topMargin = 0;
        ilp.rightMargin = 0;
        ilp.leftMargin = 0;
        addView(imageView, ilp);

        //Number
        numberX = 0;
        // The badge top is the image bottom minus the badge height resource, which the wrapper
        // also uses as the number view's height; for example, top 278 and height 40 give y=238, so
        // the badge sits on the image's lower edge.
        numberY = style.top - resources.getDimensionPixelSize(2131165441);
    }
}
