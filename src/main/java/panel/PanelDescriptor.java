/*
 * Describes the guide entry for the navigation. It returns fixed values: the fragment class to
 * open, the label, a short subtitle, a path-like description, the icon and the free access level.
 * The constructor passes context and args to the superclass unchanged.
 */
package panel;

import android.content.Context;
import android.os.Bundle;

import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.ellano.R;
import nl.melveza.android.ellano.grid.ScheduleGridFragment;
import nl.melveza.android.ellano.vertigo.NavigationItemSet;

/**
 * Navigation entry of the TV guide panel, the schedule grid (the second tab). Free to everyone.
 */
public class PanelDescriptor extends NavigationItemSet {

    public PanelDescriptor(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    public Class<?> getTargetClass() {
        // Returns the class, not an instance, so creating the fragment is left to the caller.
        return ScheduleGridFragment.class;
    }

    @Override
    public String getLabel() {
        return "TV-gids";
    }

    @Override
    public String getSubtitle2() {
        return "guide";
    }

    @Override
    public String getDescription() {
        return "/panel/guide";
    }

    @Override
    public int getIconResource() {
        return R.drawable.ic_nav_panel_tvguide;
    }

    @Override
    public VMAccessLevel getAccessLevel() {
        return VMAccessLevel.getFree();
    }
}
