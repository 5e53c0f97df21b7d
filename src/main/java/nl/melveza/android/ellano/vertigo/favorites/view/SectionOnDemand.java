/*
 * Shows a favorites section as a horizontal row of tiles, one for each active on-demand platform
 * of the current profile, placed in a scroll view inside the base section's items container.
 * updateTiles brings the tile set in line with the active platforms by creating, reordering or
 * removing tiles, and it puts each tile in loading mode. updateFromCollection then gives each tile
 * the first collection item offered on that platform and hides tiles with no match. Both methods
 * share tileViews, which is keyed by platform code and stays null until updateTiles runs. So
 * updateTiles has to be called before updateFromCollection receives items while platforms are
 * active.
 */
package nl.melveza.android.ellano.vertigo.favorites.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;

import java.util.Set;

import app.config.AppConfig;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMPlatform;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.melveza.android.gui.VMOnDemandTileView;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.vertigo.R;
import nl.melveza.android.ellano.vertigo.VertigoUI;

public class SectionOnDemand extends SectionView {

	/**
	 * Wraps tileContainer so a row wider than the section can scroll sideways.
	 */
	private HorizontalScrollView scrollView;
	/**
	 * Maps each platform code to its tile. It is null until the first updateTiles call, and after
	 * that holds one entry for each platform that was active at the last call.
	 */
	private ArrayMap<String, VMOnDemandTileView> tileViews = null;
	private LinearLayout tileContainer;
	/**
	 * Section padding in pixels. It is used as the outer margin of the first and last tile and as
	 * the width of both edge shadows.
	 */
	private final int outerMargin;
	/**
	 * Spacing in pixels between neighbouring tiles.
	 */
	private final int innerMargin;
	private final int borderMargin;

	public SectionOnDemand(final Context context) {
		this(context, null);
	}

