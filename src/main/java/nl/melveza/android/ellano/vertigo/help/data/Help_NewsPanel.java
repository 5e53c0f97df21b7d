/*
 * Describes the one-entry help sheet keyed "nieuws". Its slot 0 holds the two news_info strings
 * and the red news icon, and leaves the last two setEntry arguments as 0 and null.
 */
package nl.melveza.android.ellano.vertigo.help.data;

import android.os.Parcel;
import android.os.Parcelable;

import nl.melveza.android.ellano.vertigo.R;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;

public class Help_NewsPanel extends HelpInfo {

    /**
     * Rebuilds a base HelpInfo, not a Help_NewsPanel.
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

    public Help_NewsPanel() {
        super("nieuws", 1);

        this.setEntry(0, R.string.news_info_source, R.string.news_info_title, R.drawable.ic_nieuws_red, 0, null);
    }
}
