/*
 * Flattens an editorial series item into a list of typed rows for an Android list view, then
 * builds and fills the view for each row. buildRows walks the sections of the series' default
 * collection and picks each section's layout for the current screen size class. For each section
 * it emits a header row, then card, carousel or tile rows for its layout, then a footer row, with
 * an optional banner row before the second section. getView maps each row's type to a view class
 * and reuses a recycled wrapper only when it was built for the same size class. The rows list and
 * the size class are rebuilt together whenever the series item or the banner data changes, and
 * getView reads both.
 */
package nl.melveza.android.ellano.vertigo.editorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import ads.view.AdViewConfig;
import app.layout.AdLayout;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.VMSizes;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMSeriesItem;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.melveza.android.gui.VMBannerView;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.editorial.VMEditorialSectionStyle.EditorialBlockConstraints;
import nl.melveza.android.ellano.vertigo.editorial.views.EditorialCarouselView;
import nl.melveza.android.ellano.vertigo.editorial.views.EditorialContraintedTileGroup;
import nl.melveza.android.ellano.vertigo.editorial.views.EditorialVaandelView;

/**
 * List adapter whose rows come from buildRows and whose views are made per row type in getView.
 */
public class EditorialListAdapter extends BaseAdapter {

    /**
     * Ad configuration for the banner row; when it is set, getView uses it ahead of the bitmap and
     * text below.
     */
    private AdViewConfig bannerData = null;
    private Bitmap bannerBitmap = null;
    private String bannerText = null;

    /**
     * Latest banner view made by getView; once it exists, setBannerData passes new config to it
     * instead of rebuilding the rows.
     */
    private VMBannerView banner = null;
    protected VMSeriesItem seriesItem;
    protected boolean showPremium = true;
    protected boolean showVod = true;
    protected boolean showAiringData = true;
    protected boolean showOtherChannels = true;
    protected final String zone;
    protected final Context context;
    /**
     * Flattened rows, replaced with a new list on each buildRows; never null after construction,
     * because the constructor runs buildRows.
     */
    protected ArrayList<RowItem> rows;
    /**
     * Size class captured by the last buildRows; getView also uses it as the tag on row wrappers
     * and to size the banner.
     */
    protected VMSizes sizes;

    /**
     * context and zone are set before setSeriesItem because that call runs buildRows at once, and
     * buildRows reads zone; the three show flags set after it are only read later, in getView.
     */
    public EditorialListAdapter(Context context, VMSeriesItem seriesItem, final String zone, boolean showVod, boolean showAiringData, boolean showOtherChannels, final boolean showPremium) {
        this.context = context;
        this.showPremium = showPremium;
        this.zone = zone;
        setSeriesItem(seriesItem);
        this.showVod = showVod;
        this.showAiringData = showAiringData;
        this.showOtherChannels = showOtherChannels;
    }

