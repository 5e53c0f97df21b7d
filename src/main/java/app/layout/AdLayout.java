package app.layout;

import java.util.ArrayList;

import nl.mirofen.android.lib.VMSizes;

public class AdLayout {

    public Class<?> viewClass;

    public ArrayList<SizeSpec> entries;

    public int width;

    public int height;

    /**
     * entries always starts empty, never null.
     */
    public AdLayout() {
        this.entries = new ArrayList<>();
    }

    public AdLayout select(String str, VMSizes vMSizes) {
        throw null;
    }

    public static class SizeEntry {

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

    /**
     * The constructor leaves entry null until a caller assigns it.
     */
    public static class SizeSpec {

        public SizeEntry entry;

        public int type;

        public int position;

        public VMSizes sizes;

        public int width;

        public int height;

        public SizeSpec(int type, int position, VMSizes sizes, int width, int height) {
            this.type = type;
            this.position = position;
            this.sizes = sizes;
            this.width = width;
            this.height = height;
        }
    }
}
