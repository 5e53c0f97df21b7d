package nl.melveza.android.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import app.support.ImageSize;
import app.ui.adapter.ArraySectionedAdapter;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.collections.VMTagCollection;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.R;
import nl.melveza.android.mgr.ContentManager;

/**
 * Methods to modify a LinearLayout in which labels are placed.
 */
public class GuiLayoutHelper
{
	/**
	 * Adds the icons of the given tags to the layout, without rating.
	 */
	public static void addTagViews(Context context, Resources res, LinearLayout layout, String[] tags, boolean clearViews, int maxIconHeight)
	{
		addTagViewsWithDetail(context, res, layout, tags, clearViews, maxIconHeight, false, null);
	}
	
	public static final ImageSize LOGO_40_SHARED = ImageSize.getLogo40Shared();
	public static final ImageSize LOGO_40 = ImageSize.getLogo40();
	public static final ImageSize THUMB = ImageSize.getThumb();

	/**
	 * Channel icons: a relative icon path or code resolves to the 40dp logo of the media server;
	 * an absolute URL is kept.
	 */
	public static final class IconPaths
	{
		public static String resolve(String path)
		{
			return LOGO_40.resolveUrl(path);
		}

		public static String getIconUrl(String iconCode)
		{
			return resolve(iconCode);
		}

		/** The icon of a channel is named by the channel's id; null when there is no id. */
		public static android.net.Uri getChannelIconUri(String channelId)
		{
			String url = resolve(channelId);
			return (url == null) ? null : android.net.Uri.parse(url);
		}
	}
	
