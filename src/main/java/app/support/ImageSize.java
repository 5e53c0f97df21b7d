/*
 * Describes image slots by a display size in dp and five server size names, one per screen density
 * level, and turns a relative image path into a full URL for the current device density. Factory
 * methods map a banner, grid, header or gallery type, or an available width, to a size. Most named
 * sizes are built once and cached in static fields, while a few are built fresh on each call.
 * resolveUrl reads the density level from the session profile and the media endpoint from the
 * loaded content, and getLayoutParams converts the dp size to pixels.
 */
package app.support;

import android.content.Context;
import android.graphics.Point;
import android.widget.LinearLayout;

import nl.mirofen.android.lib.Util;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.ellano.SessionManager;

public class ImageSize {

    /**
     * Width and height pairs laid out flat and ascending by width; bestFitPoint steps through the
     * array two at a time, so its length must stay even.
     */
    private static final int[] sizePairs = new int[]{120, 68, 140, 140, 208, 117, 240, 136, 405, 228, 640, 360, 728, 410, 1024, 576};
    /**
     * Built eagerly, unlike the lazily cached sizes below; both use the seven-argument
     * constructor, so their small and medium names are the same.
     */
    static final ImageSize logo25 = new ImageSize("logo25", 25, 25, "25x25a", "50x50a", "50x50a", "80x80a");
    static final ImageSize logo40 = new ImageSize("logo40", 40, 40, "80x80a", "80x80a", "80x80a", "100x100a");

    private static ImageSize gallery1024;
    private static ImageSize gallery1280;
    private static ImageSize gallery2048;
    private static ImageSize gallery640;
    private static ImageSize galleryLow;
    private static ImageSize logo50;
    private static ImageSize square130;
    private static ImageSize square164;

    private static ImageSize square183;
    private static ImageSize square206;
    private static ImageSize square278;
    private static ImageSize square94;
    private static ImageSize standard217;
    private static ImageSize standard262;
    private static ImageSize standard286;

    private static ImageSize standardImage;
    private static ImageSize ultraWide124;
    private static ImageSize ultraWide150;
    private static ImageSize ultraWide164;
    private static ImageSize ultraWide243;
    private static ImageSize wide100;

    private static ImageSize wide135;
    private static ImageSize wide163;
    private static ImageSize wide180;
    private static ImageSize wideCache;
    private static ImageSize wideSpare;
    private static ImageSize wideSpare2;

    private static ImageSize wideSpare3;
    /**
     * height and width are the display size in dp, which getLayoutParams converts to pixels;
     * gallery sizes use 0 for both.
     */
    public final int height;
    public final String name;
    public final int width;
    /**
     * The five size names are path segments; resolveUrl picks one by density level: 1 gives small,
     * 3 large, 4 xLarge, 5 and 6 xxLarge, and any other level medium.
     */
    public final String sizeLarge;
    public final String sizeMedium;

    public final String sizeSmall;
    public final String sizeXLarge;
    public final String sizeXXLarge;
    static {
        wide100 = null;
        wide135 = null;
        wide163 = null;
        wide180 = null;
        ultraWide124 = null;
        ultraWide150 = null;
        ultraWide164 = null;
        ultraWide243 = null;
        square94 = null;
        square130 = null;
        square164 = null;
        square183 = null;
        square206 = null;
        square278 = null;
        logo50 = null;
        galleryLow = null;
        gallery640 = null;
        gallery1024 = null;
        gallery1280 = null;
        gallery2048 = null;
        standard217 = null;
        standard262 = null;
        standard286 = null;
        wideCache = null;
        standardImage = null;
        wideSpare = null;
        wideSpare2 = null;
        wideSpare3 = null;
    }



    /**
     * Takes one name per density level, in the order small, medium, large, xLarge, xxLarge.
     */
    public ImageSize(String name, int width, int height, String small, String medium, String large, String xLarge, String xxLarge) {
        this.name = name;
        this.height = height;
        this.width = width;
        this.sizeSmall = small;
        this.sizeMedium = medium;
        this.sizeLarge = large;
        this.sizeXLarge = xLarge;
        this.sizeXXLarge = xxLarge;
    }

