/*
 * Describes a three-entry help sheet keyed "detail_content". The constructor fills slots 0 to 2,
 * each with a title string, a body string and a red icon, and passes 0 and null for the last two
 * setEntry arguments.
 */
package nl.melveza.android.ellano.vertigo.help.data;

import android.os.Parcel;
import android.os.Parcelable;

import nl.melveza.android.ellano.vertigo.R;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;

public class Help_ContentDetail extends HelpInfo {

    /**
     * Reads back a base HelpInfo, not this subclass, so a restored object cannot be cast to
     * Help_ContentDetail.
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

    public Help_ContentDetail() {
        super("detail_content", 3);

        this.setEntry(0, R.string.detail_info_content_title1, R.string.detail_info_content_source1, R.drawable.ic_broadcast_red, 0, null);
        this.setEntry(1, R.string.detail_info_content_title2, R.string.detail_info_content_source2, R.drawable.ic_nl_016_red, 0, null);
        this.setEntry(2, R.string.detail_info_content_title3, R.string.detail_info_content_source3, R.drawable.ic_viewmode_eye_red, 0, null);
    }
}
