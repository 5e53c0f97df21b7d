/*
 * Builds layout descriptions for editorial sections for a given screen size. select maps a key
 * string to one of four static factories, and each factory fills a fresh instance with spacing,
 * display flags and an ordered list of positioned block constraints. The factories store marginFor
 * (or paddingFor) in the inherited width field and widthFor in the inherited height field. The
 * offset helpers read height, so height must be set before any entry is built. Each block
 * constraint takes its SizeSpec from one of the six spec factories at the end, chosen by the
 * block's own size tier.
 */
package nl.melveza.android.ellano.vertigo.editorial;

import java.util.ArrayList;

import nl.mirofen.android.lib.VMSizes;
import nl.mirofen.android.lib.models.user.VMAccessLevel;

import app.layout.AdLayout;
import app.support.ImageSize;

/**
 * Instances serve as the selector, through select, and as the layouts it returns; select ignores
 * the state of the instance it is called on.
 */
public class VMEditorialSectionStyle extends AdLayout {


    /**
     * Placement tag for a block; among the code here only CONTENT is passed, and only by the logo
     * blocks of createL8Style.
     */
    public static enum VMViewLocation {
        HEADER,
        CONTENT,
        FOOTER
    }

    /**
     * Keys accepted by select, compared with equals; as they are not final, reassigning one
     * changes which key reaches which factory.
     */
    public static String cardsKey = "cards";
    public static String top6Key = "top6";
    public static String carouselKey = "carousel";
    public static String l8Key = "l8";


    /**
     * One positioned block. The superclass takes the width, height, size tier and x and y offsets.
     * This class adds an image style and an optional view class and location, and replaces spec
     * with the SizeSpec of the block's own tier, which often differs from the screen size given to
     * the section factory.
     */
    public static class EditorialBlockConstraints extends SizeEntry {

        public ImageSize imageStyle;

        public VMViewLocation viewLocation;

        public Class<?> viewClass;

        public EditorialBlockConstraints(
                final int widthIn,
                final int heightIn,
                final VMSizes sizes,
                final int x,
                final int y,
                final ImageSize imageStyle,
                final Class<?> viewClass,
                final VMViewLocation viewLocation
        ) {
            // The superclass constructor runs first, so the switch below overwrites any spec it
            // set; a tier outside the six cases keeps that value, and a null tier makes the switch
            // throw NullPointerException.
            super(widthIn, heightIn, sizes, x, y);
            this.imageStyle = imageStyle;
            this.viewLocation = viewLocation;
            this.viewClass = viewClass;

            switch (sizes) {
                case MEDIUM:
                    this.spec = VMEditorialSectionStyle.mediumConstraints();
                    break;

                case SMALL:
                    this.spec = VMEditorialSectionStyle.smallConstraints();
                    break;

                case LARGE:
                    this.spec = VMEditorialSectionStyle.largeConstraints();
                    break;

                case XLARGE:
                    this.spec = VMEditorialSectionStyle.xlargeConstraints();
                    break;

                case XXLARGE:
                    this.spec = VMEditorialSectionStyle.xxlargeConstraints();
                    break;

                case XSMALL:
                    this.spec = VMEditorialSectionStyle.xsmallConstraints();
                    break;
            }
        }


        /**
         * Shorter form used for ordinary content blocks: viewClass and viewLocation stay null, and
         * toString prints them as null.
         */
        public EditorialBlockConstraints(final int widthIn, final int heightIn, final VMSizes sizes, final int x, final int y, ImageSize imageStyle) {
            super(widthIn, heightIn, sizes, x, y);
            this.imageStyle = imageStyle;

            switch (sizes) {
                case LARGE:
                    this.spec = VMEditorialSectionStyle.largeConstraints();
                    break;

                case MEDIUM:
                    this.spec = VMEditorialSectionStyle.mediumConstraints();
                    break;

                case SMALL:
                    this.spec = VMEditorialSectionStyle.smallConstraints();
                    break;

                case XLARGE:
                    this.spec = VMEditorialSectionStyle.xlargeConstraints();
                    break;

                case XXLARGE:
                    this.spec = VMEditorialSectionStyle.xxlargeConstraints();
                    break;

                case XSMALL:
                    this.spec = VMEditorialSectionStyle.xsmallConstraints();
            }
        }

        
        @Override
        public String toString() {
            return "[VMEditorialBlockConstraints viewClass=" + this.viewClass + ", viewLocation=" + this.viewLocation + ", imageStyle=" + this.imageStyle + "]";
        }
    }

