/*
 * Shows one editorial item as an image with a title and an optional subtitle. setEditorialInfo
 * stores the item and binds it; onRefreshContent inflates the layout and binds again. Either order
 * therefore fills the views once both have run.
 */
package nl.melveza.android.gui.articleview;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.longtailvideo.jwplayer.R;

import common.DeviceTypes;

import editorial.ColumnLayoutInfo;

import app.support.ImageSize;

import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.melveza.android.views.articleview.VMArticleView;

public class VMEditorialPanelEditorialView extends VMArticleView {
    private SimpleDraweeView imageView3;
    private AppCompatTextView titleView3;
    private AppCompatTextView subtitleView;


    public VMEditorialPanelEditorialView(Context context, ColumnLayoutInfo layoutInfo) {
        // Passes module type 11 to the base class.
        super(context, 11, layoutInfo);
    }

    private void bindContent() {
        // With no item set there is nothing to bind. With an item set, the views must already be
        // inflated, so setEditorialInfo relies on onRefreshContent having run.
        if (this.collectable == null) {
            return;
        }
        SimpleDraweeView imageView = this.imageView3;
        ImageSize style = this.getImageStyleForGraphic();
        String imageUrl = this.collectable.getImageUri();
        // The image URL is resolved through the ImageSize returned by getImageStyleForGraphic.
        String url = style.resolveUrl(imageUrl);
        imageView.setImageURI(url);

        this.titleView3.setText(this.collectable.title);
        // The subtitle view may be absent from the inflated layout, so it is set only when found.
        if (this.subtitleView != null) {
            this.subtitleView.setText(this.collectable.subtitle);
        }
    }


    @Override
    protected void onRefreshContent(Resources resources, Context context) {
        super.onRefreshContent(resources, context);
        int maxWidth = this.layoutInfo.getXLargePx(context);
        // On tablets the height is -1, the value of MATCH_PARENT, so the view fills its parent; on
        // phones it is the column's medium pixel height. It is used both for the style and for the
        // view's layout height.
        int mediumHeight = DeviceTypes.isTablet(context) ? -1 : this.layoutInfo.getMediumPx(context);

        this.style = new UnflaggedLayoutInfo(maxWidth, mediumHeight);
        View view = LayoutInflater.from(context).inflate(2131558664, this, false);
        this.imageView3 = view.findViewById(R.id.image);
        this.titleView3 = view.findViewById(com.tune.R.id.title);
        this.subtitleView = view.findViewById(2131362735);

        this.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mediumHeight));
        this.bindContent();
    }

    public void setEditorialInfo(VMCollectableDetail collectableDetail) {
        this.collectable = collectableDetail;
        this.bindContent();
    }


}
