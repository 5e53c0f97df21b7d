/*
 * Describes the four-entry help sheet keyed "favorites", which the constructor fills through
 * setEntry with a title string, a body string and an icon per slot. Slot 0 uses a white border
 * icon where the other slots use red or menu icons.
 */
package nl.melveza.android.ellano.vertigo.help.data;

import android.os.Parcel;
import android.os.Parcelable;

import nl.melveza.android.ellano.vertigo.R;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;

public class Help_FavoritePanel extends HelpInfo {

    /**
     * Unparceling yields a base HelpInfo, so a restored object cannot be cast back to
     * Help_FavoritePanel.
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

    public Help_FavoritePanel() {
        // The count 4 matches slots 0 to 3 filled below.
        super("favorites", 4);

        this.setEntry(0, R.string.favorites_info_channels_title, R.string.favorites_info_channels_source, R.drawable.ic_fav_border_white_24dp, 0, null);
        this.setEntry(1, R.string.favorites_info_renewable_title, R.string.favorites_info_renewable_source, R.drawable.ic_broadcast_red, 0, null);
        this.setEntry(2, R.string.favorites_info_eye_title, R.string.favorites_info_eye_source, R.drawable.ic_viewmode_eye_red, 0, null);
        this.setEntry(3, R.string.favorites_info_customizable_title, R.string.favorites_info_customizable_source, R.drawable.ic_menu_24dp, 0, null);
    }

}