    /**
     * Builds one list of rows from the series' sections: for each section a header row, its
     * content rows and a footer, with a banner row before the second section when a zone is set;
     * ends by notifying the list view.
     */
    public synchronized void buildRows() {
        // A fresh list is built and then swapped in; rows from the previous build are dropped, not
        // merged.
        rows = new ArrayList<>();
        // Read on every rebuild, so a rebuild is what brings in a new size class; getView then
        // rejects recycled views tagged with the old one.
        sizes = VertigoUI.getInstance().getDesiredUserSize();

        // A null series, null default collection or empty collectables array yields no rows, but
        // the list view is still notified below.
        if (seriesItem != null && seriesItem.defaultCollection != null && seriesItem.defaultCollection.collectables != null && seriesItem.defaultCollection.collectables.length > 0) {
            for (int i=0 ;i< seriesItem.defaultCollection.collectables.length ;i++) {

                // The banner row goes in only when a zone is set and there are at least two
                // sections; for three sections it sits after all rows of the first section, before
                // the second section's header.
                if (zone != null) {
                    if (i == 1) {
                        rows.add(new RowItem(RowType.BANNER.getNumVal(), null, null, null, null));
                    }
                }
                // Each top-level collectable must be a VMSeriesItem, because the cast here fails
                // for any other type.
                VMSeriesItem editorialSection = (VMSeriesItem) seriesItem.defaultCollection.collectables[i];
                // A missing layout is replaced by a default style stored on the section itself, so
                // selectAdLayout always has one to work from and later rebuilds reuse it.
                if (editorialSection.adLayout == null) editorialSection.adLayout = new VMEditorialSectionStyle();
                VMEditorialSectionStyle style = (VMEditorialSectionStyle) editorialSection.selectAdLayout(sizes);
                // The layout_style setting picks which branch below lays out the section; a
                // section without it gets no rows at all.
                String type = editorialSection.settings.getStringValue("layout_style", null);

                VMCollectableCollection[] subCollections = editorialSection.collections;
                // Only the first sub-collection's entries are shown; a section with no
                // sub-collections adds no rows.
                if (subCollections != null && subCollections.length > 0) {
                    VMCollectableDetail[] entries = subCollections[0].collectables;
                    if (type != null) {
                        // Header row for the section; a type that matches none of the keys below
                        // leaves only this row, with no footer.
                        rows.add(new RowItem(RowType.VAANDEL.getNumVal(), editorialSection, style, null, null));
                        if (type.equals(VMEditorialSectionStyle.cardsKey)) {
                            // Cards layout: one CARD row per entry, each paired with the style
                            // block at the same index.
                            for (int j=0 ;j<entries.length;j++) {
                                EditorialBlockConstraints block;
                                // When there are more entries than style blocks, the last block is
                                // reused; with 5 entries and 3 blocks, entries 3 and 4 both get
                                // block 2.
                                if (style.entries.size() > j) {
                                    block = (EditorialBlockConstraints) style.entries.get(j);
                                }
                                else {
                                    block = (EditorialBlockConstraints) style.entries.get(style.entries.size() - 1);
                                }
                                rows.add(new RowItem(RowType.CARD.getNumVal(),editorialSection, style, new EditorialBlockConstraints[] { block }, new VMCollectable[] { entries[j] }));
                            }
                            // Footer row after the section's content; getView sizes it from the
                            // style's end spacing.
                            rows.add(new RowItem(RowType.FOOTER.getNumVal(), editorialSection, style, null, null));
                        }
                        else if (type.equals(VMEditorialSectionStyle.top6Key)) {
                            // Top-six layout: pads the entries to exactly six slots, so a section
                            // with four entries has nulls in slots 4 and 5 and later code can
                            // index up to 5.
                            VMCollectable[] collectables = new VMCollectable[6];
                            for (int j=0 ;j<6;j++) {
                                if (entries.length > j)
                                    collectables[j] = entries[j];
                                else
                                    collectables[j] = null;
                            }

                            // How the six slots are grouped into rows depends on the size class;
                            // within every row the style block and the collectable share the same
                            // index.
                            switch (sizes) {
                                case XSMALL:
                                case SMALL:
                                    // Small screens get one tile per row, with block index clamped
                                    // to the last block as in the cards layout.
                                    for (int j = 0; j < 6; j++) {
                                        EditorialBlockConstraints block;
                                        if (style.entries.size() > j) {
                                            block = (EditorialBlockConstraints) style.entries.get(j);
                                        } else {
                                            block = (EditorialBlockConstraints) style.entries.get(style.entries.size() - 1);
                                        }

                                        // The view type marks which tile row variant to use: slot
                                        // 0 is TYPE_III, slot 2 TYPE_I, slot 5 TYPE_II and slots
                                        // 1, 3 and 4 the plain tile type.
                                        int type2 = RowType.CUSTOM_TILE_VIEW.getNumVal();
                                        switch (j) {
                                            case 0:
                                                type2 = RowType.CUSTOM_TILE_VIEW_TYPE_III.getNumVal();
                                                break;
                                            case 2:
                                                type2 = RowType.CUSTOM_TILE_VIEW_TYPE_I.getNumVal();
                                                break;
                                            case 5:
                                                type2 = RowType.CUSTOM_TILE_VIEW_TYPE_II.getNumVal();
                                                break;
                                            default:
                                                break;
                                        }

                                        rows.add(new RowItem(type2, editorialSection, style, new EditorialBlockConstraints[]{block}, new VMCollectable[]{collectables[j]}, null, false));
                                    }
                                    break;


                                // Medium screens group the slots as 0-1, 2, 3-4 and 5 across four
                                // rows; blocks are read by fixed index, so the style needs at
                                // least six entries.
                                case MEDIUM:
                                    rows.add(new RowItem(RowType.CUSTOM_TILE_VIEW.getNumVal(), editorialSection, style,
                                            new EditorialBlockConstraints[]{(EditorialBlockConstraints) style.entries.get(0), (EditorialBlockConstraints) style.entries.get(1)},
                                            new VMCollectable[]{collectables[0], collectables[1]}, null, false));

                                    rows.add(new RowItem(RowType.CUSTOM_TILE_VIEW_TYPE_I.getNumVal(), editorialSection, style,
                                            new EditorialBlockConstraints[]{(EditorialBlockConstraints) style.entries.get(2)}, new VMCollectable[]{collectables[2]}, null, false));

                                    rows.add(new RowItem(RowType.CUSTOM_TILE_VIEW_TYPE_III.getNumVal(), editorialSection, style,
                                            new EditorialBlockConstraints[]{(EditorialBlockConstraints) style.entries.get(3), (EditorialBlockConstraints) style.entries.get(4)},
                                            new VMCollectable[]{collectables[3], collectables[4]}, null, false));

                                    rows.add(new RowItem(RowType.CUSTOM_TILE_VIEW_TYPE_II.getNumVal(), editorialSection, style,
                                            new EditorialBlockConstraints[]{(EditorialBlockConstraints) style.entries.get(5)},
                                            new VMCollectable[]{collectables[5]}, null, false));
                                    break;

                                // Large screens use two rows: slots 0-1, then slots 2 to 5
                                // together; again six style blocks are read by index.
                                case LARGE:
                                    rows.add(new RowItem(RowType.CUSTOM_TILE_VIEW.getNumVal(), editorialSection, style,
                                            new EditorialBlockConstraints[]{(EditorialBlockConstraints) style.entries.get(0), (EditorialBlockConstraints) style.entries.get(1)},
                                            new VMCollectable[]{collectables[0], collectables[1]}, null, false));

                                    rows.add(new RowItem(RowType.CUSTOM_TILE_VIEW_TYPE_I.getNumVal(), editorialSection, style,
                                            new EditorialBlockConstraints[]{(EditorialBlockConstraints) style.entries.get(2), (EditorialBlockConstraints) style.entries.get(3), (EditorialBlockConstraints) style.entries.get(4), (EditorialBlockConstraints) style.entries.get(5)},
                                            new VMCollectable[]{collectables[2], collectables[3], collectables[4], collectables[5]}, null, false));

                                    break;

                                case XLARGE:
                                case XXLARGE:
                                    // The largest sizes put every style block and all six slots
                                    // into one tile row; this row uses the short constructor, so
                                    // it is full width with no style list.
                                    EditorialBlockConstraints[] foo = new EditorialBlockConstraints[style.entries.size()];
                                    foo = style.entries.toArray(foo);
                                    rows.add(new RowItem(RowType.CUSTOM_TILE_VIEW.getNumVal(), editorialSection, style, foo, collectables));
                                    break;

                                default:
                                    break;
                            }
                            rows.add(new RowItem(RowType.FOOTER.getNumVal(), editorialSection, style, null, null));
                        }
                        else if (type.equals(VMEditorialSectionStyle.carouselKey)) {
                            // Carousel layout: one CAROUSEL row holding only the first entry and
                            // the first style block, followed by a footer.
                            EditorialBlockConstraints block;
                            if (style.entries.size() > 0) block = (EditorialBlockConstraints) style.entries.get(0);
                            else block = (EditorialBlockConstraints) style.entries.get(style.entries.size()-1);
                            rows.add(new RowItem(RowType.CAROUSEL.getNumVal(),editorialSection, style, new EditorialBlockConstraints[] { block }, new VMCollectable[] { entries[0] }));
                            rows.add(new RowItem(RowType.FOOTER.getNumVal(), editorialSection, style, null, null));
                        }
                        else if (type.equals(VMEditorialSectionStyle.l8Key)) {
                            // Layout-of-eight: pads the entries to exactly eight slots, as the
                            // top-six branch does with six.
                            VMCollectable[] collectables = new VMCollectable[8];
                            for (int j=0 ;j<8;j++) {
                                if (entries.length > j)
                                    collectables[j] = entries[j];
                                else
                                    collectables[j] = null;
                            }

                            switch (sizes) {
                                case XSMALL:
                                case SMALL:
                                    // Small screens get one tile per row, with the block index
                                    // clamped to the last block when the style has fewer than
                                    // eight.
                                    for (int j = 0; j < 8; j++) {
                                        EditorialBlockConstraints block;
                                        if (style.entries.size() > j) {
                                            block = (EditorialBlockConstraints) style.entries.get(j);
                                        } else {
                                            block = (EditorialBlockConstraints) style.entries.get(style.entries.size() - 1);
                                        }

                                        // Slot 0 keeps the plain tile type, slots 1, 4 and 7
                                        // become TYPE_I and slots 2, 3, 5 and 6 TYPE_II.
                                        int type2 = RowType.CUSTOM_TILE_VIEW.getNumVal();
                                        switch (j) {
                                            case 1:
                                            case 4:
                                            case 7:
                                                type2 = RowType.CUSTOM_TILE_VIEW_TYPE_I.getNumVal();
                                                break;
                                            case 2:
                                            case 3:
                                            case 5:
                                            case 6:
                                                type2 = RowType.CUSTOM_TILE_VIEW_TYPE_II.getNumVal();
                                                break;
                                            default:
                                                break;
                                        }

                                        rows.add(new RowItem(type2, editorialSection, style, new EditorialBlockConstraints[]{block}, new VMCollectable[]{collectables[j]}, null, false));
                                    }
                                    break;

                                // Medium screens group the slots as 0, 1, 2-3, 4, 5-6 and 7 across
                                // six rows, reading eight style blocks by index.
                                case MEDIUM:
                                    rows.add(new RowItem(RowType.CUSTOM_TILE_VIEW.getNumVal(), editorialSection, style, new EditorialBlockConstraints[] { (EditorialBlockConstraints) style.entries.get(0) }, new VMCollectable[] { collectables[0] }, null, false));
                                    rows.add(new RowItem(RowType.CUSTOM_TILE_VIEW_TYPE_I.getNumVal(), editorialSection, style, new EditorialBlockConstraints[] { (EditorialBlockConstraints) style.entries.get(1) }, new VMCollectable[] { collectables[1] }, null, false));
                                    rows.add(new RowItem(RowType.CUSTOM_TILE_VIEW_TYPE_II.getNumVal(), editorialSection, style, new EditorialBlockConstraints[] { (EditorialBlockConstraints) style.entries.get(2), (EditorialBlockConstraints) style.entries.get(3) }, new VMCollectable[] { collectables[2], collectables[3] }, null, false));
                                    rows.add(new RowItem(RowType.CUSTOM_TILE_VIEW_TYPE_I.getNumVal(), editorialSection, style, new EditorialBlockConstraints[] { (EditorialBlockConstraints) style.entries.get(4) }, new VMCollectable[] { collectables[4] }, null, false));
                                    rows.add(new RowItem(RowType.CUSTOM_TILE_VIEW_TYPE_II.getNumVal(), editorialSection, style, new EditorialBlockConstraints[] { (EditorialBlockConstraints) style.entries.get(5), (EditorialBlockConstraints) style.entries.get(6) }, new VMCollectable[] { collectables[5], collectables[6] }, null, false));
                                    rows.add(new RowItem(RowType.CUSTOM_TILE_VIEW_TYPE_I.getNumVal(), editorialSection, style, new EditorialBlockConstraints[] { (EditorialBlockConstraints) style.entries.get(7) }, new VMCollectable[] { collectables[7] }, null, false));
                                    break;

                                // Large screens pair the slots as 2-0, 1-3, 5-4 and 7-6, keeping
                                // each block beside its slot; only the first row carries the
                                // style's blocks list.
                                case LARGE:
                                    rows.add(new RowItem(RowType.CUSTOM_TILE_VIEW.getNumVal(), editorialSection, style, new EditorialBlockConstraints[] { (EditorialBlockConstraints) style.entries.get(2), (EditorialBlockConstraints) style.entries.get(0) }, new VMCollectable[] { collectables[2], collectables[0] }, style.blocks, false));
                                    rows.add(new RowItem(RowType.CUSTOM_TILE_VIEW_TYPE_I.getNumVal(), editorialSection, style, new EditorialBlockConstraints[] { (EditorialBlockConstraints) style.entries.get(1), (EditorialBlockConstraints) style.entries.get(3) }, new VMCollectable[] { collectables[1], collectables[3] }, null, false));
                                    rows.add(new RowItem(RowType.CUSTOM_TILE_VIEW_TYPE_II.getNumVal(), editorialSection, style, new EditorialBlockConstraints[] { (EditorialBlockConstraints) style.entries.get(5), (EditorialBlockConstraints) style.entries.get(4)  }, new VMCollectable[] { collectables[5], collectables[4] }, null, false));
                                    rows.add(new RowItem(RowType.CUSTOM_TILE_VIEW_TYPE_I.getNumVal(), editorialSection, style, new EditorialBlockConstraints[] { (EditorialBlockConstraints) style.entries.get(7), (EditorialBlockConstraints) style.entries.get(6)  }, new VMCollectable[] { collectables[7], collectables[6] }, null, false));
                                    break;

                                case XLARGE:
                                case XXLARGE:
                                    // The largest sizes use two rows: slots 1 and 4 with the
                                    // blocks list, then the remaining six slots in index order.
                                    rows.add(new RowItem(RowType.CUSTOM_TILE_VIEW.getNumVal(), editorialSection, style, new EditorialBlockConstraints[] { (EditorialBlockConstraints) style.entries.get(1), (EditorialBlockConstraints) style.entries.get(4) }, new VMCollectable[] { collectables[1], collectables[4] }, style.blocks, false));
                                    rows.add(new RowItem(RowType.CUSTOM_TILE_VIEW_TYPE_I.getNumVal(), editorialSection, style, new EditorialBlockConstraints[] { (EditorialBlockConstraints) style.entries.get(0), (EditorialBlockConstraints) style.entries.get(2), (EditorialBlockConstraints) style.entries.get(3), (EditorialBlockConstraints) style.entries.get(5), (EditorialBlockConstraints) style.entries.get(6), (EditorialBlockConstraints) style.entries.get(7)   },
                                            new VMCollectable[] { collectables[0], collectables[2], collectables[3], collectables[5], collectables[6], collectables[7] }, null, false));
                                    break;

                                default:
                                    break;
                            }
                            rows.add(new RowItem(RowType.FOOTER.getNumVal(), editorialSection, style, null, null));
                        }
                    }
                }
            }
        }

        // Tells the list view that the rows changed, whether or not any rows were built.
        notifyDataSetChanged();
    }


