package nl.melveza.android.gui;

/**
 * Resolves the image references of the content (channel logos, programme thumbnails) against the
 * media server. Absolute URLs are kept; blank references give null.
 */
public final class UrlResolver {

	public static final class ImageUrls {
		public static String resolve(String logoUrl) {
			return GuiLayoutHelper.IconPaths.resolve(logoUrl);
		}
	}

	public static final class ThumbUrls {
		public static String resolve(String thumbKey) {
			return GuiLayoutHelper.THUMB.resolveUrl(thumbKey);
		}
	}
}
