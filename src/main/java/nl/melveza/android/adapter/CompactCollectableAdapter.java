/*
 * Offers a compact version of the collectable list on top of ContentItemAdapter, with a layout id
 * that can be chosen at construction or later. It picks its cover image size with the same rules
 * as the base adapter but reads other dimension resources, and gives a zero border stroke width
 * for broadcast progress backgrounds.
 */
package nl.melveza.android.adapter;

import android.content.Context;

import java.util.List;

import nl.mirofen.android.lib.models.content.VMContentItem;

import app.support.ImageSize;

public class CompactCollectableAdapter extends ContentItemAdapter
{
    private int layoutId = 2131558479;
    public CompactCollectableAdapter(
            boolean showHeader,
            List<VMContentItem> items,
            int layout,
            Context context,
            ImageConfigProvider styleProvider)
    {
        // context and styleProvider must be set before refreshImageConfig, which reads both; a
        // non-positive layout keeps the default layout id.
        super(items, context, showHeader);
        this.context = context;
        this.styleProvider = styleProvider;
        if (layout > 0) {
            this.layoutId = layout;
        }
        refreshImageConfig();
    }
    
    
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public ImageSize getImageConfig()
    {
        return ImageSize.getLogo25();
    }

    @Override
    protected int getLayoutId()
    {
        return layoutId;
    }

    @Override
    public void refreshImageConfig()
    {
        ImageSize styleConfig = styleProvider != null ? styleProvider.provide() : null;
        if (styleConfig == null)
        {
            // Unlike the base class, context is not checked here, so it must be set before this
            // runs.
            if (smallSize == 0)
            {
                smallSize = context.getResources().getDimensionPixelOffset(
                        2131165559);
                largeSize = context.getResources().getDimensionPixelOffset(
                        2131165557);
            }
            if (smallSize != largeSize)
            {
                styleConfig = ImageSize.getLogo50();
            }
            else
            {
                styleConfig = ImageSize.getSquare130();
            }
        }
        imageConfig = styleConfig;

    }

    @Override
    protected int getBackgroundColor()
    {
        return 0xFFDDE7F0;
    }

    @Override
    protected float getDensity()
    {
        // A zero stroke width for the BorderDrawable backgrounds set in setBroadcastBackground.
        return 0;
    }
}