    /**
     * Medium reuses the small name. For getStandard217 the names are 320x240 for small and medium,
     * 640x480 for large and xLarge, and 960x720 for xxLarge.
     */
    public ImageSize(String name, int width, int height, String small, String large, String xLarge, String xxLarge) {
        this.name = name;
        this.height = height;
        this.width = width;
        this.sizeSmall = small;
        this.sizeMedium = small;
        this.sizeLarge = large;
        this.sizeXLarge = xLarge;
        this.sizeXXLarge = xxLarge;
    }

    /**
     * Medium reuses small and xxLarge reuses xLarge, so three names fill all five levels.
     */
    public ImageSize(String name, int width, int height, String small, String large, String xLarge) {
        this.name = name;
        this.height = height;
        this.width = width;
        this.sizeSmall = small;
        this.sizeMedium = small;
        this.sizeLarge = large;
        this.sizeXLarge = xLarge;
        this.sizeXXLarge = xLarge;
    }

    /**
     * Every level above small uses the large name, so small and medium share one name and large,
     * xLarge and xxLarge share the other.
     */
    public ImageSize(String name, int width, int height, String small, String large) {
        this.name = name;
        this.height = height;
        this.width = width;
        this.sizeSmall = small;
        this.sizeMedium = small;
        this.sizeLarge = large;
        this.sizeXLarge = large;
        this.sizeXXLarge = large;
    }

    /**
     * Built on the first call and cached; every later call returns the same instance.
     */
    public static ImageSize getStandard217() {
        if (standard217 == null) {
            standard217 = new ImageSize("standard217", 290, 217, "320x240", "640x480", "640x480", "960x720");
        }
        return standard217;
    }

    public static ImageSize getStandard262() {
        if (standard262 == null) {
            standard262 = new ImageSize("standard262", 350, 262, "320x240", "640x480", "640x480", "960x720");
        }
        return standard262;

    }

    public static ImageSize getStandard286() {
        if (standard286 == null) {
            standard286 = new ImageSize("standard286", 382, 286, "320x240", "640x480", "640x480", "960x720");
        }
        return standard286;
    }

    public static ImageSize getDefaultStandard() {
        return getStandard286();
    }

    public static ImageSize getWide100() {
        if (wide100 == null) {
            wide100 = new ImageSize("wide100", 178, 100, "160x90", "320x180", "320x180", "640x360");
        }
        return wide100;
    }

    public static ImageSize getWide135() {
        if (wide135 == null) {
            wide135 = new ImageSize("wide135", 240, 135, "320x180", "320x180", "640x360", "640x360");
        }
        return wide135;
    }

    public static ImageSize getWide163() {
        if (wide163 == null) {
            wide163 = new ImageSize("wide163", 290, 163, "320x180", "320x180", "640x360", "820x462");
        }
        return wide163;
    }

    public static ImageSize getWide180() {
        if (wide180 == null) {
            wide180 = new ImageSize("wide180", 320, 180, "320x180", "640x360", "640x360", "820x462");
        }
        return wide180;
    }

    /**
     * Unlike the cached wide sizes, this getter and the next two build a new instance on each
     * call.
     */
    public static ImageSize getWide203() {
        return new ImageSize("wide203", 360, 203, "320x180", "640x360", "820x462", "1024x576");
    }

    public static ImageSize getWide242() {
       return new ImageSize("wide242", 430, 242, "640x360", "640x360", "820x462", "1024x576");
    }

    public static ImageSize getWide366() {
        return new ImageSize("wide366", 650, 366, "640x360", "820x462", "1024x576", "1024x576");
    }

    /**
     * Picks by width in dp: up to 360 gives wide203, up to 430 gives wide242, and anything wider
     * gives wide366; 400, for example, gives wide242.
     */
    public static ImageSize getWideForWidth(int width) {
        if (width <= 360) {
            return getWide203();
        }
        if (width <= 430) {
            return getWide242();
        }
        return getWide366();
    }