    /**
     * Defaults to the free level; createTop6Style and createL8Style raise it to premium, while the
     * cards and carousel layouts keep the default.
     */
    public VMAccessLevel accessLevel = VMAccessLevel.getFree();
    public boolean padded = false;
    /**
     * Set to true by createTop6Style, createCardsStyle and createL8Style; the carousel layout
     * leaves it false.
     */
    public boolean scrollable = false;
    /**
     * Set only by createL8Style, for every size.
     */
    public boolean wrapContent = false;
    /**
     * Cleared only by createL8Style, and only for LARGE, XLARGE and XXLARGE, the same sizes that
     * receive a logo block.
     */
    public boolean visible = true;


    /**
     * Each factory derives these from marginFor. Cards uses the margin minus 9 for the start,
     * giving 3 on LARGE and 7 on MEDIUM. No factory here changes bottomSpacing, so it stays 0.
     */
    public int startSpacing = 0;
    public int topSpacing = 0;
    public int endSpacing = 0;
    public int bottomSpacing = 0;


    /**
     * Extra blocks kept apart from entries. Only createL8Style fills this, and only for LARGE,
     * XLARGE and XXLARGE, so on every other layout it is null and readers must check for that.
     */
    public ArrayList<EditorialBlockConstraints> blocks;

    /**
     * True only on layouts from createCardsStyle.
     */
    public boolean fixedHeight = false;

    // x offset of a block aligned to the left edge of the centred section
    public int negativeHalfWidth() {
        // Reads height, where the factories store widthFor: on LARGE, 568 / 2 * -1 gives -284. The
        // division runs before the negation and truncates, which changes nothing for the even
        // widths used here.
        return this.height / 2 * -1;
    }

    // x offset of a block of the given width aligned to the right edge of the centred section
    public int halfWidthOffset(final int width) {
        // With the LARGE value 568 and a 278 wide block this gives 284 - 278 = 6, so two such
        // blocks at -284 and 6 leave a gap of 12, the LARGE margin.
        return this.height / 2 - width;
    }

    // x offset that centres a block of the given width
    public int negativeHalf(final int width) {
        // Does not depend on the section's stored width: 350 gives -175.
        return -width / 2;
    }

    /**
     * Returns 12 for LARGE, XLARGE, XXLARGE and any other non-null size, and 16 for MEDIUM, SMALL
     * and XSMALL. The default label shares the large group, so every branch assigns a value, and a
     * null size throws NullPointerException at the switch.
     */
    public static int marginFor(final VMSizes sizes) {
        int totalMargin = 12;

        switch (sizes) {
            case LARGE:
            case XLARGE:
            case XXLARGE:
            default:
                totalMargin = 12;
                break;

            case MEDIUM:
            case SMALL:
            case XSMALL:
                totalMargin = 16;
                break;
        }

        return totalMargin;
    }

    /**
     * Used only by createCardsStyle, which stores it as the layout width: 24 for the large group
     * and any unlisted size, 16 for MEDIUM, SMALL and XSMALL.
     */
    public static int paddingFor(final VMSizes sizes) {
        int padding = 24;

        switch (sizes) {
            case LARGE:
            case XLARGE:
            case XXLARGE:
            default:
                padding = 24;
                break;

            case MEDIUM:
            case SMALL:
            case XSMALL:
                padding = 16;
                break;
        }


        return padding;
    }