	/**
	 * Adds the icons of the given tags to the layout and, when a collectable is given, its rating stars.
	 * 
	 * @param maxIconHeight -3 hides the tag icons, -1 also shows the "avod" icon, 2 adds a leading icon
	 * @param showOnlyBroadcasted when true, only the "avod" icon can be shown
	 */
	public static void addTagViewsWithDetail(Context context, Resources res, LinearLayout layout, String[] tags, boolean clearViews, int maxIconHeight, boolean showOnlyBroadcasted, VMCollectableDetail collectable)
	{
		// The tag array is stored before anything else, so the layout's tag always holds the
		// latest call's tags, even null or empty ones.
		layout.setTag(tags);
		
		if (clearViews)
			layout.removeAllViews();
		
		// The layout must already have margin layout params. The else branch changes rightMargin,
		// and the params are reapplied at the end.
		ViewGroup.MarginLayoutParams plp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
		
		VMTagCollection tc = ContentManager.getInstance().getTagCollection();
		ContentManager.getInstance().getAssetCollection();
		
		if (tc != null && tags != null && tags.length > 0)
		{
			// Every icon gets this same height. Its width follows the bitmap's aspect ratio,
			// floored. For example, a 60x20 bitmap with iconHeight = 24 gives a width of 72.
			int iconHeight = res.getDimensionPixelSize(R.dimen.shared);
			
			// Leading icon taken from the resources.
			if (maxIconHeight == 2)
			{
				Bitmap b = BitmapFactory.decodeResource(res, R.drawable.not_dp);
				float ratio = ((float) b.getWidth()) / b.getHeight();
				int ixW = (int)(Math.floor(ratio * iconHeight));
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ixW, iconHeight);
				
				SimpleDraweeView v = new SimpleDraweeView(context);
				lp.rightMargin = res.getDimensionPixelSize(R.dimen.x3);
				layout.addView(v, lp);
				
				v.setImageBitmap(b);
			}
			
			int icount = tags.length;
			int firstTagIndex = layout.getChildCount();
			boolean hasAddedProgress = false;
			
			for (int i = 0; i < icount; i++)
			{
				Bitmap b = null;
				VMTagItem item = tc.getItem(tags[i]);
				
				// Check if marked is set.
				if (item != null && item.markable)
				{
					SimpleDraweeView v = new SimpleDraweeView(context);
					// -3 hides all tag icons.
					if (maxIconHeight != -3)
					{
						// "avod" shows only when maxIconHeight is -1. Every other tag shows unless
						// showOnlyBroadcasted is set. The tag's code must not be null.
						if (item.code.equals("avod"))
						{
							b = (maxIconHeight == -1) ? item.getBitmap() : null;
						}
						else
						{
							b = (!showOnlyBroadcasted) ? item.getBitmap() : null;
						}
						
						if (b != null)
						{
							float ratio = ((float) b.getWidth()) / b.getHeight();
							int ixW = (int)(Math.floor(ratio * iconHeight));
							
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ixW, iconHeight);
							
							lp.rightMargin = res.getDimensionPixelSize(R.dimen.x3);
							
							layout.addView(v, lp);
							v.setImageBitmap(b);
						}
					}
				}
				
				// Additional check to not create a star twice if multiple marked ids are available.
				if (collectable != null)
				{
					// The star goes right before the first "acl" tag, or after the last tag if no
					// later tag is "acl". For [a, acl, b] it lands between a and acl. For [a, b]
					// it lands after b.
					String nextId = (i + 1 < icount) ? tags[i + 1] : null;
					boolean isLastMarkableId = (nextId != null) ? !nextId.equals("acl") : true;
					boolean aclFirst = (i == 0) && "acl".equals(tags[0]);
					
					if (((isLastMarkableId && (i + 1) < icount && !aclFirst) || hasAddedProgress) == false)
					{
						if (collectable.hasEditorialContent())
						{
							ProgressImage p = new ProgressImage(context);
							
							int ww = res.getDimensionPixelSize(R.dimen.one_point_five);
							int hh = res.getDimensionPixelSize(R.dimen.shared);
							
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ww, hh);
							p.setBitmaps(R.drawable.filled, R.drawable.outlined);
							layout.addView(p, aclFirst ? firstTagIndex : -1, lp);
							p.setStarsFromRating(collectable.getRating());
						}
						// This is set even without editorial content, so later positions never try
						// to add a star again.
						hasAddedProgress = true;
					}
				}
			}
			
			layout.setVisibility(View.VISIBLE);
		}
		else
		{
			// With no tag collection or no tags, the layout is hidden and loses its right margin.
			plp.rightMargin = 0;
			layout.setVisibility(View.GONE);
		}
		
		// Reapplied in both branches so a changed margin takes effect.
		layout.setLayoutParams(plp);
	}
	
	public static void styleTextView(Resources res, VMTextView v, int align, int color)
	{
		v.setEllipsize(TextUtils.TruncateAt.END);
		
		v.setTypefacePath("fonts/relaycond_medium.otf");
		v.setMaxLines(1);
		styleText(res, v, align, color);
	}
	
	public static void styleText(Resources res, TextView v, int align, int color)
	{
		// The size is in raw pixels from the dimension. A color of 0 or below keeps the view's
		// current color.
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.one));
		if (color > 0)
			v.setTextColor(Util.ViewHelper.getColorCompat(res, color));
	}
	
	/**
	 * Positions the floating section header of the list, with no upper limit.
	 */
	public static void positionHeader(int sectionIndex, ListView lv, ArraySectionedAdapter adapter, TextView header, int offset)
	{		
		// min 0 keeps the header's top margin at 0 or above the list top.
		positionHeaderAt(sectionIndex, lv, adapter, header, offset, 0);
	}
	
	/**
	 * Positions the floating section header of the list and sets its title.
	 * 
	 * @param min the header's top margin is not set higher than this.
	 */
	public static void positionHeaderAt(int sectionIndex, ListView lv, ArraySectionedAdapter adapter, TextView header, int offset, int min) {
		// If the list, header or adapter is null, nothing changes.
		if (lv == null)
			return;
		
		if (header == null) {
			return;
		}
		
		if (adapter == null) {
			return;
		}
		
		Integer mappedPosition = adapter.getMappedPosition(sectionIndex);
		View firstVisibleChild = lv.getChildAt(0);
		View secondVisibleChild = lv.getChildAt(1);
		
		// With no visible rows, the margin stays as it was and only visibility and title are
		// updated.
		if (firstVisibleChild != null) {
			int firstTop = firstVisibleChild.getTop();
			int top = header.getHeight();
			int nextSectionTop = min;
			
			// Push the header up while the next section reaches it.
			if (secondVisibleChild != null && secondVisibleChild.getTag() == null) {
				// The header tracks the bottom of the first row minus its own height. With h =
				// 100, header height 40, offset 0, min 0 and firstTop = -80, the margin becomes
				// 100 - 80 - 40 = -20, so the header is pushed 20 px up.
				int h = firstVisibleChild.getHeight();
				int hForMax = h - top;
				int y1 = min - hForMax + offset;
				
				if (firstTop <= y1) {
					nextSectionTop = h + firstTop - top;
					nextSectionTop += offset;
				}
				else {
					nextSectionTop = min;
				}
				
				// The margin never exceeds min, so the header never drops below its resting place.
				if (nextSectionTop > min) {
					nextSectionTop = min;
				}
			}
			
			// Move header.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header.getLayoutParams();
			lp.topMargin = nextSectionTop;
			header.setLayoutParams(lp);
		}
		
		// If there is no section for this index, or its title is null, the header is hidden.
		if (mappedPosition == -1) {
			header.setVisibility(View.GONE);
		}
		else {
			String title = adapter.getSectionTitle(mappedPosition);
			
			if (title == null) {
				header.setVisibility(View.GONE);
			}
			else {
				header.setText(title);
				
				if (!header.isShown()) {
					header.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
