/*
 * Describes the three-entry help sheet keyed "tvguide", which the constructor fills slot by slot
 * with a title string, a body string and an icon.
 */
package nl.melveza.android.ellano.vertigo.help.data;

import android.os.Parcel;
import android.os.Parcelable;

import nl.melveza.android.ellano.vertigo.R;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;

public class Help_GuidePanel extends HelpInfo {

    /**
     * Creates a base HelpInfo from the parcel, not a Help_GuidePanel.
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

    public Help_GuidePanel() {
        super("tvguide", 3);

        this.setEntry(0, R.string.guide_info_view_title, R.string.guide_info_view_source, R.drawable.ic_arrow_forward_white_24dp, 0, null);
        this.setEntry(1, R.string.guide_info_filter_title, R.string.guide_info_filter_source, R.drawable.ic_filter_list_white_24dp, 0, null);
        // Reuses the third entry of Help_ContentDetail with the same strings and eye icon, so
        // editing those resources changes both sheets.
        this.setEntry(2, R.string.detail_info_content_title3, R.string.detail_info_content_source3, R.drawable.ic_viewmode_eye_red, 0, null);
    }
}
