/*
 * Defines named cell styles, each with a base size and a scaling factor, and keeps shared
 * instances that are created on first request. getAllStyles gathers eight of them into one cached
 * array, and findStyle looks a name up in that array, which is how findStyleFromSettings turns a
 * configured style name into an instance. getScaledSize multiplies the base size by a caller-given
 * factor, while one anonymous subclass fixes its size at 300 by 250.
 */
package editorial;

import android.graphics.Point;
import android.graphics.PointF;

import app.config2.ConfigStore;
import app.core.AppConfig;

public class CellStyle {
    private static CellStyle advertorialItemStyle = null;
    private static CellStyle[] allStyles = null;
    private static CellStyle bannerStyle = null;
    private static CellStyle editorialItemStyle = null;
    private static CellStyle horizontalStyle = null;
    private static CellStyle standardImageStyle = null;
    private static CellStyle standardStyle = null;
    private static CellStyle verticalStyle = null;
    /**
     * Defaults to 1.0; getScaledSize takes its factor from its argument and does not read this
     * field.
     */
    public double cellScaling = 1.0d;
    /**
     * Compared case-sensitively by findStyle.
     */
    public String name;
    /**
     * Unscaled width and height; the one-argument constructor sets 300 by 250.
     */
    public Point size;

    public static CellStyle getAdvertorialItemStyle() {
        if (advertorialItemStyle == null) {
            // The override ignores both scale and size, so getScaledSize(0.5) on this style still
            // gives (300, 250).
            advertorialItemStyle = new CellStyle("advertorial_item") {
                @Override
                public PointF getScaledSize(double scale) {
                    return new PointF(300.0f, 250.0f);
                }
            };
        }
        return advertorialItemStyle;
    }

    public static CellStyle[] getAllStyles() {
        // Built once; the two tile entries come from getters that create a new object per call, so
        // the array keeps the first instances while later direct calls return different ones.
        if (allStyles == null) {
            // The editorial_item style is not in this array, so findStyle never returns it.
            allStyles = new CellStyle[]{
                getStandardStyle(),
                getStandardImageStyle(),
                getHorizontalStyle(),
                getVerticalStyle(),
                getTileStyle(),
                getTileImageStyle(),
                getBannerStyle(),
                getAdvertorialItemStyle()
            };
        }
        return allStyles;
    }

    public static CellStyle getBannerStyle() {
        if (bannerStyle == null) {
            bannerStyle = new CellStyle("banner");
        }
        return bannerStyle;
    }

    public static CellStyle getEditorialItemStyle() {
        if (editorialItemStyle == null) {
            editorialItemStyle = new CellStyle("editorial_item");
        }
        return editorialItemStyle;
    }

    /**
     * Returns the first style in getAllStyles order whose name equals the input, after mapping
     * "large" to "standard"; null or an unknown name gives null. Example: "large" becomes
     * "standard" and returns the getStandardStyle instance.
     */
    public static CellStyle findStyle(String cellStyle) {
        // Fills allStyles on first use, because the loop below reads the field directly.
        if (allStyles == null) {
            getAllStyles();
        }

        String match = cellStyle;
        if (match != null && match.equals("large")) {
            match = "standard";
        }

        if (match != null) {
            for (int i = 0; i < allStyles.length; i++) {
                if (match.equals(allStyles[i].name)) {
                    if (AppConfig.DEBUG) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("IN:");
                        sb.append(cellStyle);
                        sb.append(", match:");
                        sb.append(match);
                        sb.append(", OUT:");
                        sb.append(allStyles[i]);
                    }
                    return allStyles[i];
                }
            }
        }

        if (AppConfig.DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("IN:");
            sb.append(cellStyle);
            sb.append(", match:");
            sb.append(match);
            sb.append(", OUT:NULL");
        }
        return null;
    }

    public static CellStyle findStyleFromSettings(ConfigStore settings) {
        // A null settings object and a null style both end in a null result without calling
        // findStyle.
        String cellStyle = settings == null ? null : settings.getStyle();

        if (AppConfig.DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("[getCellStyleFromSettings] cellStyle=");
            sb.append(String.valueOf(cellStyle));
        }

        if (cellStyle == null) {
            return null;
        }
        return findStyle(cellStyle);
    }

    public static CellStyle getHorizontalStyle() {
        if (horizontalStyle == null) {
            // 300 by 120 at 0.5 scaling; getScaledSize(0.5) on it gives (150, 60).
            horizontalStyle = new CellStyle("horizontal", new Point(300, 120), 0.5d);
        }
        return horizontalStyle;
    }

    public static CellStyle getStandardStyle() {
        if (standardStyle == null) {
            standardStyle = new CellStyle("standard");
        }
        return standardStyle;
    }

    public static CellStyle getStandardImageStyle() {
        if (standardImageStyle == null) {
            standardImageStyle = new CellStyle("standardImage");
        }
        return standardImageStyle;
    }

    public static CellStyle getTileStyle() {
        // Unlike most getters here, this returns a new instance on every call.
        return new CellStyle("tile", new Point(150, 125), 0.25d);
    }

    public static CellStyle getTileImageStyle() {
        return new CellStyle("tileImage", new Point(150, 125), 0.25d);
    }

    public static CellStyle getVerticalStyle() {
        if (verticalStyle == null) {
            verticalStyle = new CellStyle("vertical", new Point(145, 250), 0.5d);
        }
        return verticalStyle;
    }

    public CellStyle(String name) {
        this(name, new Point(300, 250), 1.0d);
    }

    public CellStyle(String name, Point size, double cellScaling) {
        this.name = name;
        this.size = size;
        this.cellScaling = cellScaling;
    }

    public PointF getScaledSize(double scaling) {
        // Multiplies each dimension in double and narrows to float, e.g. the default 300 by 250
        // with a factor of 2.0 gives (600, 500).
        return new PointF((float) (((double) this.size.x) * scaling), (float) (((double) this.size.y) * scaling));
    }
}
