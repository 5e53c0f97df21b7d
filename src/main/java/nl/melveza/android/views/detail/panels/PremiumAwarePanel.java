package nl.melveza.android.views.detail.panels;

import nl.mirofen.android.lib.models.user.VMAccessLevel;

/**
 * A detail panel that needs an access level: the detail screen blocks it with the premium
 * banner while the user's level is below it.
 */
public interface PremiumAwarePanel {

    VMAccessLevel getUserAccessLevel();

    void setPremiumBlockEnabled(boolean enabled);
}
