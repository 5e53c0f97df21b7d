/*
 * Maps a job-application event to the Krux event name "apply_job" and to a bundle that holds the
 * event id and its section hierarchy, sent both as a comma list and as a slash path.
 */
package com.drasalor.kit.analytics.krux;

import android.os.Bundle;

import com.drasalor.kit.analytics.base.events.ApplyJobEvent;

import java.util.Arrays;

class ApplyJobMapper extends BaseEventMapper<ApplyJobEvent> {

    ApplyJobMapper(boolean strictMode) {
        super(strictMode);
    }

    @Override
    Bundle buildBundle(ApplyJobEvent contactSellerEvent) {
        Bundle o2Bundle = super.buildBundle(contactSellerEvent);
        o2Bundle.putString("type", "apply_job");
        o2Bundle.putString("cid", contactSellerEvent.getId());
        // The hierarchy is lowercased once and reused, so "cat" and "fullcat" always agree; an
        // empty hierarchy puts no "cat" but still puts an empty "fullcat".
        String[] s = lowercaseAll(contactSellerEvent.getSectionHierarchy());
        putListParam(o2Bundle, "cat", Arrays.asList(s));
        o2Bundle.putString("fullcat", joinCategories(s));

        return o2Bundle;
    }

    @Override
    String getEventType(ApplyJobEvent event) {
        return "apply_job";
    }

}
