/*
 * An editorial screen for films that adds a search field at the top right of the panel header and
 * a two-label toggle group as the panel bar's center view. Typing in, submitting or backing out of
 * the search all send the current text to doFilter, and a toggle change sends its new index to
 * doButtonAction; both of these only show a short toast. The remaining overrides hand fixed path,
 * id, title, banner zone and request tag strings to the EditorialFragment base.
 */
package nl.melveza.android.ellano.vertigo.films;

import android.content.res.Configuration;
import android.widget.Toast;

import nl.mirofen.android.lib.view.CheckableButton;
import nl.melveza.android.gui.VMPanelBar;
import nl.melveza.android.ellano.vertigo.editorial.EditorialFragment;
import nl.melveza.android.views.panelbar.VMSearchView;
import nl.melveza.android.views.panelbar.VMToggleButtonGroup;

public class EditorialFilmsFragment extends EditorialFragment
{
	protected static final String TAG = "FilmsFragment";

	protected VMToggleButtonGroup mToggleButtons;
	protected VMToggleButtonGroup.ButtonSelectionListener mButtonDelegate;
	protected VMSearchView mSearch;
	protected VMSearchView.SearchDelegate mSearchDelegete;

	/**
	 * Receives the zero-based index of the toggle just selected, 0 for the first label and 1 for
	 * the second, and shows it in a toast.
	 */
	public void doButtonAction(int index)
	{
		Toast.makeText(mContext, "Action: " + index, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Every search callback funnels its text here, so a live edit, a submit and a back press all
	 * produce the same toast.
	 */
	protected void doFilter(String filter)
	{
		Toast.makeText(mContext, "Filter: " + filter, Toast.LENGTH_SHORT).show();

	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// mSearch is only created in setupPanelBar, so that method must have run before any
		// configuration change reaches this line.
		mSearch.collapse();
	}

	@Override public void setupPanelBar()
	{
		// The null checks let setupPanelBar run again without adding a second search view or
		// rebuilding the toggle group.
		if (mSearch == null)
		{
			mSearch = new VMSearchView(getActivity());
			mPanelHeader.addViewToLocation(mSearch, VMPanelBar.VMPanelBarLocations.TOP_RIGHT);

			mSearchDelegete = new VMSearchView.SearchDelegate()
			{
				@Override public void onTextChanged2(String filter)
				{
					doFilter(filter);

				}

				@Override public void onSubmit(String query)
				{
					doFilter(query);
				}

				@Override public void onBackPressed(VMSearchView search, String query)
				{
					doFilter(query);
				}

				@Override public void onFocusChanged(boolean hasFocus)
				{
				}
			};

			mSearch.setDelegate(mSearchDelegete);
			mSearch.setCurrentPanelBar(mPanelHeader);
		}

		if (mToggleButtons == null)
		{
			mToggleButtons = new VMToggleButtonGroup(getActivity());
			mToggleButtons.setButtonGroup(new String[] {
					"Op TV", "Nieuw op VOD"
			});

			// The first label, index 0, starts selected.
			mToggleButtons.setSelectedIndex(0);

			mButtonDelegate = new VMToggleButtonGroup.ButtonSelectionListener()
			{
				@Override public void onButtonSelected(CheckableButton button, int newSelectedIndex)
				{
					doButtonAction(newSelectedIndex);
				}
			};

			mToggleButtons.setDelegate(mButtonDelegate);
		}

		// This runs on every call, even when the group already existed, so the panel bar is handed
		// the toggle group as its center view each time.
		setAsPanelBarsCenterView(mToggleButtons);
	}

	@Override public String getAnalyticsScreenViewPath()
	{
		return "/films";
	}

	@Override public String getEditorialId()
	{
		return "films";
	}

	@Override public String getEditorialTitle()
	{
		return "FILMS";
	}

	@Override public String getBannerZone()
	{
		return "editorial-films";
	}

	@Override public String getDocumentRequestTag()
	{
		return "films_request";
	}

}
