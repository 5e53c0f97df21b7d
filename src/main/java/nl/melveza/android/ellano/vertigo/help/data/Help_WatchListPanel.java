/*
 * Describes the one-entry help sheet keyed "watchlist". Its slot 0 holds the two watch_info
 * strings and the same red icon as the second entry of the content detail sheet.
 */
package nl.melveza.android.ellano.vertigo.help.data;

import android.os.Parcel;
import android.os.Parcelable;

import nl.melveza.android.ellano.vertigo.R;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;

public class Help_WatchListPanel extends HelpInfo {

    /**
     * Restores a base HelpInfo, not a Help_WatchListPanel.
     */
    public static final Parcelable.Creator<HelpInfo> CREATOR = new Parcelable.Creator<HelpInfo>() {
        @Override
        public HelpInfo createFromParcel(final Parcel parcel) {
            return new HelpInfo(parcel);
        }
        @Override
        public HelpInfo[] newArray(final int size) {
            return new HelpInfo[size];
        }
    };

    public Help_WatchListPanel() {
        super("watchlist", 1);

        this.setEntry(0, R.string.watch_info_source, R.string.watch_info_title, R.drawable.ic_nl_016_red, 0, null);
    }
}
