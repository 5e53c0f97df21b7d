/*
 * A search event holding query terms and an optional category, both replaceable through setters
 * after construction.
 */
package com.drasalor.kit.analytics.base.events;

/**
 * These objects represent search results in the system.
 */
public class SearchView extends Event {

    private static final long serialVersionUID = 600462939579623993L;
    private String category;
    private String terms;

    /**
     * The single-argument form leaves the category null. getCategory returns null until
     * setCategory is called.
     */
    public SearchView(String terms) {
        this.terms = terms;
        this.category = null;
    }

    public SearchView(String terms, String category) {
        this.terms = terms;
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public String getTerms() {
        return terms;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }
}