    /**
     * The width only picks the pixel size of the image (up to 320, up to 640, or wider), while the
     * display size stays 320 dp wide for each banner type; double at width 500 gives the 640x216
     * image shown at 320x108 dp. An unknown banner type falls through to forGridType with the grid
     * type, which may also return null. A null banner type throws, as a switch on a null String
     * does.
     */
    public static ImageSize forBannerType(String bannerType, String gridType, int width) {
        ImageSize size;
        switch (bannerType) {
            case "double":
                if (width <= 320) {
                    size = new ImageSize("banner", 320, 108, "320x108", "320x108");
                } else if (width <= 640) {
                    size = new ImageSize("banner", 320, 108, "640x216", "640x216");
                } else {
                    size = new ImageSize("banner", 320, 108, "960x324", "960x324");
                }
                break;
            case "single":
                if (width <= 320) {
                    size = new ImageSize("banner", 320, 54, "320x54", "320x54");
                } else if (width <= 640) {
                    size = new ImageSize("banner", 320, 54, "640x108", "640x108");
                } else {
                    size = new ImageSize("banner", 320, 54, "960x162", "960x162");
                }
                break;
            case "halfpage":
                if (width <= 320) {
                    size = new ImageSize("banner", 320, 240, "320x240", "320x240");
                } else if (width <= 640) {
                    size = new ImageSize("banner", 320, 240, "640x480", "640x480");
                } else {
                    size = new ImageSize("banner", 320, 240, "960x720", "960x720");
                }
                break;
            default:
                size = null;
                break;
        }
        return size == null ? forGridType(gridType, width) : size;
    }

    /**
     * Uses the pair from bestFitPoint both as the display size and as the single size name for all
     * five levels; width 300, for example, gives a 405 by 228 size named 405x228.
     */
    public static ImageSize bestFit(int width, int height) {
        Point bestFitPoint = bestFitPoint(width, height);
        if (bestFitPoint == null) {
            return null;
        }
        String format = bestFitPoint.x + "x" + bestFitPoint.y;
        return new ImageSize("bestFit", bestFitPoint.x, bestFitPoint.y, format, format, format, format, format);
    }

    public static ImageSize getDefaultSize() {
        return getStandard262();
    }

    /**
     * Maps the width to one of five gallery size names with thresholds 640, 1024, 1280 and 2048.
     * Each upper bound is exclusive, so width 1024 gets gallery-1024. Widths below 640, including
     * 0 or negative ones, get the plain gallery name, and each result is cached per band.
     */
    public static ImageSize galleryForWidth(int width) {
        ImageSize adSize2 = null;
        if (width < 640) {
            if (galleryLow == null) {
                galleryLow = new ImageSize("gallery", 0, 0, "gallery", "gallery");
            }
            adSize2 = galleryLow;
        } else if (width < 1024) {
            if (gallery640 == null) {
                gallery640 = new ImageSize("gallery", 0, 0, "gallery-640", "gallery-640");
            }
            adSize2 = gallery640;
        } else if (width < 1280) {
            if (gallery1024 == null) {
                gallery1024 = new ImageSize("gallery", 0, 0, "gallery-1024", "gallery-1024");
            }
            adSize2 = gallery1024;
        } else if (width < 2048) {
            if (gallery1280 == null) {
                gallery1280 = new ImageSize("gallery", 0, 0, "gallery-1280", "gallery-1280");
            }
            adSize2 = gallery1280;
        } else if (width >= 2048) {
            if (gallery2048 == null) {
                gallery2048 = new ImageSize("gallery", 0, 0, "gallery-2048", "gallery-2048");
            }
            adSize2 = gallery2048;
        }
        return adSize2;
    }

    /**
     * Picks the smallest known size whose width fits the given width (minus a 25px margin),
     * falling back to the largest known size.
     */
    public static Point bestFitPoint(int width, int height) {
        Point point = new Point();
        // The first pair whose width reaches width - 25 wins: width 300 gives target 275, which
        // skips 120, 140, 208 and 240 and stops at 405x228. Width 1100 gives target 1075, beyond
        // every pair, so the last pair, 1024x576, is used.
        int target = width - 25;
        Point match = null;
        int index = 0;
        while (true) {
            int current = index;
            if (current >= sizePairs.length) {
                break;
            }
            if (sizePairs[current] >= target) {
                match = new Point(sizePairs[current], sizePairs[current + 1]);
                break;
            }
            index = current + 2;
        }
        if (match != null) {
            point.x = match.x;
            point.y = match.y;
        } else {
            // The fallback is the final pair, which holds the largest width in the table.
            point.x = sizePairs[sizePairs.length - 2];
            point.y = sizePairs[sizePairs.length - 1];
        }
        return point;
    }

