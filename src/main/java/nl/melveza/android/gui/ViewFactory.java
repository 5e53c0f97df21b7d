/*
 * Builds small list views in code: channel logos, dividers, icons, media indicators, styled and
 * tag labels, broadcast start times, star progress images and bold text. Each static method
 * creates a fresh view, sets its resources, sizes and colors, and returns it unattached. Sizes
 * come from dimension resources in pixels. Content lookups go through the content manager
 * singleton. Methods that depend on a lookup return null instead of a view when it yields nothing.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import channels.Channel;
import app.core.CrashlyticsLogger;
import app.support.ImageSize;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.vaandels.VMMediaIndicatorStickerView;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.views.VMLabelView;

/**
 * Creates the small views used in content lists.
 */
public class ViewFactory
{
    /**
     * Returns a view with the logo of the channel, or null when the channel is unknown.
     */
    public static SimpleDraweeView newChannelIconView2(Context context, String channelId) {
        // A missing manager is logged as an error and a missing asset collection as a warning. An
        // unknown channel returns null without logging.
        ContentManager cm = ContentManager.getInstance();
        if (cm != null)
        {
            if (cm.getAssetCollection() != null)
            {
                Channel channel = ContentManager.getInstance().getAssetCollection().getChannel(channelId);
                if (channel != null) {
                    SimpleDraweeView channelIcon = new SimpleDraweeView(context);
                    // The channel's logo path resolves to the 25 logo size and loads through the
                    // shared channel image cache.
                    channelIcon.setImageURI(ImageSize.getLogo25().resolveUrl(channel.logo), EllaNoApp.getInstance().getChannelsCache());
                    return channelIcon;
                }
            }
            else
            {
                CrashlyticsLogger.logWarning("VMViewFactory", "[newChannelIconView(" + channelId + ")] No channelList!");
            }
        }
        else
        {
            CrashlyticsLogger.logError("VMViewFactory", "[newChannelIconView(" + channelId + ")] No contentManager!");
        }
        return null;
    }
    
    public static View newDividerView(Context context) {
        View v = new View(context);
        // The view has no size of its own; the caller's layout params decide its thickness.
        v.setBackgroundResource(R.color.row_divider_horizontal);
        return v;
    }
    
    public static ImageView newImageView(Context context, int resId)
    {
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(resId);
        return iconView;
    }
    
    public static VMMediaIndicatorStickerView newMediaIndicatorView(Context context)
    {
        VMMediaIndicatorStickerView s = new VMMediaIndicatorStickerView(context);
        
        return s;
    }
    
    public static VMTextView newStyledTextView(Context context) {
        VMTextView label = new VMTextView(context);
        
        label.setTypefacePath("fonts/relaycond_medium.otf");
        
        label.setGravity(Gravity.CENTER);
        // 0x66000000 is black at about 40 percent opacity, behind opaque white text.
        label.setBackgroundColor(0x66000000);
        label.setTextColor(0xffffffff);
        // Text size is set in raw pixels from the dimension resource, so it is not scaled again.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.tablet_and_x2));
        
        return label;
    }
    
    /**
     * Returns the icon of the platform, or null when it has none.
     */
    public static ImageView newIndicatorImageView(Context context, String platform) {
        ImageView iconView = null;
        int resId = ContentManager.getPlatformCode(platform, false);
        // A platform code of zero or below means there is no icon resource, so null is returned.
        if (resId > 0) {
            iconView = newImageView(context, resId);
        }
        return iconView;
    }
    
    public static ProgressImage newProgressImageView(Context context) {
        ProgressImage progressImage = new ProgressImage(context);
        // Uses the same filled and outlined star images as the rating stars added in tag rows.
        progressImage.setBitmaps(R.drawable.filled, R.drawable.outlined);
        return progressImage;
    }
    
    public static TextView newTagLabelView(Context context, VMTagItem tag) {
        String title = tag.title;
        Resources res = context.getResources();
        int textSize = res.getDimensionPixelSize(R.dimen.n_twelve);
        int padding = res.getDimensionPixelSize(R.dimen.eight);
        
        TextView labelView = new VMLabelView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setPadding(padding, padding, padding, padding);
        // The tag item is stored on the view so it can be read back from the view later.
        labelView.setTag(tag);
        labelView.setText(title);
        return labelView;
    }
    
    public static TextView newBroadcastTextView(Context context, VMBroadcastElement broadcast)
    {
        TextView textView = new TextView(context);
        // 0x99163050 is a color at 60 percent opacity.
        textView.setTextColor(0x99163050);
        // Only the start time is shown, formatted by the shared utility.
        textView.setText(Util.formatTime(broadcast.getStart()));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }
    
    public static class BoldTextFactory
    {
        public static SpannableString createBold(String text)
        {
            SpannableString ss = new SpannableString(text);
            // The span covers the whole text. With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the
            // end also turns bold, while text inserted at the start does not.
            ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            return ss;
        }
    }
}
