/*
 * Configures a series screen on top of EditorialPanelFragment by overriding its getters with fixed
 * values. These cover a title from a string resource, analytics and statistics codes, the banner
 * zone, the request tag and editorial id, help content, an access level from AppConfig, the SERIES
 * search scope and display flags. No fields are written, so each getter returns the same value on
 * every call.
 */
package nl.melveza.android.ellano.vertigo.series;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMSearchFilterType;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.melveza.android.ellano.vertigo.editorial.EditorialPanelFragment;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;
import nl.melveza.android.ellano.vertigo.help.data.Help_SeriesPanel;

import app.core.AppConfig;

public class EditorialSeriesFragment extends EditorialPanelFragment {
	
	protected static final String TAG = "SeriesFragment";

	@Override
	public String getEditorialTitle() {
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
	public String getBannerZone(Util.ScreenConfig config) {
		// The screen configuration is ignored, so every layout gets the same zone as the
		// no-argument overload.
		return getBannerZone();
	}
	
	@Override
	public int getDefaultViewType() {
		return 4;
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
		// A new help object is built on each call rather than kept.
		return new Help_SeriesPanel();
	}
	

	@Override
	public VMAccessLevel getAccessLevel() {
		// The value is read from the shared AppConfig each time this is called, so later changes
		// to accessLevels.series show up on the next call.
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
	public boolean getShouldShowVOD() {
		return true;
	}
	
	@Override
	public boolean getShouldShowOtherChannels() {
		return false;
	}
	
	
	@Override
	protected boolean getHalfColumnsAllowed() {
		return false;
	}

	@Override
	protected String getStatisticsCodeForFragment() {
		return "series_panel";
	}
}
