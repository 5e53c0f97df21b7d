/*
 * Lays out an optional icon to the left of a vertical stack of two text lines, a primary and a
 * secondary, in a horizontal layout. The constructor reads styled attributes, builds the icon view
 * and both texts, and adds them last. Each icon setter also switches the texts between centred and
 * start alignment, depending on whether an icon shows. setTexts hides an empty line and gives the
 * remaining line room for two lines.
 */
package nl.melveza.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import image.ImageSource;
import com.facebook.drawee.view.SimpleDraweeView;

import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.R;

public class VMTextViewWithIcon extends LinearLayout
{
	// vars
	private final SimpleDraweeView iconView;
	private final VMTextView primaryText;
	private final VMTextView secondaryText;
	
	/**
	 * Starts at 0 and is never read from attributes, so the constructor always hides the icon and
	 * centres the texts; only setIconResId changes this.
	 */
	private int iconResId = 0;
	private Bitmap icon = null;
	/**
	 * Square side of the icon in pixels, or WRAP_CONTENT.
	 */
	private int iconSize = LayoutParams.WRAP_CONTENT;
	
	private String typefacePath = null;
	private int textColor = Color.BLACK;
	private int textSize = 0;
	
	private int gravity = Gravity.CENTER;
	private boolean boldText = true;
	
	final LinearLayout textContainer;

	/**
	 * Rewritten by setTexts, which allows two lines when the other text is empty.
	 */
	private int primaryMaxLines = 1;
	private int secondaryMaxLines = 1;
	
	// methods
	
	public VMTextViewWithIcon(Context c)
	{
		this(c, null);
	}
	
	public VMTextViewWithIcon(Context c, AttributeSet attrs)
	{
		this(c, attrs, 0);
	}
	
	public VMTextViewWithIcon(Context c, AttributeSet attrs, int defStyle)
	{
		super(c, attrs, defStyle);
		
		// Default size from a dimension resource; when attributes are present, a missing size
		// attribute yields 0 and the platform text size is kept.
		textSize = getResources().getDimensionPixelSize(2131165494);
		
		// read attr xml
		if(attrs != null)
		{
			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.VMTextViewWithIcon);
			
			if(a != null)
			{
				// The attributes are read by fixed index, so each lookup depends on the order of
				// entries in R.styleable.VMTextViewWithIcon.
				iconSize = a.getDimensionPixelSize(0, LayoutParams.WRAP_CONTENT);
				typefacePath = a.getString(5);
				textColor = a.getColor(1, 0xff222222);
				boldText = a.getBoolean(2, false);
				textSize = a.getDimensionPixelSize(3, 0);
				gravity = a.getInt(4, Gravity.CENTER);
				
				a.recycle();
			}
		}
		
		// create container
		setOrientation(HORIZONTAL);
		// Vertical centring is always combined with the gravity attribute, which defaults to
		// CENTER.
		setGravity(Gravity.CENTER_VERTICAL | gravity);
		
		// create child views
		LayoutParams p = new LayoutParams(iconSize, iconSize);
			p.gravity = Gravity.CENTER_VERTICAL;
		
		final LayoutParams txtParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			txtParams.gravity = Gravity.CENTER_VERTICAL;
		
		iconView = new SimpleDraweeView(c);
		// The right margin keeps the icon apart from the text block.
		p.rightMargin = c.getResources().getDimensionPixelSize(2131165532);
		
		if(iconResId > 0)
		{
			iconView.setActualImageResource(iconResId);
			iconView.setVisibility(View.VISIBLE);
		}
		else
			iconView.setVisibility(View.GONE);
		
		primaryText = new VMTextView(c);
		primaryText.setId(R.id.text_primary);
		if(textSize > 0)
			primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Without a typeface attribute, both texts fall back to the same bundled font asset.
		if(typefacePath != null)
			primaryText.setTypefacePath(typefacePath);
		else
			primaryText.setTypefacePath("fonts/relaycond_medium.otf");
		primaryText.setTextColor(textColor);
		primaryText.setMaxLines(primaryMaxLines);
		primaryText.setEllipsize(TextUtils.TruncateAt.END);
		
