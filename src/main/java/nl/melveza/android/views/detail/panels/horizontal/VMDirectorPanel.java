/*
 * Director variant of the person panel, with the same layout and behaviour but its own header
 * string, role key and title color.
 */
package nl.melveza.android.views.detail.panels.horizontal;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import nl.mirofen.ellano.R;

public class VMDirectorPanel extends VMHorizontalPersonPanel {

	public VMDirectorPanel(Context context) {
		this(context, null, 0);
	}

	@Override
	protected String getSectionTitle(Resources resources) {
		return resources.getString(R.string.string_detail_header_director);
	}

	public VMDirectorPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMDirectorPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected String getPersonPanelType() {
		// Role key read from the item's peopleByRole map. If it is absent, no names are added and
		// the panel is hidden.
		return "directors";
	}

    @Override
    public int getTitleColor() {
        return -1726599088;
    }
}
