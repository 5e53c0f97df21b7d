/*
 * An event carrying only an id and a section-hierarchy array, each stored exactly as passed to its
 * setter and returned unchanged by its getter.
 */
package com.drasalor.kit.analytics.base.events;

public class ApplyJobEvent extends Event {
    private String id;
    private String[] sectionHierarchy;

    public String getId() {
        return id;
    }

    public String[] getSectionHierarchy() {
        return sectionHierarchy;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSectionHierarchy(String[] sectionHierarchy) {
        this.sectionHierarchy = sectionHierarchy;
    }
}