    /**
     * Knows three grid types; any other returns null, and a null one throws. The small name covers
     * small and medium, and the doubled-resolution name covers large through xxLarge; for example,
     * grid-small gives 300x65 and then 600x130.
     */
    public static ImageSize forGridType(String gridType, int width) {
        String uriLarge = "600x130";
        String urlSmall = "300x65";
        ImageSize size = null;
        switch (gridType) {
            case "grid-small":
                size = new ImageSize("banner", 300, 65, urlSmall, uriLarge, uriLarge);
                break;
            case "grid-wide":
                urlSmall = "600x65";
                uriLarge = "1200x130";
                size = new ImageSize("banner", 600, 65, urlSmall, uriLarge, uriLarge);
                break;

            case "grid-superwide":
                urlSmall = "900x65";
                uriLarge = "1800x130";
                size = new ImageSize("banner", 900, 65, urlSmall, uriLarge, uriLarge);
                break;
        }
        return size;
    }

    /**
     * Snaps a width to a 300, 600 or 900 dp column, with inclusive lower bounds. For example, 750
     * gives 600 dp with the names 600x65 and 1200x130, and anything under 600 gives 300.
     */
    public static ImageSize forGridWidth(int value) {
        String uriLarge = "600x130";
        String urlSmall = "300x65";
        int width = 300;
        if (value >= 900) {
            width = 900;
            urlSmall = "900x65";
            uriLarge = "1800x130";
        } else if (value >= 600) {
            width = 600;
            urlSmall = "600x65";
            uriLarge = "1200x130";
        }
        return new ImageSize("banner", width, 65, urlSmall, uriLarge);
    }

    /**
     * Only double gives the 728x180 header; every other type, including unknown ones, gives
     * 728x90.
     */
    public static ImageSize forHeaderType(String headerType, int width) {
        ImageSize size;
        String urlSmall;
        String urlArge;
        switch (headerType) {
            case "double":
                urlSmall = "728x180";
                urlArge = "1456x360";
                size = new ImageSize("banner", 728, 180, urlSmall, urlArge, urlArge);
                break;

            default:
                urlSmall = "728x90";
                urlArge = "1456x180";
                size = new ImageSize("banner", 728, 90, urlSmall, urlArge, urlArge);
                break;
        }
        return size;
    }

    /**
     * Cached like the other named sizes, with only two names: 320x240 for small and medium, and
     * 640x480 for every higher level.
     */
    public static ImageSize getStandardImage() {
        if (standardImage == null) {
            standardImage = new ImageSize("standardImge", 320, 240, "320x240", "640x480");
        }
        return standardImage;
    }

    public static ImageSize getLogo25() {
        return logo25;
    }

    public static ImageSize getLogo40() {
        return logo40;
    }

    /**
     * Returns the very same instance as getLogo40.
     */
    public static ImageSize getLogo40Shared(){
        return logo40;
    }

    public static ImageSize getLogo50() {
        if (logo50 == null) {
            logo50 = new ImageSize("logo50", 50, 50, "50x50a", "80x80a", "100x100a", "100x100a");
        }
        return logo50;
    }

    /**
     * Uses the name direct at every density level and is built fresh on each call, as are getThumb
     * and getNotification.
     */
    public static ImageSize getMarker() {
        return new ImageSize("marker", 100, 18, "direct", "direct", "direct", "direct");
    }

    public static ImageSize getThumb() {
        return new ImageSize("thumb", 60, 60, "80x80", "120x120", "120x120", "120x120");
    }

    public static ImageSize getNotification() { return new ImageSize("notification", 270, 360, "440x586", "440x586", "820x1093", "820x1093"); }

    public static ImageSize getSquare130() {
        if (square130 == null) {
            square130 = new ImageSize("square130", 130, 130, "140x140", "200x200", "300x300", "400x400");
        }
        return square130;
    }

    public static ImageSize getSquare164() {
        if (square164 == null) {
            square164 = new ImageSize("square164", 164, 164, "200x200", "200x200", "300x300", "400x400");
        }
        return square164;
    }

