/*
 * Builds a favorites section card in code: a coloured bar on the left and, beside it, a
 * RelativeLayout holding the title, a message text, a vertical items container, an edit button at
 * the top right and, when getShowAddButtonIfEmpty allows, an add button below the items. The
 * section mode is a bit set of normal, edit and empty. setSectionMode decides which children are
 * visible and then calls the onSectionModeChanged hook, while setEmpty toggles only the empty bit.
 * Subclasses fill the section through updateFromCollection and the other hooks, and may use the
 * helpers that build horizontal rows and animate tiles in and out. Edit and add taps go to a
 * SectionViewTapListener, and more taps go to a SectionMoreTapListener.
 */
package nl.melveza.android.ellano.vertigo.favorites.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.listeners.VideoUriProvider;
import app.config.AppConfig;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.android.lib.view.VMButton;
import nl.mirofen.android.lib.view.VMTextView;
import nl.melveza.android.gui.VMOnDemandTileView;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.vertigo.R;
import nl.melveza.android.views.detail.panels.VMMyGuideDetailStrip;

public class SectionView extends RelativeLayout implements SectionMoreTapListener, View.OnClickListener {

	private static final boolean debug = AppConfig.IS_BETA;

	// section view has several modes, default = normal
	public static final int SECTIONMODE_NORMAL			= 1;	// standard mode, edit button is displayed
	/**
	 * Mode values are distinct bits that can be combined. setSectionMode tests empty first, then
	 * normal, then edit.
	 */
	public static final int SECTIONMODE_EDIT				= 2;	// edit mode
	public static final int SECTIONMODE_EMPTY				= 8;	// section has no items, the add button may be shown

	// dimensions for the margins and padding
	protected int padding = 0;
	/**
	 * Set from section_padding in the constructor, as is titleMargin.
	 */
	protected int innerPadding = 0;
	protected int titleMargin = 0;
	/**
	 * Width of the highlight bar in pixels.
	 */
	protected int barWidth = 0;
	protected int spacing = 0;

	protected final Context context;
	protected final Resources resources;
	/**
	 * Coloured strip on the left; its height follows contentLayout through alignment rules.
	 */
	protected final View highlightBar;
	protected final RelativeLayout contentLayout;	// holds the section-title and the content-layout
	protected final VMTextView titleView;
	protected final TextView resultsText;			// will display 'no favorites text' when no favorites are selected for this item
	protected final LinearLayout itemsContainer;	// container-view that will hold the item-views (vertical stacked)
	/**
	 * Always created. setSectionMode switches its text and colours between the normal and edit
	 * look.
	 */
	protected final VMButton editButton;
	/**
	 * Null when getShowAddButtonIfEmpty returns false during construction, so callers check it
	 * first.
	 */
	protected final VMButton addButton;

	/**
	 * Starts as normal. Since setSectionMode ignores an unchanged value, an early
	 * setSectionMode(SECTIONMODE_NORMAL) updates nothing.
	 */
	protected int sectionMode = SECTIONMODE_NORMAL;

	/**
	 * Both listeners may be null, in which case taps are dropped.
	 */
	private SectionViewTapListener viewTapListener = null;
	private SectionMoreTapListener moreTapListener = null;

	/**
	 * Counts setItemRemoved calls since the last switch into edit mode. A non-zero count makes the
	 * next switch to normal report changed favorites.
	 */
	protected int removedCount = 0;

	public SectionView(final Context context) {
		this(context, null);
	}

	public SectionView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Children refer to each other by id, and RelativeLayout resolves those rules at layout time.
	 * That is why the title can align to the edit button even though the button is added after it.
	 */
	public SectionView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		resources = context.getResources();
		padding = resources.getDimensionPixelSize(R.dimen.section_padding);
		innerPadding = padding;
		titleMargin = padding;
		barWidth = resources.getDimensionPixelSize(R.dimen.section_bar_width);
		spacing = resources.getDimensionPixelSize(R.dimen.section_spacing);
		setBackgroundResource(R.drawable.background_white_dropshadow);
		highlightBar = new View(context);
		highlightBar.setId(R.id.section_highlight_bar);

