package app.layout;

import java.util.ArrayList;

import nl.mirofen.android.lib.VMSizes;

public class AdLayout {

    public Class<?> viewClass;

    public ArrayList<SizeEntry> entries;

    public int width;

    public int height;

    /**
     * entries always starts empty, never null.
     */
    public AdLayout() {
        this.entries = new ArrayList<>();
    }

    public AdLayout select(String key, VMSizes sizes) {
        throw null;
    }

    /**
     * One positioned block of a layout: its size in dp, its size class, its offset from the
     * layout's centre and top, and the spec of its size class.
     */
    public static class SizeEntry {

        public SizeSpec spec;

        public int width;

        public int height;

        public VMSizes size;

        public int left;

        public int top;

        public SizeEntry(int width, int height, VMSizes size, int left, int top) {
            this.width = width;
            this.height = height;
            this.size = size;
            this.left = left;
            this.top = top;
        }
    }

    /**
     * The measures of one size class: paddings, text sizes and the number box, and the sizes of
     * thumbnails and stickers.
     */
    public static class SizeSpec {

        public int flags;

        public int marginLeft;

        public int marginTop;

        public int rowCount;

        public int columnCount;

        public int padding;

        public int density;

        public VMSizes thumbSizes;

        public VMSizes fallbackSizes;

        public VMSizes largeSizes;

        public VMSizes sizes;

        public int baseHeight;

        public int baseWidth;

    }
}