    /**
     * Span that blocks are laid out across: LARGE 568, XLARGE and XXLARGE 786, MEDIUM 382, and
     * SMALL, XSMALL or any other size 290. The full-width entries of the carousel and cards
     * layouts use these same numbers as their block widths.
     */
    public static int widthFor(final VMSizes sizes) {
        int width = 290;

        switch (sizes) {
            case LARGE:
                width = 568;
                break;

            case XLARGE:
            case XXLARGE:
                width = 786;
                break;

            case MEDIUM:
                width = 382;
                break;

            case SMALL:
            case XSMALL:
            default:
                width = 290;
                break;

        }

        return width;
    }

    /**
     * Six blocks built from pairs of squares and wide blocks. Only the first row has y 0; later
     * blocks use the margin or sums of margin and block heights.
     */
    public static AdLayout createTop6Style(final VMSizes sizes) {
        final VMEditorialSectionStyle layout = new VMEditorialSectionStyle();
        layout.accessLevel = VMAccessLevel.getPremium();
        final int margin = VMEditorialSectionStyle.marginFor(sizes);
        layout.width = margin;
        layout.viewClass = EditorialSectionView.class;
        layout.endSpacing = margin * 2;
        layout.startSpacing = margin;
        layout.topSpacing = margin;
        // Must come before the switch, because negativeHalfWidth and halfWidthOffset read height
        // and would otherwise compute offsets from a value other than widthFor.
        layout.height = VMEditorialSectionStyle.widthFor(sizes);
        layout.scrollable = true;
        layout.padded = true;

        switch (sizes) {
            case LARGE:
                // LARGE, with margin 12 and span 568. The first pair sits at -284 and 284 - 278 =
                // 6. The 350 wide blocks sit at 284 - 350 = -66, ending at the right edge, and the
                // 206 squares start at the left edge. The fourth block's y is 12 + 206 + 12 = 230
                // and the sixth's is 12 + 262 + 12 = 286.
                layout.entries.add(new EditorialBlockConstraints(278, 278, VMSizes.MEDIUM, layout.negativeHalfWidth(), 0, ImageSize.getSquare183()));
                layout.entries.add(new EditorialBlockConstraints(278, 278, VMSizes.MEDIUM, layout.halfWidthOffset(278), 0, ImageSize.getSquare183()));
                layout.entries.add(new EditorialBlockConstraints(350, 262, VMSizes.LARGE, layout.halfWidthOffset(350), margin, ImageSize.getUltraWide150()));
                layout.entries.add(new EditorialBlockConstraints(206, 206, VMSizes.SMALL, layout.negativeHalfWidth(), margin + 206 + margin, ImageSize.getSquare206()));
                layout.entries.add(new EditorialBlockConstraints(206, 206, VMSizes.SMALL, layout.negativeHalfWidth(), margin, ImageSize.getSquare206()));
                layout.entries.add(new EditorialBlockConstraints(350, 150, VMSizes.MEDIUM, layout.halfWidthOffset(350), margin + 262 + margin, ImageSize.getUltraWide150()));
                break;
            case XLARGE:
            case XXLARGE:
                // XLARGE and XXLARGE share span 786 and margin 12. Squares sit at -393 and 393 -
                // 206 = 187, and the 350 wide blocks are centred at -175. The second row's y
                // values are 12 + 206 = 218 and 12 + 262 = 274.
                layout.entries.add(new EditorialBlockConstraints(206, 206, VMSizes.SMALL, layout.negativeHalfWidth(), 0, ImageSize.getSquare206()));
                layout.entries.add(new EditorialBlockConstraints(206, 206, VMSizes.SMALL, layout.halfWidthOffset(206), 0, ImageSize.getSquare206()));
                layout.entries.add(new EditorialBlockConstraints(350, 262, VMSizes.LARGE, layout.negativeHalf(350), 0, ImageSize.getUltraWide150()));

                layout.entries.add(new EditorialBlockConstraints(206, 206, VMSizes.SMALL, layout.negativeHalfWidth(), margin + 206, ImageSize.getSquare206()));
                layout.entries.add(new EditorialBlockConstraints(206, 206, VMSizes.SMALL, layout.halfWidthOffset(206), margin + 206, ImageSize.getSquare206()));
                layout.entries.add(new EditorialBlockConstraints(350, 150, VMSizes.MEDIUM, layout.negativeHalf(350), margin + 262, ImageSize.getUltraWide150()));

                break;

            case MEDIUM:
                // MEDIUM, with margin 16 and span 382. Squares sit at -191 and 191 - 183 = 8, so
                // 183 + 16 + 183 fills 382 exactly. The 382 wide blocks start at -191 and fill the
                // span alone.
                layout.entries.add(new EditorialBlockConstraints(183, 183, VMSizes.SMALL, layout.negativeHalfWidth(), 0, ImageSize.getSquare183()));
                layout.entries.add(new EditorialBlockConstraints(183, 183, VMSizes.SMALL, layout.halfWidthOffset(183), 0, ImageSize.getSquare183()));
                layout.entries.add(new EditorialBlockConstraints(382, 286, VMSizes.XLARGE, layout.negativeHalfWidth(), margin, ImageSize.getUltraWide164()));

                layout.entries.add(new EditorialBlockConstraints(183, 183, VMSizes.SMALL, layout.negativeHalfWidth(), margin, ImageSize.getSquare183()));
                layout.entries.add(new EditorialBlockConstraints(183, 183, VMSizes.SMALL, layout.halfWidthOffset(183), margin, ImageSize.getSquare183()));
                layout.entries.add(new EditorialBlockConstraints(382, 164, VMSizes.LARGE, layout.negativeHalfWidth(), margin, ImageSize.getUltraWide164()));

                break;

            case SMALL:
            case XSMALL:
                // SMALL and XSMALL stack six full-span 290 blocks at -145, each after the first
                // with y equal to the margin 16. A size outside the listed cases adds no block.
                layout.entries.add(new EditorialBlockConstraints(290, 163, VMSizes.MEDIUM, layout.negativeHalfWidth(), 0, ImageSize.getWide163()));
                layout.entries.add(new EditorialBlockConstraints(290, 163, VMSizes.MEDIUM, layout.negativeHalfWidth(), margin, ImageSize.getWide163()));
                layout.entries.add(new EditorialBlockConstraints(290, 217, VMSizes.LARGE, layout.negativeHalfWidth(), margin, ImageSize.getStandard217()));

                layout.entries.add(new EditorialBlockConstraints(290, 163, VMSizes.MEDIUM, layout.negativeHalfWidth(), margin, ImageSize.getWide163()));
                layout.entries.add(new EditorialBlockConstraints(290, 163, VMSizes.MEDIUM, layout.negativeHalfWidth(), margin, ImageSize.getWide163()));
                layout.entries.add(new EditorialBlockConstraints(290, 124, VMSizes.MEDIUM, layout.negativeHalfWidth(), margin, ImageSize.getUltraWide124()));
        }


        return layout;
    }

