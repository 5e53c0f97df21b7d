/*
 * Maps a search view to the Krux event name "search" and to a bundle with the search terms and,
 * when set, its category under both "cat" and "fullcat".
 */
package com.drasalor.kit.analytics.krux;

import android.os.Bundle;
import android.text.TextUtils;

import com.drasalor.kit.analytics.base.events.SearchView;

class SearchViewMapper extends BaseEventMapper<SearchView> {

    SearchViewMapper(boolean strictMode) {
        super(strictMode);
    }

    @Override
    Bundle buildBundle(SearchView searchEvent) {
        Bundle o2Bundle = super.buildBundle(searchEvent);
        o2Bundle.putString("type", "search");
        o2Bundle.putString("terms", searchEvent.getTerms());
        // The category is sent as given, without lowercasing, and is left out completely when
        // empty, unlike the content mappers that always put "fullcat".
        if (!TextUtils.isEmpty(searchEvent.getCategory())) {
            o2Bundle.putString("cat", searchEvent.getCategory());
            o2Bundle.putString("fullcat", searchEvent.getCategory());
        }

        return o2Bundle;
    }

    @Override
    String getEventType(SearchView event) {
        return "search";
    }

}
