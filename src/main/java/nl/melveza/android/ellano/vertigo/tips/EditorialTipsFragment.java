/*
 * Configures an editorial panel for a tips feed by overriding hooks of EditorialPanelFragment with
 * fixed values. These cover the title, statistics and analytics paths, banner zone, editorial id,
 * help content, search scope and several display switches. The class holds no state of its own
 * beyond what it inherits. The nested PanelEntry describes the same panel as a navigation item
 * whose target class is this fragment, so the navigation layer can list it and open it without
 * first creating the fragment.
 */
package nl.melveza.android.ellano.vertigo.tips;

import android.content.Context;
import android.os.Bundle;

import nl.mirofen.android.lib.models.content.VMSearchFilterType;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.ellano.R;
import nl.melveza.android.ellano.vertigo.NavigationItemSet;
import nl.melveza.android.ellano.vertigo.editorial.EditorialPanelFragment;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;
import nl.melveza.android.ellano.vertigo.help.data.Help_TipsPanel;

public class EditorialTipsFragment extends EditorialPanelFragment {
    protected static final String TAG = "TipsFragment";

    @Override
    public String getEditorialTitle() {
        // Reads the string through the inherited mContext, so this only works once that context
        // has been set on the fragment.
        return mContext.getString( R.string.title_tab_guide_tvtips );
    }

    @Override
    protected String getStatisticsCodeForFragment() {
        return "tvtips_panel";
    }

    @Override
    protected HelpInfo getHelpInfoForEyeTap() {
        return new Help_TipsPanel();
    }
    
    @Override
    protected boolean getHalfColumnsAllowed() {
        return true;
    }
    
    @Override
    public String  getBannerZone() {
    	return "editorial-vandaag";
    }
    
    @Override
    public String getEditorialId()
    {
    	// The same "vandaag" token also appears in getBannerZone and in PanelEntry.getDescription,
    	// so a rename has to touch all three.
    	return "vandaag";
  	}


    @Override
    public boolean getShouldShowNumbers() {
        return false;
    }


    @Override
    public boolean getShouldShowPremiumContent() {
        return false;
    }



    @Override
    public String getAnalyticsContext() {
    	return "/context/tv-tips";
    }
    
    /**
     * Returns the CT path to register this activity as a screen view
     */
    @Override
    public String getAnalyticsScreenViewPath() {
    	return "/tv-tips";
    }

    @Override
	public boolean getShouldShowVOD() {
		return false;
	}

	@Override
	public boolean getShouldShowOtherChannels() {
		return true;
	}


	/**
	 * Navigation descriptor built from a context and argument bundle; it points at
	 * EditorialTipsFragment and is marked free through VMAccessLevel.getFree().
	 */
	public static class PanelEntry extends NavigationItemSet {
        public PanelEntry(Context context, Bundle args) { super(context, args); }
        @Override
        public Class<?> getTargetClass() { return EditorialTipsFragment.class; }
        @Override
        public int getIconResource() { return R.drawable.ic_nav_panel_tvguide; }
        @Override
        public String getDescription() { return "/panel/editorial/vandaag"; }

        @Override
        public String getLabel() {
            // Returns null when no context was supplied, so callers of getLabel must cope with a
            // missing label.
            return (context != null) ? context.getResources().getString( 2131821604 ) : null;
        }
        @Override
        public String getSubtitle2() { return "tvTips"; }

        @Override
        public VMAccessLevel getAccessLevel() { return VMAccessLevel.getFree(); }
    }

    @Override
    protected String getSearchType() {
    	// Limits search to the PROGRAMS scope, passed on as the enum constant's string form.
    	return VMSearchFilterType.VMSearchFilterScope.PROGRAMS.toString();
    }
}
