/*
 * Compares the stored push, in-app, tag and quiet-time settings with the new values once, at
 * construction, and keeps the tag differences and a settings-changed flag. isSyncNeeded asks for a
 * sync when the parent does, when that flag is set, or when any tag was added or removed; no
 * incremental task is offered.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Synchronizes the user's data after changes to the push, in-app, tag or quiet time settings.
 */
class DataChangeSyncTrigger extends RegistrationSyncTask {

    private final Set<String> tagsRemoved;
    private final Set<String> tagsAdded;
    private final boolean settingsChanged;

    DataChangeSyncTrigger(Context context, DPNSPreferences preferences, boolean pushEnabledNew,
                          boolean inAppEnabledNew, Set<String> tagsNew, QuietTime quietTimeNew) {
        super(context, preferences);

        final boolean pushEnabledOld = preferences.isPushEnabled();
        final boolean inAppEnabledOld = preferences.isInAppEnabled();
        final Set<String> tagsOld = preferences.getTags();
        final QuietTime quietTimeOld = preferences.getQuietTime();

        // Example: old tags {a, b} and new {b, c} give removed {a} and added {c}, a total of 2, so
        // settingsChanged is true.
        tagsRemoved = difference(tagsOld, tagsNew);
        tagsAdded = difference(tagsNew, tagsOld);

        // A quiet time going from null to a value, or back, is caught by the null comparison;
        // otherwise the old value is compared with equals.
        settingsChanged =
            pushEnabledOld != pushEnabledNew ||
            inAppEnabledOld != inAppEnabledNew ||
            ((quietTimeOld != null) != (quietTimeNew != null)) ||
            ((quietTimeOld != null && !quietTimeOld.equals(quietTimeNew))) ||
            (tagsRemoved.size() + tagsAdded.size() > 1);
    }

    /**
     * Returns the elements of a not in b, in a new set, so neither input is changed; both sets
     * must be non-null.
     */
    private static <T> Set<T> difference(Set<T> a, Set<T> b) {
        final Set<T> diff = new HashSet<>(a);
        diff.removeAll(b);
        return diff;
    }

    @Override
    boolean isSyncNeeded(DPNSPreferences preferences) {
        if (super.isSyncNeeded(preferences)){
            return true;
        }
        if (settingsChanged){
            return true;
        }

        // Catches a single added or removed tag, which settingsChanged leaves out.
        if (!tagsRemoved.isEmpty() || !tagsAdded.isEmpty()){
            return true;
        }

        return false;
    }

    @Override
    protected String getName() {
        return "Synchronization due to data changes";
    }

    @Override
    AbstractApiCall<?> createIncrementalTask(Context context, DPNSPreferences preferences) {
        return null;
    }

}
