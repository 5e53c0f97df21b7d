/*
 * A carousel that stacks one tile per collectable of the row's first featured collection. Exactly
 * one child is shown at full alpha and the rest at zero. bind builds the tiles once, fills them,
 * then calls refresh. The first refresh sets the starting child and marks the carousel running,
 * and each later refresh advances one step. While attached, a Handler re-runs a task every
 * interval milliseconds that rotates while running. Detaching stops that loop.
 */
package nl.melveza.android.ellano.vertigo.editorial.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.config.AppConfig;

import java.util.ArrayList;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.melveza.android.ellano.vertigo.editorial.EditorialItem;
import nl.melveza.android.ellano.vertigo.editorial.EditorialItemView;
import nl.melveza.android.ellano.vertigo.editorial.EditorialListAdapter;
import nl.melveza.android.ellano.vertigo.editorial.VMEditorialSectionStyle;

public class EditorialCarouselView extends RelativeLayout {
	private static final boolean debugEnabled = AppConfig.IS_BETA;
	private Handler handler;
	private Runnable rotationTask;
	protected Context context;
	/**
	 * A step counter rather than a child index. rotate turns it into the index last - current, so
	 * the stack is walked from the top child downward.
	 */
	private int current = 0;
	/**
	 * Set by attach and detach; it decides whether the rotation task posts itself again.
	 */
	protected boolean stopped = true;
	protected boolean running = false;
	protected long interval = (AppConfig.IS_BETA) ? 4000L : 5000L;
	public VMCollectable[] collectables = null;
	protected ArrayList<EditorialItem> rowItems;

	public EditorialCarouselView(Context context) {
		this(context, null);
	}

	public EditorialCarouselView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EditorialCarouselView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void populate (EditorialListAdapter.RowItem rowItem) {
		rowItems = new ArrayList<EditorialItem>();
		VMCollectableCollection[] collections = rowItem.item.featuredCollections;
		// Only the first collection is used. With no collections, collectables keeps its earlier
		// value, which is null on a first populate.
		if (collections.length > 0) {
			collectables = collections[0].collectables;
		}

		if (collectables != null) {
			for (int i = 0; i < collectables.length; i++) {
				EditorialItemView ei = new EditorialItemView(context);
				rowItems.add(ei);
				addView(ei);
				VMEditorialSectionStyle.EditorialBlockConstraints style;
				// Tiles beyond the style's block list reuse the last block. With five collectables
				// and three blocks, tiles 3 and 4 both get block 2.
				if (rowItem.style.blocks.size() > i) {
					style = rowItem.style.blocks.get(i);
				} else {
					style = rowItem.style.blocks.get(rowItem.style.blocks.size()-1);
				}
				ei.setUpConstraints(rowItem.style, style);
			}
		}
	}
	
	
	public void bind (EditorialListAdapter.RowItem rowItem) {
		// Tiles are built only on the first bind. Later binds refill the existing tiles, and the
		// size check below skips collectables that have no tile.
		if (rowItems == null) {
			removeAllViews();
			populate(rowItem);
		}
		if (rowItems != null && collectables != null) {
			for (int i = 0; i < collectables.length; i++) {
				if (rowItems.size() > i) {
					rowItems.get(i).fillData(collectables[i], false);
				}
			}
		}
		
		refresh();
	}

	public void refresh () {
		startOrRotate();
	}

	protected void startOrRotate () {
		boolean animated = AppConfig.IS_BETA;

		if (!running) {
			running = true;
			// Start with the last child, drawn on top, fully opaque and all others transparent.
			// With fewer than two children nothing is touched.
			current = this.getChildCount()-1;
			int childCount = this.getChildCount();
			if (childCount > 1) {
				for (int i = 0; i < childCount; i++) {
					View v = this.getChildAt(i);
					if (v != null) {
						v.setVisibility(View.VISIBLE);
						v.setAlpha(current == i ? 1f : 0f);
					}
				}
			}
		} else {
			rotate();
		}
	}

	protected synchronized void rotate () {
		boolean debug = debugEnabled;

		int childCount = this.getChildCount();
		if (childCount > 1) {
			int last = childCount - 1;
			// Both branches make next opaque and index transparent; they differ only in the debug
			// text. Trace with three children and current 0: child 2 hides and child 1 shows. At
			// current 1, child 0 shows. At current 2, child 2 shows again and current wraps to 0.
			int index = last - current;
			int next = 0;
			if (index > 0 ) next = index - 1; else next = last;
			if (next < index) {
				View vt = this.getChildAt(index);
				View v = this.getChildAt(next);
				v.setAlpha(1f);
				vt.setAlpha(0f);
				if (debug) {
					String message = "[rotateCarousel] fadeOut " + index + " so child " + (next) + " is revelaed";
				}
			} else {
				View vt = this.getChildAt(index);
				View v = this.getChildAt(next);
				v.setAlpha(1f);
				vt.setAlpha(0f);
				if (debug) {
					String message = "[rotateCarousel] fadeIn" + (next) + " so child " + (index) + " is hidden";
				}
			}

			current += 1;
			if (current > last) current = 0;
		} else {
			// With fewer than two children the carousel stops running, so the next refresh redoes
			// the initial setup.
			running = false;
		}
	}


	public void startRotation() {
		if (handler == null){
            handler = new Handler();
        }
        // The task is created once, so repeated calls do not post a second copy.
        if (rotationTask == null) {
			rotationTask = new Runnable() {
				@Override
				public void run() {
					if (running){
                        rotate();
                    }
                    // The task reschedules itself after each run until stopped is set.
                    if (!stopped) {
                        handler.postDelayed(this, interval);
                    }
				}
			};
            handler.postDelayed(rotationTask, interval);
        }
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		stopped = false;
		startRotation();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopped = true;
		if (handler != null && rotationTask != null) {
			handler.removeCallbacks(rotationTask);
		}
        // Clearing both makes the next attach build a fresh handler and task and restart the loop.
        rotationTask = null;
        handler = null;
	}
}
