/*
 * Shared mapper for content views: adds the visibility time and the lowercased section hierarchy
 * to the base bundle, and names the event after the first hierarchy entry.
 */
package com.drasalor.kit.analytics.krux;

import android.os.Bundle;

import com.drasalor.kit.analytics.base.events.ContentView;

import java.util.Arrays;

class ContentViewMapper<E extends ContentView> extends BaseEventMapper<E> {

    ContentViewMapper(boolean strictMode) {
        super(strictMode);
    }

    /**
     * Subclasses call this from their buildBundle and then add "type" and any other keys of their
     * own.
     */
    Bundle buildContentBundle(E contentEvent) {
        Bundle o2Bundle = super.buildBundle(contentEvent);
        o2Bundle.putLong("time", contentEvent.getVisibilityTime());
        String[] s = lowercaseAll(contentEvent.getSectionHierarchy());
        putListParam(o2Bundle, "cat", Arrays.asList(s));
        o2Bundle.putString("fullcat", joinCategories(s));

        return o2Bundle;
    }

    @Override
    String getEventType(E event) {
        // ["News","Sport"] gives the event name "news"; an empty or null hierarchy gives "".
        return getPrimaryCategory(event.getSectionHierarchy());
    }

}
