/*
 * Fresco drawee view that scales its image with CENTER_CROP, set up once in the constructor.
 * setImageUrl asks ImageSize.bestFit for a size, resolves the URL for that size and loads it
 * through the app's programs cache. When no size is found, the view is hidden instead.
 */
package nl.melveza.android.views;

import android.content.Context;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import nl.mirofen.ellano.EllaNoApp;

import app.support.ImageSize;

/**
 * Flexible HoofdAfbeelding
 */
public class VMFlexibleDetailImageView extends SimpleDraweeView {

	public VMFlexibleDetailImageView(Context context) {
		super(context);
		GenericDraweeHierarchyBuilder builder =
				new GenericDraweeHierarchyBuilder(getResources())
						.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
		GenericDraweeHierarchy hierarchy = builder.build();
		setHierarchy(hierarchy);
	}

	public void setImageUrl(String url, int maxDims, int minDims) {
        ImageSize size = ImageSize.bestFit(minDims, 0);
		// A null result from bestFit hides the view instead of loading anything.
		if (size != null) {
			setVisibility(VISIBLE);
			setImageURI(size.resolveUrl(url), EllaNoApp.getInstance().getProgramsCache());
		} else {
			setVisibility(GONE);
		}
	}
}
