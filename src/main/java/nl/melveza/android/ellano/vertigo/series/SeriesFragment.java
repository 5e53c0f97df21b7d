/*
 * Configures a series screen on top of EditorialFragment with the same title, analytics, banner,
 * request tag, editorial id, help, access level, search scope and statistics values as
 * EditorialSeriesFragment. It does not override the default view type, the per-configuration
 * banner zone, or the VOD, other-channel and half-column flags, so those come from its parent.
 */
package nl.melveza.android.ellano.vertigo.series;

import nl.mirofen.android.lib.models.content.VMSearchFilterType;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.melveza.android.ellano.vertigo.editorial.EditorialFragment;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;
import nl.melveza.android.ellano.vertigo.help.data.Help_SeriesPanel;

import app.core.AppConfig;

public class SeriesFragment extends EditorialFragment {
	
	protected static final String TAG = "SeriesFragment";

	@Override
	public String getEditorialTitle() {
		// This uses the same string resource as the panel variant, so both screens show one title.
		return getResources().getString(2131821351);
	}
	
	@Override
	public String getAnalyticsContext() {
		return "series";
	}
	
	@Override
	public String getAnalyticsScreenViewPath() {
		return "/series";
	}
	
	@Override
	public String getBannerZone() {
		return "editorial-series";
	}

	@Override
	public String getDocumentRequestTag() {
		return "series_request";
	}
	
	@Override
	public String getEditorialId() {
		return "series";
	}

	@Override
	protected HelpInfo getHelpInfoForEyeTap() {
		return new Help_SeriesPanel();
	}
	

	@Override
	public VMAccessLevel getAccessLevel() {
		// This reads the same AppConfig field as EditorialSeriesFragment, so both screens follow
		// one access setting.
		return AppConfig.accessLevels.series;
	}
	
	@Override
	protected String getSearchType() {
		return VMSearchFilterType.VMSearchFilterScope.SERIES.toString();
	}

	@Override
	public boolean getShouldShowAiringState() {
		return false;
	}	
	
	@Override
	protected String getStatisticsCodeForFragment() {
		return "series_panel";
	}
}