    public static ImageSize getSquare183() {
        if (square183 == null) {
            square183 = new ImageSize("square183", 178, 178, "200x200", "300x300", "400x400", "400x400");
        }
        return square183;
    }

    public static ImageSize getSquare206() {
        if (square206 == null) {
            square206 = new ImageSize("square206", 206, 206, "200x200", "300x300", "400x400", "600x600");
        }
        return square206;
    }

    public static ImageSize getSquare278() {
        if (square278 == null) {
            square278 = new ImageSize("square278", 278, 278, "300x300", "400x400", "600x600", "820x820");
        }
        return square278;
    }

    public static ImageSize getSquare94() {
        if (square94 == null) {
            square94 = new ImageSize("square94", 94, 94, "140x140", "140x140", "200x200", "300x300");
        }
        return square94;
    }

    /**
     * Returns square278 for every width.
     */
    public static ImageSize getSquareForWidth(int width) {
        return getSquare278();
    }

    public static ImageSize getUltraWide150() {
        if (ultraWide150 == null) {
            ultraWide150 = new ImageSize("ultraWide150", 350, 150, "364x156", "364x156", "728x313", "728x313");
        }
        return ultraWide150;
    }

    public static ImageSize getUltraWide124() {
        if (ultraWide124 == null) {
            ultraWide124 = new ImageSize("ultraWide124", 290, 124, "364x156", "364x156", "364x156", "728x313");
        }
        return ultraWide124;
    }

    public static ImageSize getUltraWide164() {
        if (ultraWide164 == null) {
            ultraWide164 = new ImageSize("ultraWide164", 382, 164, "364x156", "728x313", "728x313", "728x313");
        }
        return ultraWide164;
    }

    public static ImageSize getUltraWide243() {
        if (ultraWide243 == null) {
            ultraWide243 = new ImageSize("ultraWide243", 568, 243, "728x313", "728x313", "1092x468", "1092x468");
        }
        return ultraWide243;
    }

    /**
     * Built fresh on each call, unlike the cached ultra-wide sizes above.
     */
    public static ImageSize getUltraWide337() {
        return new ImageSize("ultraWide337", 786, 337, "728x313", "1092x468", "1092x468", "1092x468");
    }

    /**
     * Converts the dp size to pixels for the given context; gallery sizes yield a 0 by 0 layout.
     */
    public LinearLayout.LayoutParams getLayoutParams(Context context) {
        return new LinearLayout.LayoutParams(Util.dpToPx(context, this.width), Util.dpToPx(context, this.height));
    }

    /**
     * Null or blank input gives null, and an absolute http or https URL is returned trimmed but
     * otherwise unchanged. A relative path becomes prefix, size name, slash and path, with no
     * slash added before the size name, so the prefix must end with one. With density level 3 and
     * a large name of 640x480, the input ' a.jpg ' becomes the prefix followed by 640x480/a.jpg.
     */
    public String resolveUrl(String url) {
        String trimmedUrl = url == null ? null : url.trim();
        if (trimmedUrl == null || trimmedUrl.length() == 0) {
            return null;
        } else if (trimmedUrl.startsWith("http://") || trimmedUrl.startsWith("https://")) {
            return trimmedUrl;
        } else {
            String sizeName;
            switch (SessionManager.getInstance().getProfile().densityLevel) {
                case 1:
                    sizeName = sizeSmall;
                    break;
                case 3:
                    sizeName = sizeLarge;
                    break;
                case 4:
                    sizeName = sizeXLarge;
                    break;
                case 5:
                case 6:
                    sizeName = sizeXXLarge;
                    break;
                default:
                    sizeName = sizeMedium;
                    break;
            }
            String prefix;

            // The endpoint from the loaded content wins; the built-in prefix is used only while no
            // content is loaded.
            if(EllaNoApp.getContent() != null) prefix = EllaNoApp.getContent().getEndpointUrl("media_assets");
            else prefix = "http://static.media.example/srv/";

            // An endpoint template ending in {id} has the placeholder removed, so the size name
            // and path can follow.
            if(prefix.endsWith("{id}")){
                prefix = prefix.replace("{id}", "");
            }

            return prefix + sizeName + "/" + trimmedUrl;
        }
    }
}