    /**
     * One full-span block per size. Access stays free and scrollable stays false, unlike the other
     * three layouts.
     */
    public static AdLayout createCarouselStyle(final VMSizes sizes) {
        final VMEditorialSectionStyle layout = new VMEditorialSectionStyle();

        layout.width = marginFor(sizes);
        layout.viewClass = EditorialSectionCarouselView.class;
        layout.height = widthFor(sizes);
        layout.padded = true;

        // The chained assignment gives both spacings the margin just stored in width, e.g. 12 on
        // LARGE and 16 on MEDIUM.
        layout.topSpacing = layout.startSpacing = layout.width;

        switch (sizes) {
            case LARGE:
                // Each case places a single block at negativeHalfWidth with the full widthFor
                // width, e.g. -284 plus 568 on LARGE, so the block covers the span exactly.
                layout.entries.add(new EditorialBlockConstraints(568, 150, VMSizes.LARGE, layout.negativeHalfWidth(), 0, ImageSize.getUltraWide243()));
                break;

            case XLARGE:
            case XXLARGE:
                layout.entries.add(new EditorialBlockConstraints(786, 150, VMSizes.XLARGE, layout.negativeHalfWidth(), 0, ImageSize.getUltraWide337()));
                break;

            case SMALL:
            case XSMALL:
                layout.entries.add(new EditorialBlockConstraints(290, 124, VMSizes.MEDIUM, layout.negativeHalfWidth(), 0, ImageSize.getUltraWide124()));
                break;

            case MEDIUM:
                layout.entries.add(new EditorialBlockConstraints(382, 164, VMSizes.LARGE, layout.negativeHalfWidth(), 0, ImageSize.getUltraWide164()));
        }

        return layout;
    }

