/*
 * Writer variant of the person panel. It overrides only the header and the peopleByRole key, so it
 * keeps the base class title color.
 */
package nl.melveza.android.views.detail.panels.horizontal;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import nl.mirofen.ellano.R;

@SuppressWarnings("unused")
public class VMWritersPanel extends VMHorizontalPersonPanel {

	public VMWritersPanel(Context context) {
		this(context, null, 0);
	}

	@Override
	protected String getSectionTitle(Resources resources) {
		return resources.getString(R.string.string_detail_header_writer);
	}

	public VMWritersPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMWritersPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected String getPersonPanelType() {
		// With no writers entry in peopleByRole, the panel is hidden and reports false.
		return "writers";
	}
}