    /**
     * Stores the ad config. If a banner view already exists it is updated in place; otherwise the
     * rows are rebuilt and the data set invalidated, so the list asks for fresh views and the next
     * banner row is created from this config.
     */
    public void setBannerData(AdViewConfig bannerData) {
        this.bannerData = bannerData;
        if (banner != null) {
            banner.setAdListener(bannerData);
        } else {
            buildRows();
            this.notifyDataSetInvalidated();
        }
    }

    /**
     * Same as setSeriesItem; both hold the adapter's lock while the rows are rebuilt.
     */
    public synchronized void updateSeriesItem(VMSeriesItem item) {
        setSeriesItem(item);
    }

    /**
     * Replaces the series and rebuilds all rows at once; buildRows runs inside this method's lock,
     * as it is synchronized on the same object.
     */
    public synchronized void setSeriesItem(VMSeriesItem seriesItem) {
        this.seriesItem = seriesItem;
        buildRows();
    }

    /**
     * Row count of the last build; rows is set by the constructor, so this does not see a null
     * list.
     */
    @Override
    public int getCount() {
        return rows.size();
    }

    /**
     * Returns the RowItem at the position, or null when the position is past the end of the rows.
     */
    @Override
    public Object getItem(int position) {
        if (rows != null && rows.size() > position)
            return rows.get(position);
        return null;
    }

