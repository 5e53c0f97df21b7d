/*
 * Builds a topic card inside this LinearLayout from a VMTopicElement. The card holds an optional
 * image (with a badge showing the topic's position when asked), a bold end-ellipsized title, the
 * body text and, when displayable, a link button. bind resolves a default orientation from
 * SessionManager and passes it through bindWithOrientation to bindTopic. bindTopic hides the view
 * and returns false when the element lacks a title and text. Vertical orientation stacks
 * everything; horizontal puts a fixed-size image beside a weighted column of texts. The static
 * helpers append children to any LinearLayout, and tagClickListener opens the Uri that
 * addLinkButton stores as a button's tag.
 */
package nl.melveza.android.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import app.ui.InnerMarginsAware;

import nl.mirofen.android.lib.models.content.VMEditorialItem;
import nl.mirofen.android.lib.models.content.elements.VMLinkElement;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.ViewFactory;
import nl.melveza.android.ellano.SessionManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;

import app.support.ImageSize;

public class VMTopicView extends LinearLayout implements InnerMarginsAware {
	/**
	 * Shared by every card. It ignores clicks on views whose tag is not a Uri and hands any Uri
	 * tag to VertigoUI.
	 */
	public static View.OnClickListener tagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Object tag = view.getTag();
			if(tag instanceof Uri) VertigoUI.getInstance().handleUrl((Uri)tag);
		}
	};

	public VMTopicView(Context context) {
		this(context, null);
	}

	public VMTopicView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMTopicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The link text becomes the label and link.uri the tag that tagClickListener reads; the
	 * listener passed in decides what a click does. Horizontal padding is twice the dimension and
	 * vertical padding half of it, so 16 gives 32 left and right and 8 top and bottom.
	 */
	public static void addLinkButton(Context context, LinearLayout parent, VMLinkElement link, int topMargin, View.OnClickListener listener) {
		Button button = new Button(context);
		button.setBackgroundResource(2131230995);
		button.setTextColor(Color.WHITE);
		button.setTypeface(Typeface.DEFAULT_BOLD);

		int hPad = context.getResources().getDimensionPixelSize(2131165532);
		int vPad = hPad / 2;
		button.setPadding(hPad * 2, vPad, hPad * 2, vPad);

		button.setText(link.linkText);
		button.setTag(link.uri);
		button.setOnClickListener(listener);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = topMargin;
		parent.addView(button, layoutParams);
	}

	/**
	 * Size is in raw pixels because callers pass getDimensionPixelSize values; the view fills the
	 * parent's width.
	 */
	public static TextView addTitleView(Context context, LinearLayout parent, int textSize) {
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		parent.addView(textView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		return textView;
	}

	/**
	 * Like addTitleView, but also sets a colour and puts an ellipsis at the end when the text is
	 * cut short.
	 */
	public static TextView addEllipsizedTextView(Context context, LinearLayout parent, int textSize, int textColor) {
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setTextColor(textColor);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		parent.addView(textView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		return textView;
	}

	/**
	 * Adds nothing and returns null when there is no image. A count of 1 or more wraps the image
	 * in a FrameLayout with a text badge showing the count. The badge is pushed to the bottom by a
	 * top margin of height minus badge height: 150 minus 40 gives 110. A count of 0 or less, such
	 * as the -1 callers pass when showIndex is false, adds the bare image. The return value is
	 * whichever view was added to container.
	 */
	public static View addImageElement(Context context, LinearLayout container, VMMediaElement imageMedia, ImageSize size, int width, int height, int count) {
		if(imageMedia == null || !imageMedia.hasImage()) return null;

		boolean overlay = (count >= 1);
		FrameLayout holder = overlay ? new FrameLayout(context) : null;
		SimpleDraweeView imageView = new SimpleDraweeView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageURI(size.resolveUrl(imageMedia.imageUri),EllaNoApp.getInstance().getProgramsCache());

		View result = null;
		if(overlay) {
			holder.addView(imageView, new FrameLayout.LayoutParams(width, height));

			int indicatorWidth = context.getResources().getDimensionPixelSize(2131165443);
			int indicatorHeight = context.getResources().getDimensionPixelSize(2131165441);
			TextView indicator = ViewFactory.newStyledTextView(context);
			indicator.setText(String.valueOf(count));
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(indicatorWidth, indicatorHeight);
			layoutParams.topMargin = height - indicatorHeight;

			holder.addView(indicator, layoutParams);
			container.addView(holder, new LayoutParams(width, height));

			result = holder;
		} else {
			container.addView(imageView, new LinearLayout.LayoutParams(width, height));
			result = imageView;
		}

		return result;
	}

	/**
	 * bind also routes through bindWithOrientation, so it too fixes the orientation for later
	 * bindTopic calls, using whatever SessionManager reports at this moment.
	 */
	public boolean bind(final Context context, final VMEditorialItem.VMTopicElement topicElement) {
		int defaultOrientation;
		{
			SessionManager settings = SessionManager.getInstance();
			defaultOrientation = !settings.isGuideLayout() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
		}

		return bindWithOrientation(context, topicElement, defaultOrientation);
	}

	/**
	 * Sets orientationOverridden for good, so every later bindTopic on this view uses the stored
	 * orientation instead of SessionManager.
	 */
	public boolean bindWithOrientation(final Context context, final VMEditorialItem.VMTopicElement topicElement, int orientation) {
		orientationOverridden = true;
		this.orientation = orientation;
		return bindTopic(context, topicElement, tagClickListener, true);
	}

	/**
	 * Callers can supply their own click listener and turn off the position badge. Returns true
	 * only when the card is shown.
	 */
	public boolean bindTopic(final Context context, final VMEditorialItem.VMTopicElement topicElement, View.OnClickListener clickListener, boolean showIndex) {
		if(topicElement == null || !topicElement.hasTitleAndText()) {
			setVisibility(View.GONE);
			return false;
		}
		else {
			int orientation;
			// Until bind or bindWithOrientation has run, orientation follows the guide-layout
			// setting on every call.
			if(orientationOverridden) {
				orientation = this.orientation;
			}
			else {
				SessionManager settings = SessionManager.getInstance();
				orientation = !settings.isGuideLayout() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
			}
			setOrientation(orientation);
			setVisibility(View.VISIBLE);

			Resources resources = context.getResources();
			int imageWidth = resources.getDimensionPixelSize(2131165457);
			int imageHeight = resources.getDimensionPixelSize(2131165456);
			int smallMargin = resources.getDimensionPixelSize(2131165532);
			int mediumMargin = resources.getDimensionPixelSize(2131165413);
			int titleTextSize = resources.getDimensionPixelSize(2131165484);
			int regularTextSize = resources.getDimensionPixelSize(2131165495);
			int textColor = resources.getColor(2131099685);

			VMMediaElement imageElement = topicElement.getImage();

			// Image size follows the guide-layout setting, not the orientation chosen above, so an
			// overridden orientation can still get either size.
			ImageSize adSize = SessionManager.getInstance().isGuideLayout() ? ImageSize.getDefaultSize() : ImageSize.getWide180();
			if(orientation != LinearLayout.HORIZONTAL) {
				// Both branches set the same side padding; a later setInnerMargins call replaces
				// it.
				setPadding(mediumMargin, 0, mediumMargin, 0);

				if(imageElement != null) {
					// Full width, and one and a half times the image dimension high rounded down:
					// 101 gives 151.
					VMTopicView.addImageElement(context, this, imageElement, adSize, LayoutParams.FILL_PARENT, (int)Math.floor(imageHeight * 1.5f), showIndex ? topicElement.getPosition() : -1);
				}

				TextView titleView = addEllipsizedTextView(context, this, titleTextSize, textColor);
				titleView.setText(ViewFactory.BoldTextFactory.createBold(topicElement.getTitle()));

				TextView textView = addTitleView(context, this, regularTextSize);
				textView.setText(topicElement.getText());

				VMLinkElement link = topicElement.getLink();
				if(link != null && link.isDisplayable()) {
					addLinkButton(context, this, link, smallMargin, clickListener);
				}
			}
			else {
				setPadding(mediumMargin, 0, mediumMargin, 0);

				if(imageElement != null) {
					// Horizontal mode uses the plain image dimensions.
					VMTopicView.addImageElement(context, this, imageElement, adSize, imageWidth, imageHeight, showIndex ? topicElement.getPosition() : -1);
				}

				LinearLayout subLayout = new LinearLayout(context);
				subLayout.setOrientation(LinearLayout.VERTICAL);
				// Left padding separates the text column from the image.
				subLayout.setPadding(smallMargin, 0, 0, 0);

				TextView titleView = addEllipsizedTextView(context, subLayout, titleTextSize, textColor);
				titleView.setText(ViewFactory.BoldTextFactory.createBold(topicElement.getTitle()));

				TextView textView = addTitleView(context, subLayout, regularTextSize);
				textView.setText(topicElement.getText());

				VMLinkElement link = topicElement.getLink();
				if(link != null && link.isDisplayable()) {
					addLinkButton(context, subLayout, link, smallMargin, clickListener);
				}

				// Weight 1 lets the text column take the width left over beside the fixed-width
				// image.
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				addView(subLayout, params);
			}

			return true;
		}
	}

	/**
	 * Sets only left and right padding and zeroes top and bottom. Whichever of this and bindTopic
	 * runs last decides the side padding.
	 */
	@Override
	public void setInnerMargins(int leftMargin, int rightMargin) {
		setPadding(leftMargin, 0, rightMargin, 0);
	}

	/**
	 * Read only once orientationOverridden is true, and both are set together, so this default
	 * never reaches the layout.
	 */
	private int orientation = LinearLayout.HORIZONTAL;
	private boolean orientationOverridden = false;
}
