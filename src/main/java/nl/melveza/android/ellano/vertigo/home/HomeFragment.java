/*
 * Configures the home screen as a PremiumEditorialFragment by returning fixed strings for its
 * statistics code, analytics path and document request tag, and no help info for the eye tap.
 */
package nl.melveza.android.ellano.vertigo.home;

import nl.melveza.android.ellano.vertigo.editorial.PremiumEditorialFragment;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;

public class HomeFragment extends PremiumEditorialFragment {
    protected static final String TAG = "HomeFragment";

    @Override
    protected String getStatisticsCodeForFragment() {
        return "home_panel";
    }

    @Override
    public String getAnalyticsScreenViewPath() {
        return "/home";
    }

    @Override
    public String getDocumentRequestTag() {
        return "editorial_home";
    }

    /* Help */

    @Override
    protected HelpInfo getHelpInfoForEyeTap() {
        // Supplies no HelpInfo, so the base class gets null for the eye tap on this screen.
        return null;
    }
}
