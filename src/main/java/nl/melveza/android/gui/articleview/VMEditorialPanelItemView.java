/*
 * Base for editorial panel item views: it forwards a module type and column layout info to
 * VMArticleView, and its shorter constructor passes null attributes and a zero default style.
 */
package nl.melveza.android.gui.articleview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import editorial.ColumnLayoutInfo;

import nl.melveza.android.views.articleview.VMArticleView;

public class VMEditorialPanelItemView extends VMArticleView {
    public VMEditorialPanelItemView(Context context, int moduleType, ColumnLayoutInfo layoutInfo) {
        this(context, null, 0, moduleType, layoutInfo);
    }


    public VMEditorialPanelItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int moduleType, ColumnLayoutInfo layoutInfo) {
        super(context, attrs, defStyleAttr, moduleType, layoutInfo);
    }
}