		highlightBar.setBackgroundColor(0xFFCC0000);
		RelativeLayout.LayoutParams vsLayoutParams = new RelativeLayout.LayoutParams(barWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		vsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The bar's height follows contentLayout through top and bottom alignment.
		vsLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.section_contents);
		vsLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.section_contents);
		addView(highlightBar, vsLayoutParams);

		// next relative-layout we'll align to the right of the highlight-bar view, we'll add the titleview and the itemscontainer to the layout!
		contentLayout = new RelativeLayout(context);
		contentLayout.setId(R.id.section_contents);
		contentLayout.setBackgroundResource(R.drawable.background_white_dropshadow);
		contentLayout.setPadding(0, padding, 0, padding);
		vsLayoutParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		vsLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.section_highlight_bar);
		addView(contentLayout, vsLayoutParams);

		titleView = new VMTextView(context);
		titleView.setId(R.id.section_title);
		titleView.setTypeface(null, Typeface.BOLD);
		titleView.setTextColor(0xFF163050);
		titleView.setTypefacePath("fonts/relaycond_medium.otf");
		titleView.setMaxLines(1);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.tile_title_text_size));
		vsLayoutParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		// The title row takes its height from the edit button it is aligned to.
		vsLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.section_edit_button);
		vsLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.section_edit_button);
		vsLayoutParams.setMargins(titleMargin, 0, padding, 0);
		contentLayout.addView(titleView, vsLayoutParams);

		// create empty-text view
		int style = R.style.default_textview_style_grey;
		// The ContextThemeWrapper applies the grey text style to this TextView.
		resultsText = new TextView(new ContextThemeWrapper(context, style), null, 0);
		// Uses the platform empty id, which the items container is placed below.
		resultsText.setId(android.R.id.empty);
		resultsText.setSingleLine(false);
		resultsText.setTextColor(0xFF163050);
		vsLayoutParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		vsLayoutParams.addRule(RelativeLayout.BELOW, R.id.section_title);
		vsLayoutParams.setMargins(titleMargin, spacing /2, padding, 0);
		contentLayout.addView(resultsText, vsLayoutParams);

		itemsContainer = new LinearLayout(context);
		itemsContainer.setId(R.id.section_items_view);
		itemsContainer.setOrientation(LinearLayout.VERTICAL);

		final int bwPadding = getResources().getDimensionPixelSize(R.dimen.section_more_view_button_padding);
		vsLayoutParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		vsLayoutParams.setMargins(0, spacing, 0, 0);
		vsLayoutParams.addRule(RelativeLayout.BELOW, android.R.id.empty);
		contentLayout.addView(itemsContainer, vsLayoutParams);

		editButton = new VMButton(new ContextThemeWrapper(context, R.style.button_bigarrow_right), null, R.style.button_bigarrow_right);
		editButton.setId(R.id.section_edit_button);
		editButton.setText(R.string.section_edit_button_text);
		editButton.setPadding(bwPadding, 0, bwPadding, 0);
		// onClick tells the two buttons apart by id.
		editButton.setOnClickListener(this);
		vsLayoutParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		vsLayoutParams.setMargins(padding, 0, innerPadding, 0);
		vsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		contentLayout.addView(editButton, vsLayoutParams);

		// Called from the constructor, so an override runs before the subclass's own fields are
		// set and must not depend on them.
		if (getShowAddButtonIfEmpty())	{
			addButton = new VMButton(new ContextThemeWrapper(context, R.style.button_32dp), null, R.style.button_32dp);
			addButton.setGravity(Gravity.LEFT | Gravity.START | Gravity.CENTER_VERTICAL);
			Util.ViewHelper.setDrawablesRelativeCompat(addButton, R.drawable.ic_add_grey_24dp, 0, 0, 0);
			addButton.setId(R.id.section_add_button);
			addButton.setText(R.string.section_add_button_text);
			addButton.setOnClickListener(this);
			vsLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
			vsLayoutParams.topMargin = spacing * 2;
			vsLayoutParams.leftMargin = padding;
			vsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			vsLayoutParams.addRule(RelativeLayout.BELOW, itemsContainer.getId());
			contentLayout.addView(addButton, vsLayoutParams);
			// Hidden at start; the empty branch of setSectionMode or updateFromCollection shows
			// it.
			addButton.setVisibility(View.GONE);
		}
		else
			addButton = null;
	}

	protected boolean getShowAddButtonIfEmpty() {
		return true;
	}

	/**
	 * Appends the tile at a fixed size using LinearLayout parameters. It then scales the tile from
	 * 10 percent width and 1 percent height to full size around its centre in 200 ms, starting
	 * after startOffset ms.
	 */
	protected void addTileWithAnimation(final ViewGroup parent, final VMOnDemandTileView tile, int width, int height, long startOffset) {
		final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, height);
		parent.addView(tile, llp);
		// scale the tile in
		final Animation showAnimation;
		showAnimation = new ScaleAnimation(
				0.1f, 1.0f, 0.01f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		showAnimation.setDuration(200);
		showAnimation.setStartOffset(startOffset);
		tile.startAnimation(showAnimation);
	}

	/**
	 * Shrinks the tile to 1 percent around its centre in 125 ms. The tile stays a child of parent
	 * until onAnimationEnd removes it.
	 */
	protected void removeTileWithAnimation(final ViewGroup parent, final VMOnDemandTileView tile) {
		final Animation hideAnimation;
		hideAnimation = new ScaleAnimation(
			1.0f, 0.01f, 1.0f, 0.01f,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		hideAnimation.setDuration(125);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				parent.removeView(tile);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		tile.startAnimation(hideAnimation);
	}

	protected LinearLayout createLinearLayout(final ViewGroup parent, final int id)	{
		return createLinearLayoutWithMargin(parent, id, 0);
	}

	/**
	 * Creates a horizontal row. marginDimension is a dimension resource id whose pixel size
	 * becomes both side margins, and 0 means no margin. With a null parent the row is returned
	 * unattached.
	 */
	protected LinearLayout createLinearLayoutWithMargin(final ViewGroup parent, final int id, final int marginDimension)	{
		final LinearLayout ret = new LinearLayout(this.getContext());
		ret.setId(id);
		ret.setOrientation(LinearLayout.HORIZONTAL);
		if (parent != null)	{
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			if (marginDimension != 0)	
				llp.leftMargin = llp.rightMargin = resources.getDimensionPixelSize(marginDimension);
			parent.addView(ret, llp);
		}
		return ret;
	}

	/**
	 * Adds a scroll view with both scroll bars hidden to parent, which must not be null.
	 */
	protected HorizontalScrollView createHorizontalScrollView(final ViewGroup parent)	{
		final HorizontalScrollView ret = new HorizontalScrollView(this.getContext());
		ret.setVerticalScrollBarEnabled(false);
		ret.setHorizontalScrollBarEnabled(false);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		parent.addView(ret, llp);
		return ret;
	}
	
	public void exitEditMode()	{
		// Acts only when the mode is exactly edit; edit combined with another bit is left alone.
		if (sectionMode == SectionView.SECTIONMODE_EDIT)
			setSectionMode(SectionView.SECTIONMODE_NORMAL);
	}

	protected void notifyMoreClicked(VMMyGuideDetailStrip detailStrip)	{
		if (this.moreTapListener != null)	this.moreTapListener.onMoreClicked(detailStrip);
	}
	
	public String getActivityUUID()	{
		// Answers only when the stored context itself implements VideoUriProvider, and returns
		// null otherwise.
		if (this.context instanceof VideoUriProvider) {
			final VideoUriProvider vup = (VideoUriProvider) this.context;
			return vup.getVideoUri();
		}

		return null;
	}

	public int getSectionMode()	{
		return sectionMode;
	}

	public void onSectionModeChanged(int sectionMode) {}

	protected boolean getCanEdit() {
		return true;
	}

	/**
	 * Default filling: clears the container and adds one plain text row per item, made from the
	 * display subtitle and the key identifier. For example, subtitle S and identifier 7 give "S,
	 * 7". Returns true when there is at least one item and leaves the section mode unchanged.
	 */
	public boolean updateFromCollection(VMCollectableCollection collection){
		itemsContainer.removeAllViews();
		final boolean haveResults;
		if (collection != null && collection.collectables != null && collection.collectables.length > 0)
			haveResults = true;
		else 
			haveResults = false;
		final boolean isLoggedIn = ProfileManager.getInstance().getUser().isLoggedIn();
		if (resultsText != null)
			resultsText.setVisibility(haveResults ? View.GONE : View.VISIBLE);
		if (haveResults)	{
			itemsContainer.setVisibility(View.VISIBLE);
			for (VMCollectableDetail item : collection.collectables)	{
				TextView tv = new TextView(this.getContext());
				tv.setText(item.getDisplaySubtitle() + ", " + item.key.identifier);
				itemsContainer.addView(tv);
			}
			if (editButton != null)	editButton.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
			if (addButton != null)	addButton.setVisibility(View.GONE);
			return true;
		}
		itemsContainer.setVisibility(View.GONE);
		// Without items, logged-out users see the edit button and logged-in users see the add
		// button.
		if (editButton != null)	editButton.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
		if (addButton != null)	addButton.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.section_edit_button)	{
			// Edit taps need getCanEdit; add taps do not.
			if (this.getCanEdit()) {
				if (this.viewTapListener != null)
					viewTapListener.onEditButtonTapped(this);
			}
		}
		else if (v.getId() == R.id.section_add_button)	{
			if (this.viewTapListener != null)
				viewTapListener.onAddButtonTapped(this);
		}
	}

	@Override
	public void onMoreClicked(final VMMyGuideDetailStrip detailStrip)	{
		this.notifyMoreClicked(detailStrip);
	}

	public void setEmpty(boolean empty)	{
		// Changes only the empty bit. From normal (1), setEmpty(true) gives 9 and setEmpty(false)
		// returns to 1.
		if (empty)	setSectionMode((sectionMode | SECTIONMODE_EMPTY));
		else setSectionMode((sectionMode &~ SECTIONMODE_EMPTY));
		invalidate();
	}
	
	public void setHighlightColor(final int intHex)	{
		highlightBar.setBackgroundColor(intHex);
	}
	
	public void setItemRemoved(final ViewGroup itemsContainer)	{
		// The parameter is the container the item left. When it has no children left,
		// onContentsEmptied runs, and the count grows either way.
		if (itemsContainer != null && itemsContainer.getChildCount() == 0)	
			onContentsEmptied();
		this.removedCount++;
	}

	public void onContentsEmptied()	{
	}

	public void setSectionMode(int newSectionMode)	{
		// Does nothing for an unchanged mode, so onSectionModeChanged runs only on real changes.
		if (newSectionMode != sectionMode)	{
			sectionMode = newSectionMode;
			final int bwPadding = resources.getDimensionPixelSize(R.dimen.section_edit_button_padding);
			// Empty wins over the other bits. Mode 9 (normal and empty) takes this branch, while
			// mode 3 (normal and edit) takes the normal one.
			if ((sectionMode & SECTIONMODE_EMPTY) == SECTIONMODE_EMPTY)	{
				editButton.setVisibility(View.GONE);
				itemsContainer.setVisibility(View.GONE);
				resultsText.setVisibility(View.VISIBLE);
				if (getShowAddButtonIfEmpty())
					addButton.setVisibility(View.VISIBLE);
			}
			else if ((sectionMode & SECTIONMODE_NORMAL) == SECTIONMODE_NORMAL)	{
				// Reports changed favorites only if items were removed since entering edit mode;
				// the count is not reset here.
				if (this.removedCount > 0)	ChangeEventsManager.getInstance().notifyFavoritesModified();
				editButton.setText(R.string.itemization_edit_button_text);
				editButton.setBackgroundResource(R.drawable.flat_white_button_selector);
				editButton.setTextColor(0xffcc0000);
				editButton.setPadding(bwPadding, 0, bwPadding, 0);
				editButton.setVisibility(View.VISIBLE);
				itemsContainer.setVisibility(View.VISIBLE);
				resultsText.setVisibility(View.GONE);
				if (getShowAddButtonIfEmpty())
					addButton.setVisibility(View.GONE);
			}
			else if ((sectionMode & SECTIONMODE_EDIT) == SECTIONMODE_EDIT)	{
				// Entering edit mode starts a fresh removal count. This branch leaves the add
				// button as it is.
				this.removedCount = 0;
				editButton.setText(R.string.itemization_edit_button_done);
				editButton.setBackgroundResource(R.drawable.flat_red_button_selector);
				editButton.setTextColor(0xffffffff);
				editButton.setPadding(bwPadding, 0, bwPadding, 0);
				editButton.setVisibility(View.VISIBLE);
				itemsContainer.setVisibility(View.VISIBLE);
				resultsText.setVisibility(View.GONE);
			}
			// Receives the new mode after the visibility changes above.
			onSectionModeChanged(newSectionMode);
		}
	}

	public void setSectionMoreTapListener(SectionMoreTapListener l)	{
		this.moreTapListener = l;
	}
	
	public void setSectionViewTapListener(SectionViewTapListener l)	{
		this.viewTapListener = l;
	}

	public int getNoResultsTextId()	{
		return R.string.no_favorites_overview_text;
	}

	public int getResultsTextId()	{
		// Zero means no message; SectionOnDemand hides the message text in that case.
		return 0;
	}

	public void setTitle(final int textId)	{
		titleView.setText(textId);
	}

	public void setTitle(final String title)	{
		titleView.setText(title);
	}

}