    /**
     * Every row reports id 0, so rows have no stable ids.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Nine types, one per RowType constant, so every numVal from 0 to 8 is a valid view type for
     * the list view.
     */
    @Override
    public int getViewTypeCount() {
        return 9;
    }

    /**
     * Returns the row's numVal, or 0 (VAANDEL) when the position is out of range.
     */
    @Override
    public int getItemViewType(int position) {
        if (rows != null && rows.size() > position)
            return rows.get(position).viewType;
        return 0;
    }

    /**
     * Reuses or builds the wrapper for a row, then fills it from the RowItem. Each row's view sits
     * as the only child of a RelativeLayout wrapper, and the wrapper is what the list view
     * recycles.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowItem item = (RowItem) getItem(position);
        int type = getItemViewType(position);

        // Indexing the values array by numVal works only because each constant's numVal equals its
        // declaration position.
        RowType rowType = RowType.rowTypeValues[type];
        View v = null;
        // Positions are shown only when the section's settings have show_positions set; a missing
        // item turns them off.
        boolean showPositions = item != null && item.item != null && item.item.settings.getBooleanValue("show_positions", false);

        // Rebuild the row when the recycled view was created for another screen size
        boolean reCreate = false;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag == null) {
                reCreate = true;
            } else {
                // A wrapper tagged with another size class is rebuilt, so tiles sized for the old
                // class are not reused; a tag that is not a VMSizes keeps reCreate false.
                if (tag instanceof VMSizes) {
                    reCreate = !sizes.equals(tag);
                }
            }
        }
        if (convertView != null && !reCreate) {
            // The list view only passes back a wrapper made for the same view type, so its first
            // child already has the class the switch below casts to.
            v = ((ViewGroup)convertView).getChildAt(0);
        } else {

            switch (rowType) {
                case VAANDEL:
                    v = new EditorialVaandelView(context);
                    break;
                case CAROUSEL:
                    v = new EditorialCarouselView(context);
                    break;
                case CARD:
                    // Card views get the show flags only when they are created; a reused card
                    // keeps the flags it was built with.
                    v = new EditorialCardView(context);
                    ((EditorialCardView)v).setShowVOD(showVod);
                    ((EditorialCardView)v).setShowAiringData(showAiringData);
                    ((EditorialCardView)v).setShowOtherChannels(showOtherChannels);
                    break;
                case CUSTOM_TILE_VIEW:
                case CUSTOM_TILE_VIEW_TYPE_I:
                case CUSTOM_TILE_VIEW_TYPE_II:
                case CUSTOM_TILE_VIEW_TYPE_III:
                    v = new EditorialContraintedTileGroup(context);
                    break;
                case FOOTER:
                    v = new RelativeLayout(context);
                    break;
                case BANNER:
                    // Three banner cases: ad config gives a visible ad banner, no bitmap gives an
                    // empty banner that is hidden, and a bitmap gives a visible image banner with
                    // text.
                    boolean bannerVisible = false;
                    if (this.bannerData != null) {
                        // Storing the view in the field lets setBannerData later update this
                        // banner without a rebuild.
                        banner = new VMBannerView(context, bannerData);
                        bannerVisible = true;
                    } else if (this.bannerBitmap == null) {
                        banner = new VMBannerView(context);
                    } else {
                        banner = new VMBannerView(context,bannerBitmap,bannerText);
                        bannerVisible = true;
                    }

                    banner.setIsPanel(true);
                    banner.setCenterBanner(true);
                    banner.setAdTextVisible(true);
                    banner.setZone(zone);
                    banner.setTag("banner");

                    // The width and vertical padding come from dp values for the current size
                    // class, turned into pixels.
                    int desiredWidth = Util.dpToPx(context, VMEditorialSectionStyle.widthFor(sizes));
                    int margins = Util.dpToPx(context,VMEditorialSectionStyle.marginFor(sizes));
                    banner.setPadding(0, margins, 0, margins);

                    banner.setBannerMargins(0, 0);

                    banner.setVisibility(bannerVisible ? View.VISIBLE : View.GONE);
                    banner.setImageHorizontallyStretched(true);

                    v = banner;

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
                    if (params != null) {
                        // The width is applied only when the converted width is above zero;
                        // otherwise the params keep their existing width.
                        if (desiredWidth > 0) {
                            params.width = desiredWidth;
                            banner.setWidth(desiredWidth);
                        }
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    } else {
                        // A banner with no layout params gets match-parent width and wrap-content
                        // height, centered inside the wrapper.
                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        if (desiredWidth > 0) {
                            banner.setWidth(desiredWidth);
                            params.width = desiredWidth;
                        }
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    }
                    banner.setLayoutParams(params);
                    break;
                default:
                    v = null;
                    break;
            }
            // New wrapper holding the row view; it is tagged with the size class so the reuse
            // check above can compare it next time.
            convertView = new RelativeLayout(context);
            ((RelativeLayout)convertView).addView(v);
            convertView.setTag(sizes);
        }

        // Binding runs on both new and reused views, so it must set all row-specific data each
        // time.
        if (v != null) {
            // CARD has no case here and falls to default, where it gets its constraints and data.
            switch (rowType) {
                case VAANDEL:
                    ((EditorialVaandelView) v).setupView(item);
                    ((EditorialVaandelView) v).applyTint(item);
                    break;
                case CAROUSEL:
                    ((EditorialCarouselView) v).bind(item);
                    break;
                case CUSTOM_TILE_VIEW:
                case CUSTOM_TILE_VIEW_TYPE_I:
                case CUSTOM_TILE_VIEW_TYPE_II:
                case CUSTOM_TILE_VIEW_TYPE_III:
                    ((EditorialContraintedTileGroup) v).bind(item, showPositions);
                    break;
                case BANNER:
                    // The wrapper keeps full width and wraps to the banner's height, so a hidden
                    // banner takes no space.
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    break;
                case FOOTER:
                    // Footer height is the style's end spacing in dp, converted to pixels; a
                    // missing item gives a zero-height footer.
                    int height = item != null ? item.style.endSpacing : 0;
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.dpToPx(context, height)));

                    break;
                default:
                    // Card rows use the section style and their single block at index 0.
                    if (item != null && v instanceof EditorialCardView)
                        ((EditorialCardView)v).setUpConstraints(item.style, item.styles[0]);
                    // Any EditorialItem gets the premium flag before its data is filled.
                    if (item != null && v instanceof EditorialItem) {
                        ((EditorialItem)v).setShowPremium(showPremium);
                        ((EditorialItem)v).fillData(item.collectables, showPositions);
                    }
                    break;
            }
        }
        return convertView;
    }

    /**
     * One list row: its view type, the section it belongs to, the section style, and the style
     * blocks paired by index with the collectables they lay out.
     */
    public static class RowItem {
        public final int viewType;
        public final VMSeriesItem item;
        public final VMEditorialSectionStyle style;
        public final EditorialBlockConstraints[] styles;
        /**
         * Extra blocks list passed only to some tile rows; null for all other rows.
         */
        public final ArrayList<EditorialBlockConstraints> styleList;
        /**
         * True from the short constructor; every row built with the long constructor in this file
         * passes false.
         */
        public final boolean fullWidth;

