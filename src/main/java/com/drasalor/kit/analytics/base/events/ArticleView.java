/*
 * An article view: a ContentView with no navigation position whose id comes from the constructor
 * and is what getId returns.
 */
package com.drasalor.kit.analytics.base.events;

import com.drasalor.kit.analytics.base.ActionRef;

/**
 * This class represents Article information (View) in the system.
 *
 */
public class ArticleView extends ContentView {

    public ArticleView(String title, String id, ContentView lastContent, ActionRef latestUserActions, long visibilityTime,
                       ViewEventType eventType, String... sectionHierarchy) {
        // Passes null as navPos, so getNavPos on an article always returns null.
        super(title, lastContent, latestUserActions, null, visibilityTime, eventType, sectionHierarchy);
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
