/*
 * Presenter variant of the person panel that changes only its header string, its peopleByRole key
 * and its title color. Layout, click handling and visibility come from the base class.
 */
package nl.melveza.android.views.detail.panels.horizontal;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import nl.mirofen.ellano.R;

@SuppressWarnings("unused")
public class VMPresenterPanel extends VMHorizontalPersonPanel {

	public VMPresenterPanel(Context context) {
		this(context, null, 0);
	}

	@Override
	protected String getSectionTitle(Resources resources) {
		return resources.getString(R.string.string_detail_header_presenter);
	}

	public VMPresenterPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMPresenterPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected String getPersonPanelType() {
		// Items without a presenters entry get no names and a hidden panel.
		return "presenters";
	}

    @Override
    public int getTitleColor() {
        return -1726599088;
    }
}
