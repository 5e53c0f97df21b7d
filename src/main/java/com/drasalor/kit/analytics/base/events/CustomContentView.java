/*
 * Base for views that build their own title. ContentView.getGTMString hands such views to
 * constructTitle with the base string instead of joining the section hierarchy. Subclasses also
 * supply constructUrl from a base.
 */
package com.drasalor.kit.analytics.base.events;

import com.drasalor.kit.analytics.base.ActionRef;

/**
 * Abstract class, which defines a custom content view.
 */
public abstract class CustomContentView extends ContentView {

    /**
     * arg becomes the navigation position. This form starts with zero visibility time and the
     * Appear event type.
     */
    public CustomContentView(String title, ContentView lastContent,
                             ActionRef latestUserActions, String arg, String arg1, String... sectionHierarchy) {
        super(title, lastContent, latestUserActions, arg, 0,
                ViewEventType.Appear, sectionHierarchy);
    }

    public CustomContentView(String title, ContentView lastContent,
                             ActionRef latestUserActions, String arg, String arg1, String arg2,
                             long vTime, ViewEventType eventType, String... sectionHierarchy) {
        super(title, lastContent, latestUserActions, arg, vTime, eventType,
                sectionHierarchy);
    }

    /**
     * Two methods which should be implemented by the derived custom view classes.
     */
    public abstract String constructTitle(String baseUrl);

    public abstract String constructUrl(String baseUrl);
}
