/*
 * Collects pending changes to the push flag, the in-app flag and the tags, then writes them to
 * DPNSPreferences in persistChanges and schedules a sync. The Boolean fields stay null until
 * changed, so only flags that were touched get written. Tags either replace the stored set or,
 * when null, start from it, and then tagsToAdd and tagsToRemove are applied on top. The values
 * from before the write are captured so DataChangeSyncTrigger can compare old and new state when
 * TaskExecutor runs it.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class PersistentTagsEditor implements TagsEditor {

    private final Context context;

    private final DPNSPreferences preferences;

    private Boolean pushEnabled;

    private Boolean inAppEnabled;

    private Set<String> tags;

    private final Set<String> tagsToAdd = new HashSet<>();

    private final Set<String> tagsToRemove = new HashSet<>();

    PersistentTagsEditor(Context context, DPNSPreferences preferences) {
        this.preferences = preferences;
        this.context = context;
    }

    private static void logChange(String prefix, String changeType) {
        logChangeWithTags(prefix, changeType, null);
    }

    private static void logChangeWithTags(String prefix, String changeType, Collection<String> tags) {
        if (Logging.LOG_ENABLED) {
            StringBuilder log = new StringBuilder();
            log.append(prefix);
            log.append(changeType);

            if (tags != null && !tags.isEmpty()) {
                log.append(": ");
                Iterator<String> it = tags.iterator();
                log.append(it.next());
                while (it.hasNext()) {
                    log.append(", ");
                    log.append(it.next());
                }
            }
        }
    }

    /**
     * Sync failures are swallowed here, because this runs as a deferred action after the edits are
     * already stored.
     */
    private void syncPreferences(boolean wasPushEnabled,
                                 boolean wasInAppEnabled,
                                 Set<String> oldTags,
                                 QuietTime oldQuietTime) {
        try {
            DataChangeSyncTrigger syncManager = new DataChangeSyncTrigger(context, preferences,
                    wasPushEnabled, wasInAppEnabled, oldTags, oldQuietTime);

            syncManager.call();
        } catch (DPNSException e) {
            if (Logging.LOG_ENABLED) {
            }
        }
    }

    /**
     * A 191-character tag passes and a 192-character tag throws; length counts UTF-16 chars.
     */
    static void validateTagLength(String tag) throws DPNSTagNameTooLongException {
        // maximum allowed tag length
        if (tag.length() > 191) {
            throw new DPNSTagNameTooLongException(tag, 191);
        }
    }

    private static void logNullTag(String message) {
        if (Logging.LOG_ENABLED) {
        }
    }

    @Override
    public void applyChanges() {
        persistChanges(null);
    }

    @Override
    public PersistentTagsEditor addTag(String tag) throws DPNSTagNameTooLongException {
        if (tag == null) {
            logNullTag("The tag is null, not adding");
        } else {
            validateTagLength(tag);

            // Adding a tag cancels an earlier pending removal of the same tag.
            if (tagsToRemove.contains(tag)) {
                tagsToRemove.remove(tag);
            }

            tagsToAdd.add(tag);
        }

        return this;
    }

    /**
     * Old state is read, changes are applied and the tags are written while holding the lock on
     * the preferences object. This way editors that lock the same object cannot interleave between
     * reading old values and writing new ones.
     */
    public void persistChanges(final VoidCallback onComplete) {
        // The changes are stored and the sync is scheduled while holding the preferences lock
        synchronized (preferences) {
            boolean wasPushEnabled = preferences.isPushEnabled();
            boolean wasInAppEnabled = preferences.isInAppEnabled();
            final Set<String> oldTags = preferences.getTags();
            final QuietTime oldQuietTime = preferences.getQuietTime();

            if (pushEnabled != null) {
                logChange("Persisting change: ", pushEnabled ? "enabling push" : "disabling push");
                preferences.setPushEnabled(pushEnabled);
            }

            if (inAppEnabled != null) {
                logChange("Persisting change: ", inAppEnabled ? "enabling in-app" : "disabling in-app");
                preferences.setInAppEnabled(inAppEnabled);
            }

            Set<String> tagsToPersist;

            if (tags != null) {
                logChangeWithTags("Persisting change: ", "setting tags", tags);
                tagsToPersist = tags;
            } else {
                // The set is copied so the edits below do not change the set returned by getTags,
                // which may be the same one captured as oldTags.
                tagsToPersist = new HashSet<>(preferences.getTags());
            }

            if (!tagsToAdd.isEmpty()) {
                logChangeWithTags("Persisting change: ", "adding tags", tagsToAdd);

                // Additions are applied before removals, so a tag in both sets ends up removed.
                // addTag keeps the two sets apart for the tags it adds.
                tagsToPersist.addAll(tagsToAdd);
            }

            if (!tagsToRemove.isEmpty()) {
                logChangeWithTags("Persisting change: ", "removing tags", tagsToRemove);

                tagsToPersist.removeAll(tagsToRemove);
            }

            preferences.setTags(tagsToPersist);

            // The action uses the old values captured above so the trigger can see what changed.
            // TaskExecutor decides whether to run it after the config update, and onComplete is
            // passed along.
            Runnable successAction = () -> syncPreferences(wasPushEnabled, wasInAppEnabled, oldTags, oldQuietTime);
            TaskExecutor.getInstance()
                    .executeTaskConditionallyAfterConfigUpdate(context, preferences, successAction,
                            null, onComplete);
        }
    }

    @Override
    public PersistentTagsEditor enablePush() {
        this.pushEnabled = true;
        return this;
    }
}
