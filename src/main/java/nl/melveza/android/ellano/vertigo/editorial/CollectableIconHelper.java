/*
 * Picks the small type icon for an editorial tile, or hides it. The content type id comes from the
 * item's own key for editorial items, and from the content key for series and content items.
 * Premium items, flagged "acl", always get the play icon. Other items get the gallery icon for
 * gallery articles and the play icon for video articles. Either icon uses the drawable that
 * matches the block's size.
 */
package nl.melveza.android.ellano.vertigo.editorial;

import android.view.View;
import android.widget.ImageView;

import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMCollectableType;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMSeriesItem;
import nl.melveza.android.ellano.R;

public class CollectableIconHelper {
	public static void applyIcon (VMCollectableDetail item, ImageView iconView, VMEditorialSectionStyle.EditorialBlockConstraints style) {
		boolean premium = item.hasFlag("acl");
		String typeId = null;
		if (item.isEditorialItem()) {
			typeId = item.key.type.typeId;
		} else if (item.isSeriesItem()) {
			// Series and content items take their type from contentKey; a missing or invalid key
			// leaves typeId null.
			VMCollectableDetail i = (VMSeriesItem) item;
			if (i.contentKey != null && i.contentKey.isValid()) {
				typeId = i.contentKey.type.typeId;
			} else {
				typeId = null;
			}
		} else if (item.isContentItem()) {
			VMCollectableDetail i = (VMContentItem) item;
			if (i.contentKey != null && i.contentKey.isValid()) {
				typeId = i.contentKey.type.typeId;
			} else {
				typeId = null;
			}
		}

		// When the item is not premium, this check guarantees typeId is non-null before either
		// equals call below. Premium short-circuits both conditions, so equals is never reached
		// with a null typeId.
		if (premium||typeId != null) {
			if (!premium && typeId.equals(VMCollectableType.getGalleryArticle().typeId)) {
				// There is no default case, so a size outside these six leaves whatever image the
				// view already holds but still makes it visible.
				switch(style.size) {
					case XXLARGE:
						iconView.setImageResource(R.drawable.ic_gallery_view_vivali_xxlarge);
						break;
					case XLARGE:
						iconView.setImageResource(R.drawable.ic_gallery_view_vivali_xlarge);
						break;
					case LARGE:
						iconView.setImageResource(R.drawable.ic_gallery_view_vivali_large);
						break;
					case MEDIUM:
						iconView.setImageResource(R.drawable.ic_gallery_view_vivali_medium);
						break;
					case SMALL:
						iconView.setImageResource(R.drawable.ic_gallery_view_vivali_small);
						break;
					case XSMALL:
						iconView.setImageResource(R.drawable.ic_gallery_view_vivali_xsmall);
						break;
				}
				iconView.setVisibility(View.VISIBLE);
			}
			else if (premium || typeId.equals(VMCollectableType.getVideoArticle().typeId)) {
				switch(style.size) {
					case XXLARGE:
						iconView.setImageResource(R.drawable.ic_play_button_vivali_xxlarge);
						break;
					case XLARGE:
						iconView.setImageResource(R.drawable.ic_play_button_vivali_xlarge);
						break;
					case LARGE:
						iconView.setImageResource(R.drawable.ic_play_button_vivali_large);
						break;
					case MEDIUM:
						iconView.setImageResource(R.drawable.ic_play_button_vivali_medium);
						break;
					case SMALL:
						iconView.setImageResource(R.drawable.ic_play_button_vivali_small);
						break;
					case XSMALL:
						iconView.setImageResource(R.drawable.ic_play_button_vivali_xsmall);
						break;
				}
				iconView.setVisibility(View.VISIBLE);
			} else {
				// A known type that is neither gallery nor video gets no icon.
				iconView.setVisibility(View.GONE);
			}
		} else {
			iconView.setVisibility(View.GONE);
		}
	}
}
