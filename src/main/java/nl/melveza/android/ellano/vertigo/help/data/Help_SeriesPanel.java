/*
 * Describes the one-entry help sheet keyed "series". Its slot uses a blank red icon and, like the
 * home sheet, fills the last two setEntry arguments, here with R.string.series_info_contact and
 * "mail:support".
 */
package nl.melveza.android.ellano.vertigo.help.data;

import android.os.Parcel;
import android.os.Parcelable;

import nl.melveza.android.ellano.vertigo.R;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;

public class Help_SeriesPanel extends HelpInfo {

    /**
     * Restores a base HelpInfo rather than this subclass.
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

    public Help_SeriesPanel() {
        super("series", 1);

        this.setEntry(0, R.string.series_info_source, R.string.series_info_title, R.drawable.ic_blank_red, R.string.series_info_contact, "mail:support");
    }
}