		secondaryText = new VMTextView(c);
		secondaryText.setId(R.id.text_secondary);
		secondaryText.setTextColor(textColor);
		secondaryText.setMaxLines(secondaryMaxLines);
		secondaryText.setEllipsize(TextUtils.TruncateAt.END);
		secondaryText.setVisibility(View.GONE);
		// The secondary size always comes from its own dimension resource in pixels and ignores
		// the size attribute.
		secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getResources().getDimensionPixelSize(2131165477));
		
		if(typefacePath != null)
			secondaryText.setTypefacePath(typefacePath);
		else
			secondaryText.setTypefacePath("fonts/relaycond_medium.otf");
		
		textContainer = new LinearLayout(c);
		textContainer.setOrientation(VERTICAL);
		textContainer.setGravity(Gravity.CENTER);

		// gravity
		if(iconResId <= 0)
		{
			primaryText.setGravity(Gravity.CENTER_HORIZONTAL);
			secondaryText.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		else
		{
			primaryText.setGravity(Gravity.NO_GRAVITY);
			secondaryText.setGravity(Gravity.NO_GRAVITY);
		}
		
		// add to layout (last!)
		textContainer.addView(primaryText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		textContainer.addView(secondaryText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		addView(iconView, p);
		addView(textContainer, txtParams);
	}

	/**
	 * Applies one bold StyleSpan across the whole text when boldText is set; a null text hides the
	 * primary line instead.
	 */
	private void setTextReal(CharSequence text)
	{
		if((boldText == true)
				&& (text != null))
		{
			final Spannable spannable = new SpannableString(text);
				spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
			primaryText.setText(spannable);
		}
		else
			primaryText.setText(text);
	
		if(text == null)
			primaryText.setVisibility(GONE);
		else
			primaryText.setVisibility(VISIBLE);
	}
	
	// getters / setters
	
	@Override
	public void setGravity(int gravity)
	{
		super.setGravity(gravity);
	
		// The constructor calls setGravity before the texts are created, so primaryText can still
		// be null here.
		if(primaryText != null)
			primaryText.setGravity(gravity);
	}
	
	/**
	 * Visibility follows the bitmap; unlike the resource and URL setters, this leaves the text
	 * gravity unchanged.
	 */
	public void setIcon(Bitmap icon)
	{
		this.icon = icon;
		
		if(iconView != null)
		{
			iconView.setImageBitmap(icon);
			
			if(icon == null)
				iconView.setVisibility(View.GONE);
			else
				iconView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setIcon(Bitmap icon, int width, int height)
	{
		this.icon = icon;
		
		if(iconView != null)
		{
			iconView.setImageBitmap(icon);
			
			// The cast holds because the icon was added to this LinearLayout with
			// LinearLayout.LayoutParams.
			final LayoutParams p = (LayoutParams) iconView.getLayoutParams();
				p.width = width;
				p.height = height;
			iconView.setLayoutParams(p);
			
			if(icon == null)
				iconView.setVisibility(View.GONE);
			else
				iconView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setIconResId(int resId)
	{
		setIconResId(resId, 0);
	}

	/**
	 * A resource id of 0 hides the icon and centres the texts; a colour of 0 clears any tint left
	 * by an earlier call.
	 */
	public void setIconResId(int resId, int colour)
	{
		iconResId = resId;
		
		if(iconView != null)
		{
			iconView.setImageResource(iconResId);
		
			if(iconResId == 0)
			{
				iconView.setVisibility(View.GONE);
				
				primaryText.setGravity(Gravity.CENTER_HORIZONTAL);
				secondaryText.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			else
			{
				iconView.setVisibility(View.VISIBLE);
				
				if(colour != 0)
				{
					iconView.setColorFilter(colour);
				}
				else
					iconView.clearColorFilter();
				
				primaryText.setGravity(Gravity.NO_GRAVITY);
				secondaryText.setGravity(Gravity.NO_GRAVITY);
			}
		}
	}

	public void setIconSize(final int size)
	{
		// An unchanged size returns early, which avoids a needless relayout.
		if(size == iconSize)
			return;
		
		iconSize = size;
		
		if(iconView != null)
		{
			final LayoutParams p = (LinearLayout.LayoutParams) iconView.getLayoutParams();
				
				if(p != null)
				{
					p.width = iconSize;
					p.height = iconSize;
					
					iconView.setLayoutParams(p);
				}
		}
	}
	
	public void setIconUrl(String url, ImageSource source, int size)
	{
		if(iconView != null)
		{
			iconView.setImageURI(url, source);
			
			// A null URL hides the icon and centres the texts, matching the resource setter.
			if(url == null)
			{
				iconView.setVisibility(View.GONE);
				
				primaryText.setGravity(Gravity.CENTER_HORIZONTAL);
				secondaryText.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			else
			{
				iconView.setVisibility(View.VISIBLE);
				
				primaryText.setGravity(Gravity.NO_GRAVITY);
				secondaryText.setGravity(Gravity.NO_GRAVITY);
			}
		}
	}

	public final void setSecondaryText(CharSequence text)
	{
		if(secondaryText != null)
		{
			secondaryText.setText(text);
			// Unlike setTexts, an empty but non-null string keeps this line visible.
			secondaryText.setVisibility((text == null ? View.GONE : View.VISIBLE));
		}
	}

	public final void setSecondaryTextColour(int colour)
	{
		if(secondaryText != null)
			secondaryText.setTextColor(colour);
	}

	public void setText(CharSequence text)
	{
		setTexts(text, null);
	}

	/**
	 * Reads a style resource through the same attribute indexes, but only the primary text gets
	 * the colour, typeface and size; a missing typeface keeps the current one.
	 */
	public final void setTextAppearance(Context context, int attrs)
	{
		// read attr xml
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VMTextViewWithIcon);
		
		if(a != null)
		{
			iconSize = a.getDimensionPixelSize(0, iconSize);
			typefacePath = a.getString(5);
			textColor = a.getColor(1, 0xff163050);
			boldText = a.getBoolean(2, false);
			textSize = a.getDimensionPixelSize(3, 0);
			gravity = a.getInt(4, Gravity.CENTER);
			
			a.recycle();
		}

		// apply attrs
		if(primaryText != null)
		{
			primaryText.setTextColor(textColor);
			
			if(typefacePath != null)
				primaryText.setTypefacePath(typefacePath);
			
			if(textSize > 0)
				primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		
		setGravity(Gravity.CENTER_VERTICAL | gravity);
	}

	public void setTextBold(boolean bold)
	{
		// Only setTextReal reads this flag, so setText and setTexts ignore it.
		boldText = bold;
	}
	
	public void setTextColor(int colour)
	{
		if(primaryText != null)
			primaryText.setTextColor(colour);
	}

	public void setTextSize(int unitType, float size)
	{
		if(primaryText != null)
			primaryText.setTextSize(unitType, size);
	}

	public void setTextWidth(int width)
	{
		if(primaryText != null)
		{
			// These are the LinearLayout params from textContainer.addView; requestLayout makes
			// the new width take effect.
			final LayoutParams p = (LayoutParams) primaryText.getLayoutParams();
				
				if(p != null)
				{
					p.width = width;
				
					primaryText.requestLayout();
				}
		}
	}

	public final void setTexts(CharSequence primary, CharSequence secondary)
	{
		final boolean primaryFilled = (primary != null) && (primary.length() > 0);
		final boolean secondaryFilled = (secondary != null) && (secondary.length() > 0);
		
		// ("Title", null) gives the primary two lines and hides the secondary; ("Title", "Sub")
		// gives one line each; (null, "Sub") hides the primary and gives the secondary two lines.
		primaryMaxLines = ((primaryFilled == true) && (secondaryFilled == false)) ? 2 : 1;
		secondaryMaxLines = ((secondaryFilled == true) && (primaryFilled == false)) ? 2 : 1;
		
		if(primaryText != null)
		{
			primaryText.setVisibility(primaryFilled == true ? View.VISIBLE : View.GONE);
			primaryText.setMaxLines(primaryMaxLines);
			
			primaryText.setText(primary);
		}
		
		if(secondaryText != null)
		{
			secondaryText.setVisibility((secondaryFilled == false) ? View.GONE : View.VISIBLE);
			secondaryText.setMaxLines(secondaryMaxLines);
			
			secondaryText.setText(secondary);
		}
	}

	public void setTitleTopPadding(int topPadding)
	{
		// Replaces only the top padding and keeps the other three sides.
		setPadding(getPaddingLeft(), topPadding, getPaddingRight(), getPaddingBottom());
	}
	
	public void setTypefacePath(String assetPath)
	{
		// Only the primary text takes the new typeface.
		primaryText.setTypefacePath(assetPath);
	}
	
}
