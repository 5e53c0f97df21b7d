/*
 * Describes a one-entry help sheet keyed "detail_tags". Its single slot holds the tags title, the
 * tags body and the menu icon, with no extra string resource (0) and no text (null).
 */
package nl.melveza.android.ellano.vertigo.help.data;

import android.os.Parcel;
import android.os.Parcelable;

import nl.melveza.android.ellano.vertigo.R;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;

public class Help_GenreDetail extends HelpInfo {

    /**
     * Restores as a base HelpInfo rather than this subclass.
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

    public Help_GenreDetail() {
        super("detail_tags", 1);

        this.setEntry(0, R.string.detail_info_tags_title, R.string.detail_info_tags_source, R.drawable.ic_menu_24dp, 0, null);
    }
}
