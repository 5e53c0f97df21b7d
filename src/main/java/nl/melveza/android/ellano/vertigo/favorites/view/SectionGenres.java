/*
 * Builds a genres section with one collections panel per tag reference, stacked in itemsContainer.
 * updateTagReferences creates, keeps or re-initialises panels by each reference's place in the
 * list, then drops panels no longer matched. updatePanelCollections later fills the panel whose
 * index equals a reference's position with a single collection. Both methods share panelsByIndex,
 * so a panel must exist from updateTagReferences before its collection arrives, or the collection
 * is ignored.
 */
package nl.melveza.android.ellano.vertigo.favorites.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Iterator;

import app.config.AppConfig;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.VMTagReferenceItem;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.detail.panels.VMMyGenreCollectionsPanel;

/**
 * Section whose panels are tracked in panelsByIndex; debugEnabled follows the beta flag.
 */
@SuppressWarnings("ResultOfMethodCallIgnored") public class SectionGenres extends SectionView { private static final boolean debugEnabled = AppConfig.IS_BETA;

    /**
     * Pairs a panel with the tag reference it was last built from, so a repeat call can tell
     * whether to rebuild it.
     */
    private class PanelEntry {
        public VMMyGenreCollectionsPanel panel;
        public VMTagReferenceItem tagReference;
    }

    /**
     * Keys are 1-based panel indexes; removal and lookup compare them with each reference's
     * position.
     */
    private ArrayMap<Integer, PanelEntry> panelsByIndex;

    public SectionGenres(Context context) { this(context, null); }

    public SectionGenres(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public SectionGenres(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle);
        this.panelsByIndex = new ArrayMap<>();

        setTitle(2131820739);
        setHighlightColor(0xFF00A8CD);
        resultsText.setText(2131820738);
        // Hidden in the normal mode the section starts in, as in the following section; the empty mode shows it.
        resultsText.setVisibility(View.GONE);
        // Editing starts enabled, but getCanEdit separately requires VertigoUI.requireLogin() to
        // return true.
        editButton.setEnabled(true);
    }

    @Override protected boolean getCanEdit() { if(!VertigoUI.requireLogin()) return false;

        return true;
    }

    /**
     * A null list marks the section empty and returns before any panel is touched. An empty list
     * also marks it empty but still runs the removal loop, which then drops every panel.
     */
    public void updateTagReferences(ArrayList<VMTagReferenceItem> tagReferences) {
        if (tagReferences == null) {
            setEmpty(true);
            return;
        }

        if (tagReferences.size() == 0) {
            setEmpty(true);
        } else {
            setEmpty(false);
            editButton.setEnabled(true);
        }

        // Panels are keyed by 1-based place in the list, so the second reference uses key 2.
        int panelIndex = 0;
        for (VMTagReferenceItem tagReference : tagReferences) {
            panelIndex++;

            PanelEntry entry = this.panelsByIndex.get(panelIndex);
            // A missing index gets a new panel appended to the bottom of itemsContainer with a
            // fixed top margin. An equal reference keeps its panel, and a different one
            // re-initialises the existing panel in place.
            if (entry == null) { new StringBuilder().append("[initForTagReferences] ** INIT for ").append(tagReference.filter.toString());
                entry = new PanelEntry();
                entry.tagReference = tagReference;
                entry.panel = new VMMyGenreCollectionsPanel(this.context);
                entry.panel.initForTagItem(tagReference.tagItem);
                entry.panel.setOnMoreClickedListener(SectionGenres.this);
                panelsByIndex.put(panelIndex, entry);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = resources.getDimensionPixelSize(2131165532);
                itemsContainer.addView(entry.panel, layoutParams);
            } else if (entry.tagReference.equals(tagReference)) { new StringBuilder().append("[initForTagReferences] ** SAME, keep ").append(tagReference.filter.toString());
                // Keep section as is
            } else { new StringBuilder().append("[initForTagReferences] ** DIFFERENT, update for ").append(tagReference.filter.toString());
                entry.tagReference = tagReference;
                entry.panel.initForTagItem(tagReference.tagItem);
            }
        }

        // Drop panels whose index no longer matches any tag reference
        Iterator<Integer> panelIndexes = panelsByIndex.keySet().iterator();
        // A panel is kept only if some reference's position equals its index, so references are
        // expected to carry positions 1 to n in list order. For example, shrinking from three
        // references to two with positions 1 and 2 removes panel 3 and its view.
        int requiredPanelCount = tagReferences.size();
        while (panelIndexes.hasNext()) {
            Integer _panelIndex = panelIndexes.next();
            if (_panelIndex == null) continue;

            panelIndex = _panelIndex;

            boolean required = false;
            for (int i=0; i<requiredPanelCount; i++) {
                if (tagReferences.get(i).position == panelIndex) {
                    required = true;
                    break;
                }
            }

            if (required) continue;

            PanelEntry panelEntry = this.panelsByIndex.get(panelIndex);
            if (panelEntry == null) continue;

            new StringBuilder().append("[initForTagReferences] Disposing of no longer required panel at index ").append(panelIndex);

            if (panelEntry.panel != null) {
                this.itemsContainer.removeView(panelEntry.panel);
                panelEntry.panel = null;
            }

            // Removing through the key-set iterator keeps the loop valid while entries are
            // dropped.
            panelIndexes.remove();
        }
    }

    /**
     * Finds the panel by the reference's position and ignores collections for unknown or disposed
     * panels. The passed collection's title is overwritten with the formatted title, and the
     * panel's view tag is set to the stored reference rather than the argument. The collection is
     * then handed over as a one-element array.
     */
    public void updatePanelCollections(VMTagReferenceItem tagReference, VMTagItem tagItem, VMCollectableCollection collection) { boolean doDebug = SectionGenres.debugEnabled;

        PanelEntry entry = this.panelsByIndex.get(tagReference.position);
        if (entry == null || entry.panel == null) return;

        collection.title = tagReference.formatTitle(tagItem, this.context);
        if (doDebug) new StringBuilder().append("[updateFromCollection] title=").append(collection.title);

        entry.panel.setTag(entry.tagReference);
        entry.panel.updateFromCollectableCollections(tagReference, tagItem, new VMCollectableCollection[]{collection}, false);
    }
}
