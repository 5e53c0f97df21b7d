/*
 * Lays out a row of editorial tiles: one EditorialItemView per collectable, plus extra tiles whose
 * view classes come from the row's style list. bind grows the tile pool to the collectable count,
 * fills as many tiles as there are collectables and hides the rest. It then fills the extra tiles
 * with the row item itself, or hides them when the row has no style list. Tiles are never removed,
 * so a reused group keeps its largest pool.
 */
package nl.melveza.android.ellano.vertigo.editorial.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.editorial.EditorialItem;
import nl.melveza.android.ellano.vertigo.editorial.EditorialItemView;
import nl.melveza.android.ellano.vertigo.editorial.EditorialListAdapter;
import nl.melveza.android.ellano.vertigo.editorial.VMEditorialSectionStyle;

public class EditorialContraintedTileGroup extends RelativeLayout {
    protected Context context;
    protected ArrayList<EditorialItem> tiles;
    protected ArrayList<EditorialItem> extraTiles;
    protected VMCollectable[] collectables;

    public EditorialContraintedTileGroup(Context context) {
        this(context, null);
    }

    public EditorialContraintedTileGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorialContraintedTileGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

    }

    public void addTiles(ArrayList<VMEditorialSectionStyle.EditorialBlockConstraints> styleList, VMEditorialSectionStyle style) {
        if (styleList != null) {
            extraTiles = new ArrayList<>();
            for (int i=0, size = styleList.size(); i<size; i++) {
                VMEditorialSectionStyle.EditorialBlockConstraints c = styleList.get(i);
                if (c != null) {
                    // Null constraints are skipped. A created view that does not implement
                    // EditorialItem is neither kept nor added.
                    View v = VertigoUI.getInstance().createView(c.viewClass, context);
                    if (v instanceof EditorialItem) {
                        EditorialItem t = (EditorialItem) v;
                        extraTiles.add (t);
                        addView((View) t);
                        t.setUpConstraints(style, c);
                    }
                }
            }
        }
    }

    public void ensureTiles() {
        if (tiles == null) tiles = new ArrayList<>();
        if (collectables != null) {
            // Only grows the pool. Two tiles with four collectables adds two; four tiles with two
            // collectables adds none, and bind hides the spare two.
            while (tiles.size() <  collectables.length) {
                EditorialItemView et = new EditorialItemView(context);
                tiles.add(et);
                addView(et);
            }
        }
    }

    public void bind (EditorialListAdapter.RowItem rowItem, boolean animate) {
        collectables = rowItem.collectables;

        ensureTiles();
        // Extra tiles are built once, on the first bind that has a style list. Later binds reuse
        // them as they are.
        if (rowItem.styleList != null && extraTiles == null) {
            addTiles(rowItem.styleList, rowItem.style);
        }

        if (tiles != null && collectables != null) {
            for (int i = 0; i< tiles.size(); i++){
                if (collectables.length > i) {
                    EditorialItem t = tiles.get(i);

                    View v = (View) t;
                    v.setVisibility(View.VISIBLE);
                    // Constraints are re-applied only to tiles not yet resized, or on every bind
                    // for full-width rows. rowItem.styles needs an entry for every tile index that
                    // is shown.
                    if (!t.viewIsResized() || rowItem.fullWidth ) {
                        t.setUpConstraints(rowItem.style, rowItem.styles[i]);
                    }
                    t.fillData(collectables[i], animate);
                } else {
                    ((View)tiles.get(i)).setVisibility(View.GONE);
                }
            }
        }

        if (extraTiles != null && rowItem.styleList != null) {
            for (int i = 0, size = extraTiles.size(); i < size; i++) {
                EditorialItem tile = extraTiles.get(i);
                if (tile != null) {
                    // Extra tiles receive the whole row item, not a single collectable, and never
                    // animate.
                    tile.fillData(rowItem.item, false);
                    ((View)tile).setVisibility(View.VISIBLE);
                }
            }
        } else if (extraTiles != null) {
            for (int i = 0, size = extraTiles.size(); i < size; i++) {
                EditorialItem tile = extraTiles.get(i);
                if (tile != null) {
                    ((View)tile).setVisibility(View.GONE);
                }
            }
        }
    }
}
