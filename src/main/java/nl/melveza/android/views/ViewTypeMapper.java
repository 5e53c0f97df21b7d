/*
 * Maps a line item's style name to an integer view type, returning -1 when the style is missing or
 * the name is unknown.
 */
package nl.melveza.android.views;

import androidx.annotation.NonNull;

import editorial.LineItem;
import app.core.CrashlyticsLogger;

public final class ViewTypeMapper {

  public static int getViewType(@NonNull LineItem item) {
    if (item.style == null) {
      CrashlyticsLogger.logError("VMViewType", "[getFromItem] item.cellStyle is null!");
      return -1;
    }

    // A null style name would throw here, since switch on a null String fails.
    switch (item.style.name) {
      case "horizontal":
        return 0;
      case "standard":
        return 1;
      case "vertical":
        return 2;
      case "standardImage":
        return 3;
      case "banner":
        return 9;
      case "advertorial_item":
        return 10;
      case "editorial_item":
        return 11;
    }

    return -1;
  }
}
