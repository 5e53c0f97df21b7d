/*
 * Lays out a panel item as an image on the left and a text block on the right, over a white
 * background. onRefreshContent builds a HorizontalLayoutInfo from the column's cell width, spacing
 * and compact height. initLayout then places the image and the text block using that style's left,
 * right and top edges. initLayout also records where the number badge goes, and getNumberPosition
 * returns that point.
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
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import editorial.ColumnLayoutInfo;

import app.support.ImageSize;


public class VMEditorialPanelItemViewHorizontal extends VMEditorialPanelItemView {
    /**
     * Badge position, set in initLayout; it stays 0,0 until the first refresh.
     */
    private int numberX = 0;
    private int numberY = 0;

    public VMEditorialPanelItemViewHorizontal(Context context, ColumnLayoutInfo layoutInfo) {
        // Passes module type 0 to the base class.
        super(context, 0, layoutInfo);
    }

    private void initLayout(Context context) {
        Resources resources = context.getResources();
        int padding = resources.getDimensionPixelSize(2131165532);
        // Half the padding is used top and bottom, and the full padding left and right.
        int paddingHalf = padding / 2;

        this.setClickable(false);
        this.setBackgroundColor(Color.WHITE);
        this.imageView = new SimpleDraweeView(context);
        this.imageView.setHierarchy((new GenericDraweeHierarchyBuilder(this.getResources())).setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).build());

        // The image is style.left wide, so the text block starts exactly where the image ends.
        FrameLayout.LayoutParams paramsImage = new FrameLayout.LayoutParams(this.style.left, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsImage.bottomMargin = 0;
        paramsImage.topMargin = 0;
        paramsImage.leftMargin = 0;
        paramsImage.rightMargin = 0;
        this.addView(this.imageView, paramsImage);

        this.contentLayout = new LinearLayout(context);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.contentLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.contentLayout.setPadding(padding, paddingHalf, padding, paddingHalf);
        // For example, left 120 and right 400 give a text block 280px wide, placed at leftMargin
        // 120.
        int textWidth = this.style.right - this.style.left;
        FrameLayout.LayoutParams paramsContainer = new FrameLayout.LayoutParams(textWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsContainer.topMargin = 0;
        paramsContainer.leftMargin = this.style.left;
        paramsContainer.rightMargin = 0;
        paramsContainer.bottomMargin = 0;
        this.addView(this.contentLayout, paramsContainer);

        this.addTextSection(contentLayout, context, 2, 2, false, Gravity.LEFT | Gravity.TOP);

        this.numberX = 0;
        // The badge sits at the left edge, raised above style.top by a dimension resource; for
        // example, top 200 minus 24 gives y 176.
        this.numberY = this.style.top - resources.getDimensionPixelSize(2131165441);
    }

    @Override
    protected ImageSize getImageStyleForGraphic() {
        // The image size is chosen from the column spacing width in pixels.
        return ImageSize.getWideForWidth(this.layoutInfo.getSpacingPx(this.getContext(), false));
    }

    @Override
    public Point getNumberPosition() {
        return new Point(this.numberX, this.numberY);
    }

    @Override
    public void onRefreshContent(Resources resources, Context context) {
        int spacing = this.layoutInfo.getSpacingPx(context, false);
        int compactHeight = this.layoutInfo.getCompactPx(context);
        int cellWidth = this.layoutInfo.getCellWidthPx(context, false);
        // style must be built before initLayout, which reads its left, right and top.
        this.style = new HorizontalLayoutInfo(cellWidth, spacing, compactHeight, false, true);

        this.initLayout(context);
    }

}
