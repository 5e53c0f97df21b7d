package com.drasalor.kit.analytics.base.events;

import com.drasalor.kit.analytics.base.ActionRef;

/**
 * These objects represent Section information in the system.
 */
public class SectionView extends ContentView {

    private static final long serialVersionUID = 8631780406794636854L;
    private boolean isFrontPage = false;

    /**
     * Constructor.
     *
     * @param isFrontPage  Flag signaling if the section is the frontpage or not.
     * @param sectionLatest Latest section (View) in the section hierarchy (Section and its subsections)
     * @param latestUserActions Ref. to the latest user actions (event).
     *
     * @param sectionHierarchy Current section hierarchy
     */
    public SectionView(ContentView sectionLatest, ActionRef latestUserActions,
            String navPos, boolean isFrontPage, long vTime, ContentView.ViewEventType eventType, String... sectionHierarchy) {
        // The last hierarchy entry becomes the title, or "" for a null or empty hierarchy.
        // Example: {"News","Politics"} gives "Politics".
        super(((sectionHierarchy != null) &&
                (sectionHierarchy.length != 0)) ?
                sectionHierarchy[sectionHierarchy.length - 1] : "", sectionLatest, latestUserActions, navPos, vTime, eventType, sectionHierarchy);
        this.isFrontPage = isFrontPage;
    }

    public boolean isFrontPage() {
        return this.isFrontPage;
    }

    public void setFrontPage(boolean isFrontPage) {
        this.isFrontPage = isFrontPage;
    }

}
