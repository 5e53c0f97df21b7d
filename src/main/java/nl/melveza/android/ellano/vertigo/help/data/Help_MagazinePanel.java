/*
 * Describes the one-entry help sheet keyed "magazines". Slot 0 holds the two magazine_info strings
 * and the red magazine icon, with 0 and null for the remaining two arguments.
 */
package nl.melveza.android.ellano.vertigo.help.data;

import android.os.Parcel;
import android.os.Parcelable;

import nl.melveza.android.ellano.vertigo.R;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;

public class Help_MagazinePanel extends HelpInfo {

    /**
     * Yields a base HelpInfo on unparceling, not a Help_MagazinePanel.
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

    public Help_MagazinePanel() {
        super("magazines", 1);

        this.setEntry(0, R.string.magazine_info_source, R.string.magazine_info_title, R.drawable.ic_tvmagazine_red, 0, null);
    }
}