    /**
     * Unlike the other factories, this stores paddingFor rather than marginFor in width and sets
     * fixedHeight. Spacing still comes from marginFor: LARGE gives width 24, startSpacing 3,
     * topSpacing 12 and endSpacing 24.
     */
    public static AdLayout createCardsStyle(final VMSizes sizes) {
        final VMEditorialSectionStyle layout = new VMEditorialSectionStyle();
        layout.width = VMEditorialSectionStyle.paddingFor(sizes);
        layout.viewClass = EditorialSectionCardView.class;
        layout.height = VMEditorialSectionStyle.widthFor(sizes);
        layout.padded = true;
        layout.scrollable = true;
        layout.startSpacing = VMEditorialSectionStyle.marginFor(sizes) - 9;
        layout.topSpacing = VMEditorialSectionStyle.marginFor(sizes);
        layout.endSpacing = VMEditorialSectionStyle.marginFor(sizes) * 2;
        layout.fixedHeight = true;

        switch (sizes) {
            case LARGE:
                // As with the carousel, one full-span block per size, here with heights 135, 180
                // or 130 depending on the size.
                layout.entries.add(new EditorialBlockConstraints(568, 135, VMSizes.MEDIUM, layout.negativeHalfWidth(), 0, ImageSize.getWide135()));
                break;

            case XLARGE:
            case XXLARGE:
                layout.entries.add(new EditorialBlockConstraints(786, 180, VMSizes.LARGE, layout.negativeHalfWidth(), 0, ImageSize.getWide180()));
                break;

            case SMALL:
            case XSMALL:
                layout.entries.add(new EditorialBlockConstraints(290, 130, VMSizes.SMALL, layout.negativeHalfWidth(), 0, ImageSize.getSquare130()));
                break;

            case MEDIUM:
                layout.entries.add(new EditorialBlockConstraints(382, 130, VMSizes.MEDIUM, layout.negativeHalfWidth(), 0, ImageSize.getSquare130()));
                break;
        }


        return layout;
    }

