/*
 * Describes the three-entry help sheet keyed "settings". Slots 0 to 2 are filled in order with the
 * settings_info title and body strings for frontend, content and speech, each paired with a red
 * icon.
 */
package nl.melveza.android.ellano.vertigo.help.data;

import android.os.Parcel;
import android.os.Parcelable;

import nl.melveza.android.ellano.vertigo.R;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;

public class Help_SettingsPanel extends HelpInfo {

    /**
     * Parcel reads produce a base HelpInfo, so the Help_SettingsPanel type is not kept.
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

    public Help_SettingsPanel() {
        // The count 3 equals the number of setEntry calls below.
        super("settings", 3);

        this.setEntry(0, R.string.settings_info_frontend_title, R.string.settings_info_frontend_source, R.drawable.ic_frontend_red, 0, null);
        this.setEntry(1, R.string.settings_info_content_title, R.string.settings_info_content_source, R.drawable.ic_viewmode_eye_red, 0, null);
        this.setEntry(2, R.string.settings_info_speech_title, R.string.settings_info_speech_source, R.drawable.ic_speak_red, 0, null);
    }
}