	public SectionOnDemand(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SectionOnDemand(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		setHighlightColor(0xFFFF932C);
		setTitle(R.string.ondemand_section_title);
		// Shown until a collection arrives. onSectionModeChanged swaps it for the overview text
		// when the empty bit clears.
		resultsText.setText(R.string.no_favorites_ondemand_text);
		// The scroll view goes into the vertical items container and the tile row into the scroll
		// view, so showing or hiding itemsContainer shows or hides every tile at once.
		scrollView = createHorizontalScrollView(itemsContainer);
		tileContainer = createLinearLayout(scrollView, R.id.ondemand_tiles);
		innerMargin = resources.getDimensionPixelSize(R.dimen.section_spacing_inner);
		outerMargin = resources.getDimensionPixelSize(R.dimen.section_padding);
		borderMargin = resources.getDimensionPixelSize(R.dimen.section_padding);

		RelativeLayout.LayoutParams shadowLayoutParams;

		// shadow on the left edge of the items container
		final ImageView leftMargin = new ImageView(context);
		leftMargin.setImageResource(R.drawable.side_shadow_left);
		// The shadow is as wide as the outer tile margin and as tall as the items container,
		// overlaying its left edge.
		shadowLayoutParams = new RelativeLayout.LayoutParams(outerMargin, ViewGroup.LayoutParams.MATCH_PARENT);
		shadowLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.section_items_view);
		shadowLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.section_items_view);
		shadowLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.section_items_view);
		// Added to contentLayout rather than to itemsContainer, because RelativeLayout rules can
		// only align to siblings and itemsContainer is a child of contentLayout. Being added
		// later, the shadow draws above the tiles.
		contentLayout.addView(leftMargin, shadowLayoutParams);

		// shadow on the right edge of the items container
		final ImageView rightMargin = new ImageView(context);
		rightMargin.setImageResource(R.drawable.side_shadow_right);
		shadowLayoutParams = new RelativeLayout.LayoutParams(outerMargin, ViewGroup.LayoutParams.MATCH_PARENT);
		shadowLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.section_items_view);
		shadowLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.section_items_view);
		shadowLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.section_items_view);
		contentLayout.addView(rightMargin, shadowLayoutParams);
	}
	
	@Override
	public int getNoResultsTextId()	{
		return R.string.no_favorites_overview_text;
	}

	@Override
	public int getResultsTextId()	{
		// Non-zero, so updateFromCollection shows this message while it binds tiles instead of
		// hiding the text at that point.
		return R.string.ondemand_section_pfd_msg;
	}

	@Override
	protected boolean getCanEdit() {
		// Edit taps reach the tap listener only when VertigoUI.requireLogin() is true, because the
		// base onClick checks this hook.
		if (VertigoUI.requireLogin())
			return true;
		return false;
	}

	@Override
	public void onSectionModeChanged(int sectionMode)	{
		if ((sectionMode & SECTIONMODE_EMPTY) == SECTIONMODE_EMPTY)
			resultsText.setText(getResources().getString(R.string.no_favorites_ondemand_text));
		else
			resultsText.setText(getResources().getString(getNoResultsTextId()));
	}
	
	/**
	 * Returns true only when the collection holds at least one item. A null collection returns
	 * false without touching the section mode, while an empty one also sets the empty bit.
	 */
	@Override
	public boolean updateFromCollection(VMCollectableCollection collection){
		final boolean haveResults;
		if (collection != null && collection.collectables != null && collection.collectables.length > 0)
			haveResults = true;
		else 
			haveResults = false;
		final boolean isLoggedIn = ProfileManager.getInstance().getUser().isLoggedIn();
		// Provisional, since every branch below sets the edit button's visibility again.
		if (editButton != null)	editButton.setVisibility(haveResults && isLoggedIn ? View.VISIBLE : View.GONE);
		final boolean debug = AppConfig.IS_BETA;
		if (collection == null)	{
			itemsContainer.setVisibility(View.GONE);
			// With no collection, logged-out users see the edit button and logged-in users see the
			// add button.
			if (editButton != null)	editButton.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
			if (addButton != null)	addButton.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
			return false;
		}
		final VMCollectableDetail[] results = collection.collectables;
		if (results != null && results.length > 0)	{
			// bind the first detail item offered on each on-demand platform to that platform's tile
			String[] platformCodes;
			ArrayMap<String, VMCollectableDetail> pairs = new ArrayMap<String, VMCollectableDetail>();
			String platformCode;
			VMCollectableDetail platformDetail;
			final VMPlatform[] platforms = ProfileManager.getInstance().getUser().getPlatforms();
			// Each active platform code is seeded with null. Only these keys can take a detail
			// later, because a match is stored only when containsKey holds.
			if (platforms != null && platforms.length > 0)	{
				for (int p=0; p<platforms.length; p++)
					if (platforms[p].active)
						pairs.put(platforms[p].code, null);
				for (VMCollectableDetail detail : results){
					// The entries of getVideoUrls are compared with platform codes.
					platformCodes = detail.getVideoUrls();
					if (null != platformCodes)	{
						for (int i=0; i< platformCodes.length; i++){
							for (int j=0; j<platforms.length; j++){
								if (platforms[j].active){
									final VMPlatform test = platforms[j];
									VMPlatform[] alts = test.subPlatforms;
									// A platform without sub-platforms is matched on its own code.
									// One with sub-platforms is matched only on theirs, but the
									// detail is still stored under the parent code.
									if (alts == null)	alts = new VMPlatform[]{test};
									for (int a=0; a<alts.length; a++){
										// Null codes never match and are skipped.
										if (null == platformCodes[i]){
											if (debug)	new StringBuilder("[updateFromCollection] platformCodes[").append(i).append("] is null!");
										}
										else if (platformCodes[i].equals(alts[a].code))	{
											// we found an ondemand-offering, so bind the detail item to the tile
											platformCode = platforms[j].code;
											// The first item that matches a platform keeps its
											// place. The break ends only the loop over
											// alternatives. Example: A has sub-platforms A1 and
											// A2, B has none, item X offers [A2] and item Y offers
											// [A1, B]. X binds to A, Y's A1 match leaves X in
											// place, and Y binds to B.
											if (pairs.containsKey(platformCode))	{
												platformDetail = pairs.get(platformCode);
												if (null == platformDetail)
													pairs.put(platformCode, detail);
												break;	// end loop on this platform
											}
										}
									}
								}
							}
						}
					}
				}
				tileContainer.setVisibility(View.VISIBLE);
				final int strId = getResultsTextId();
				// A zero id hides the message.
				if (strId == 0)	resultsText.setVisibility(View.GONE);
				else {
					resultsText.setVisibility(View.VISIBLE);
					resultsText.setText(strId);
				}
				// Walks the tiles made by updateTiles. A tile with a matched item is filled and
				// shown; one without is hidden but stays in the map.
				for (String pc : tileViews.keySet()){
					final VMOnDemandTileView odtv = tileViews.get(pc);
					if (odtv != null){
						odtv.setTileMode(VMOnDemandTileView.MODE_VIEW);
						final VMCollectableDetail detail = pairs.get(pc);
						if (null != detail){
							odtv.updateFromCollectable(detail);
							odtv.setVisibility(View.VISIBLE);
						} else {
							odtv.setTileMode(VMOnDemandTileView.MODE_VIEW);
							odtv.setVisibility(View.GONE);
						}
					}
				}
				// set margins on all children
				final int cnt = tileContainer.getChildCount();
				// Margins go by child index, hidden tiles included. Index 0 gets the outer left
				// margin, the last index the outer right margin, and the others the inner margin
				// on the left. With three children that is outer left, inner left, outer right. A
				// single child gets only the outer left margin, because the checks exclude each
				// other.
				final int eIdx = cnt - 1;
				for (int i=0; i<cnt; i++)	{
					final View child = tileContainer.getChildAt(i);
					if (child != null)	{
						final LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) child.getLayoutParams();
						if (llp != null)	{
							if (i == 0)	llp.leftMargin = outerMargin;
							else if (i == eIdx)	llp.rightMargin = outerMargin;
							else llp.leftMargin = innerMargin;
						}
					}
				}
			}
			// Clears the empty bit, so setSectionMode can reveal the items and hide the add
			// button. This also runs when no platform is active.
			setEmpty(false);
			if (editButton != null)	editButton.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
			if (addButton != null)	addButton.setVisibility(View.GONE);
			if (resultsText != null)	resultsText.setVisibility(View.GONE);
			return true;
		} else {
			// Sets the empty bit, then falls through to the shared empty-state visibility below.
			setEmpty(true);
		}
		itemsContainer.setVisibility(View.GONE);
		if (editButton != null)	editButton.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
		if (addButton != null)	addButton.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
		if (resultsText != null)	resultsText.setVisibility(View.VISIBLE);
		return false;
	}

	/**
	 * Matches the tiles to the profile's active platforms. It returns false and sets the empty bit
	 * when none is active. On later calls both arrays copy the current keys. oldKeys only signals
	 * that tiles existed before. Entries of dynamicKeys are nulled as their platform proves still
	 * active, which leaves only the codes of tiles to remove.
	 */
	public boolean updateTiles()	{
		String[] oldKeys = null;
		String[] dynamicKeys = null;
		int dynamicKeysLength = 0;
		if (tileViews == null)	{
			tileViews = new ArrayMap<String, VMOnDemandTileView>();
		} else {
			Set<String> keySet = tileViews.keySet();
			oldKeys = new String[keySet.size()];
			oldKeys = keySet.toArray(oldKeys);
			dynamicKeys = new String[keySet.size()];
			dynamicKeys = keySet.toArray(dynamicKeys);
			dynamicKeysLength = dynamicKeys.length;
		}
		final int tilewidth = resources.getDimensionPixelSize(R.dimen.tile_width);
		final int tileheight = resources.getDimensionPixelSize(R.dimen.tile_height);

		int newTiles = 0;
		long startDelay = 0;
		final VMPlatform[] platforms = ProfileManager.getInstance().getUser().getPlatforms();
		if (platforms != null && platforms.length > 0)	{
			for (int p=0; p<platforms.length; p++)	{
				if (platforms[p].active)	{
					newTiles++;
					final String code = platforms[p].code;
					final String name = platforms[p].name;
					VMOnDemandTileView tile = null;
					// A new platform gets a tile appended to the row with a staggered scale-in.
					// The first new tile starts at once, the second after 222 ms and the third
					// after 444 ms.
					if (!tileViews.containsKey(code))	{
						tile = new VMOnDemandTileView(getContext(), code, name);
						addTileWithAnimation(tileContainer, tile, tilewidth, tileheight, startDelay);
						startDelay += 222;
						tileViews.put(code, tile);
					} else {
						// tiles that are still offered are not removed below
						if (dynamicKeys != null)	{
							for (int i=0; i<dynamicKeysLength; i++)	{
								if (dynamicKeys[i] != null && dynamicKeys[i].equals(code))	{
									dynamicKeys[i] = null;
									break;
								}
							}
						}
						tile = tileViews.get(code);
					}
					// Every active tile, old or new, waits in loading mode until
					// updateFromCollection binds or hides it.
					tile.setTileMode(VMOnDemandTileView.MODE_LOADING);
				}
			}
		}
		// newTiles counts every active platform, not only those that got a new tile.
		if (newTiles == 0)	{
			setEmpty(true);
			return false;
		} else {
			setEmpty(false);
			// Leftover codes belong to platforms that are no longer active. Their entries leave
			// the map now, while each view stays in the container until its shrink animation ends.
			for (int i=0; i<dynamicKeysLength; i++)	{
				if (dynamicKeys[i] != null)	{
					final VMOnDemandTileView odtv = tileViews.get(dynamicKeys[i]);
					if (odtv != null)	{
						removeTileWithAnimation(tileContainer, odtv);
						tileViews.remove(dynamicKeys[i]);
					}
				}
			}
			// Reordering runs only when tiles existed before this call, since on the first call
			// they were already appended in platform order.
			if (oldKeys != null && oldKeys.length > 0)	{
				// rearrange the tiles to follow the order of the platforms
				final int eIdx = tileViews.size() - 1;
				LinearLayout.LayoutParams llp;
				VMOnDemandTileView tile;
				int idx = 0;
				for (VMPlatform e:platforms)	{
					tile = tileViews.get(e.code);
					if (tile != null)	{
						// bringChildToFront moves the tile to the end of the child list. Visiting
						// tiles in platform order therefore leaves them in that order, after any
						// tiles still shrinking out.
						tileContainer.bringChildToFront(tile);
						llp = (LinearLayout.LayoutParams) tile.getLayoutParams();
						if (llp == null)	llp = new LinearLayout.LayoutParams(tilewidth, tileheight);
						// In this pass the first tile gets the outer left margin, the last the
						// outer right margin, and every other tile the inner margin on its right.
						// eIdx counts the map after removals.
						if (idx == 0)	llp.leftMargin = outerMargin;
						if (idx == eIdx)	llp.rightMargin = outerMargin;
						else llp.rightMargin = innerMargin;
						tile.setLayoutParams(llp);
						idx++;
					}
				}
				tileContainer.requestLayout();
			}
		}
		return true;
	}

}