        public final VMCollectable[] collectables;

        /**
         * Short form used for headers, cards, carousels, footers, the banner and the largest
         * top-six row: no style list, full width.
         */
        public RowItem(int viewType, VMSeriesItem item, AdLayout style, EditorialBlockConstraints[] styles, VMCollectable[] collectables) {
            this(viewType, item, style, styles, collectables, null, true);
        }
        public RowItem(int viewType, VMSeriesItem item, AdLayout style, EditorialBlockConstraints[] styles, VMCollectable[] collectables, ArrayList<EditorialBlockConstraints> styleList, boolean fullWidth) {
            this.viewType = viewType;
            this.item = item;
            // The layout must be a VMEditorialSectionStyle; any other AdLayout makes this cast
            // throw.
            this.style = (VMEditorialSectionStyle) style;
            this.styles = styles;
            this.styleList = styleList;
            this.collectables = collectables;
            this.fullWidth = fullWidth;
        }
    }

    /**
     * Row kinds; each numVal is the view type reported to the list view and must match the
     * constant's position, because getView looks types up by index.
     */
    public enum RowType {
        VAANDEL (0),
        CAROUSEL (1),
        CARD (2),
        CUSTOM_TILE_VIEW (3),
        BANNER (4),
        FOOTER (5),
        CUSTOM_TILE_VIEW_TYPE_I (6),
        CUSTOM_TILE_VIEW_TYPE_II (7),
        CUSTOM_TILE_VIEW_TYPE_III (8);

        /**
         * Cached copy of values(), so getView does not create a new array on every call.
         */
        public static final RowType[] rowTypeValues = RowType.values();
        private final int numVal;

        RowType(int numVal){
            this.numVal = numVal;
        }

        public int getNumVal(){
            return numVal;
        }
    }
}