    /**
     * Returns the concrete type, unlike the other factories. Every listed size gets eight entries.
     * LARGE, XLARGE and XXLARGE also get a logo block in blocks and visible false. Start and end
     * spacing are twice the margin, e.g. 24 on LARGE.
     */
    public static VMEditorialSectionStyle createL8Style(final VMSizes sizes) {
        final VMEditorialSectionStyle layout = new VMEditorialSectionStyle();
        layout.width = marginFor(sizes);
        layout.viewClass = EditorialSectionView.class;
        layout.height = widthFor(sizes);
        layout.accessLevel = VMAccessLevel.getPremium();
        layout.scrollable = true;
        layout.padded = true;
        layout.wrapContent = true;

        // Read back from width, so the switch uses the marginFor value: 12 or 16.
        final int margin = layout.width;
        layout.endSpacing =  layout.startSpacing = layout.width * 2;

        switch (sizes) {

            case LARGE:
                layout.visible = false;
                // Overrides the 568 from widthFor before any offset is computed. On LARGE,
                // negativeHalfWidth then gives -279 and halfWidthOffset(382) gives 279 - 382 =
                // -103. Placing this line after the entries would shift every block.
                layout.height = 558;

                layout.blocks = new ArrayList<>();
                // Logo block at x = -279 + 17 = -262 and y = 4, with no image style but with a
                // view class and location; it goes into blocks, not entries.
                layout.blocks.add(new VMEditorialSectionStyle.EditorialBlockConstraints(130, 106, VMSizes.XLARGE, layout.negativeHalfWidth() + 17, 4, null, VMEditorialLogoView.class, VMViewLocation.CONTENT));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(382, 286, VMSizes.XLARGE, layout.halfWidthOffset(382), 0, ImageSize.getUltraWide164()));

                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(382, 164, VMSizes.LARGE, layout.negativeHalfWidth(), margin, ImageSize.getUltraWide164()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(164, 164, VMSizes.XSMALL, layout.negativeHalfWidth(), 122, ImageSize.getStandard262()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(164, 164, VMSizes.XSMALL, layout.halfWidthOffset(164), margin, ImageSize.getStandard262()));

                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(382, 164, VMSizes.LARGE, layout.halfWidthOffset(382), margin, ImageSize.getUltraWide164()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(164, 164, VMSizes.XSMALL, layout.negativeHalfWidth(), margin, ImageSize.getStandard262()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(164, 164, VMSizes.XSMALL, layout.halfWidthOffset(164), margin, ImageSize.getStandard262()));

                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(382, 164, VMSizes.LARGE, layout.negativeHalfWidth(), margin, ImageSize.getUltraWide164()));
                break;

            case XXLARGE:
            case XLARGE:
                layout.visible = false;
                layout.blocks = new ArrayList<>();
                // Logo block at x = -319 - 12 - 130 = -461 and y = 10. Since -319 is the fixed x
                // of the second entry, the 130 wide logo ends 12, the margin, to its left.
                layout.blocks.add(new VMEditorialSectionStyle.EditorialBlockConstraints(130, 106, VMSizes.XLARGE, -319 - margin - 130, 10, null, VMEditorialLogoView.class, VMViewLocation.CONTENT));

                // Offsets mix helpers with fixed numbers. The 350 wide blocks sit at -175
                // (centred), at -319 (ending at 31) and at 12 + 31 = 43, which leaves a 12 gap
                // after the one at -319. Squares sit at -393 and 187, and the later y values are
                // 12 + 206 + 12 = 230 and 12 + 262 + 12 = 286.
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(350, 262, VMSizes.XLARGE, layout.negativeHalf(350), margin, ImageSize.getUltraWide150()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(350, 150, VMSizes.MEDIUM, -319, 0, ImageSize.getUltraWide150()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(206, 206, VMSizes.SMALL, layout.negativeHalfWidth(), margin, ImageSize.getSquare206()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(206, 206, VMSizes.SMALL, layout.halfWidthOffset(206), margin, ImageSize.getSquare206()));

                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(350, 150, VMSizes.MEDIUM, margin + 31, 0, ImageSize.getUltraWide150()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(206, 206, VMSizes.SMALL, layout.negativeHalfWidth(), margin + 206 + margin, ImageSize.getSquare206()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(206, 206, VMSizes.SMALL, layout.halfWidthOffset(206), margin + 206 + margin, ImageSize.getSquare206()));

                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(350, 150, VMSizes.MEDIUM, layout.negativeHalf(350), margin + 262 + margin, ImageSize.getUltraWide150()));
                break;

            case MEDIUM:
                // MEDIUM keeps height 382 and margin 16. Wide blocks at -191 fill the span, and
                // square pairs sit at -191 and 191 - 183 = 8. blocks stays null and visible stays
                // true.
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(382, 286, VMSizes.XLARGE, layout.negativeHalfWidth(), 0, ImageSize.getUltraWide164()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(382, 164, VMSizes.LARGE, layout.negativeHalfWidth(), margin, ImageSize.getUltraWide164()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(183, 183, VMSizes.SMALL, layout.negativeHalfWidth(), margin, ImageSize.getSquare183()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(183, 183, VMSizes.SMALL, layout.halfWidthOffset(183), margin, ImageSize.getSquare183()));

                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(382, 164, VMSizes.LARGE, layout.negativeHalfWidth(), margin, ImageSize.getUltraWide164()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(183, 183, VMSizes.SMALL, layout.negativeHalfWidth(), margin, ImageSize.getSquare183()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(183, 183, VMSizes.SMALL, layout.halfWidthOffset(183), margin, ImageSize.getSquare183()));

                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(382, 164, VMSizes.LARGE, layout.negativeHalfWidth(), margin, ImageSize.getUltraWide164()));
                break;

            case SMALL:
            case XSMALL:
                // SMALL and XSMALL get eight full-span 290 blocks at -145 with heights 217, 124 or
                // 163, each after the first with y equal to the margin 16.
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(290, 217, VMSizes.LARGE, layout.negativeHalfWidth(), 0, ImageSize.getStandard217()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(290, 124, VMSizes.MEDIUM, layout.negativeHalfWidth(), margin, ImageSize.getUltraWide124()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(290, 163, VMSizes.MEDIUM, layout.negativeHalfWidth(), margin, ImageSize.getWide163()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(290, 163, VMSizes.MEDIUM, layout.negativeHalfWidth(), margin, ImageSize.getWide163()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(290, 124, VMSizes.MEDIUM, layout.negativeHalfWidth(), margin, ImageSize.getUltraWide124()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(290, 163, VMSizes.MEDIUM, layout.negativeHalfWidth(), margin, ImageSize.getWide163()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(290, 163, VMSizes.MEDIUM, layout.negativeHalfWidth(), margin, ImageSize.getWide163()));
                layout.entries.add(new VMEditorialSectionStyle.EditorialBlockConstraints(290, 124, VMSizes.MEDIUM, layout.negativeHalfWidth(), margin, ImageSize.getUltraWide124()));
                break;
        }

        return layout;
    }


    /**
     * Builds a new layout on every call. A null key, or one matching none of the four keys under
     * case-sensitive equals, returns null, so callers must handle null.
     */
    @Override
    public AdLayout select(final String key, final VMSizes sizes) {

        if (key != null) {

            if (key.equals(VMEditorialSectionStyle.cardsKey)) {
                return VMEditorialSectionStyle.createCardsStyle(sizes);
            } else
            if (key.equals(VMEditorialSectionStyle.top6Key)) {
                return VMEditorialSectionStyle.createTop6Style(sizes);
            } else
            if (key.equals(VMEditorialSectionStyle.carouselKey)) {
                return VMEditorialSectionStyle.createCarouselStyle(sizes);
            } else
            if (key.equals(VMEditorialSectionStyle.l8Key)) {
                return VMEditorialSectionStyle.createL8Style(sizes);
            }

        }


        return null;
    }

    /**
     * Each spec factory returns a new SizeSpec, so no two block constraints share one. From
     * xxlarge down to xsmall the numbers step down: baseWidth 12, 10, 8, 8, 6, 6 and columnCount
     * 42, 35, 32, 30, 28, 26, while padding stays 14.
     */
    public static SizeSpec xxlargeConstraints() {
        final SizeSpec spec = new SizeSpec();
        spec.baseWidth = 12;
        spec.baseHeight = 28;
        spec.density = 20;
        spec.sizes = VMSizes.XXLARGE;
        spec.rowCount = 30;
        spec.columnCount = 42;
        spec.marginLeft = 38;
        spec.marginTop = 15;
        spec.padding = 14;
        spec.thumbSizes = VMSizes.XXLARGE;
        spec.largeSizes = VMSizes.LARGE;
        spec.flags = 22;
        // Reads largeSizes, so it must follow that assignment; here it yields LARGE.
        spec.fallbackSizes = spec.largeSizes;
        return spec;
    }

    public static SizeSpec xlargeConstraints()
    {
        final SizeSpec spec = new SizeSpec();
        spec.baseWidth = 10;
        spec.baseHeight = 24;
        spec.density = 16;
        // sizes is LARGE while thumbSizes is XLARGE; each spec sets the two fields separately.
        spec.sizes = VMSizes.LARGE;
        spec.rowCount = 26;
        spec.columnCount = 35;
        spec.marginLeft = 32;
        spec.marginTop = 15;
        spec.padding = 14;
        spec.thumbSizes = VMSizes.XLARGE;
        spec.largeSizes = VMSizes.LARGE;
        spec.flags = 22;
        // As in xxlargeConstraints, this copies largeSizes and yields LARGE.
        spec.fallbackSizes = spec.largeSizes;
        return spec;
    }

    public static SizeSpec largeConstraints()
    {
        final SizeSpec spec = new SizeSpec();
        spec.baseWidth = 8;
        spec.baseHeight = 20;
        spec.density = 15;
        spec.sizes = VMSizes.LARGE;
        spec.rowCount = 24;
        spec.columnCount = 32;
        spec.marginLeft = 29;
        spec.marginTop = 15;
        spec.padding = 14;
        spec.thumbSizes = VMSizes.LARGE;
        spec.largeSizes = VMSizes.LARGE;
        spec.flags = 22;
        // Fallback is MEDIUM here, while sizes, thumbSizes and largeSizes are all LARGE.
        spec.fallbackSizes = VMSizes.MEDIUM;
        return spec;
    }

    public static SizeSpec mediumConstraints()
    {
        final SizeSpec spec = new SizeSpec();
        spec.baseWidth = 8;
        spec.baseHeight = 16;
        spec.density = 14;
        // sizes, thumbSizes and fallbackSizes are all MEDIUM, with largeSizes LARGE.
        spec.sizes = VMSizes.MEDIUM;
        spec.rowCount = 22;
        spec.columnCount = 30;
        spec.marginLeft = 28;
        spec.marginTop = 14;
        spec.padding = 14;
        spec.thumbSizes = VMSizes.MEDIUM;
        spec.largeSizes = VMSizes.LARGE;
        spec.flags = 22;
        spec.fallbackSizes = VMSizes.MEDIUM;
        return spec;
    }

    public static SizeSpec smallConstraints()
    {
        final SizeSpec spec = new SizeSpec();
        spec.baseWidth = 6;
        spec.baseHeight = 14;
        spec.density = 12;
        // sizes is MEDIUM here while thumbSizes and fallbackSizes are SMALL.
        spec.sizes = VMSizes.MEDIUM;
        spec.rowCount = 20;
        spec.columnCount = 28;
        spec.marginLeft = 26;
        spec.marginTop = 13;
        spec.padding = 14;
        spec.thumbSizes = VMSizes.SMALL;
        spec.largeSizes = VMSizes.LARGE;
        spec.flags = 22;
        spec.fallbackSizes = VMSizes.SMALL;
        return spec;
    }

    public static SizeSpec xsmallConstraints()
    {
        final SizeSpec spec = new SizeSpec();
        spec.baseWidth = 6;
        spec.baseHeight = 13;
        spec.density = 11;
        spec.sizes = VMSizes.SMALL;
        spec.rowCount = 19;
        spec.columnCount = 26;
        spec.marginLeft = 25;
        spec.marginTop = 13;
        spec.padding = 14;
        spec.thumbSizes = VMSizes.XSMALL;
        // The only spec with largeSizes MEDIUM, and with flags 18 rather than the 22 that every
        // other spec sets.
        spec.largeSizes = VMSizes.MEDIUM;
        spec.flags = 18;
        spec.fallbackSizes = VMSizes.SMALL;
        return spec;
    }


}
