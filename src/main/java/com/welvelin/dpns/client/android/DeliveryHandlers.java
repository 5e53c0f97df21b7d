/*
 * Mutable holder for three ToggleState handlers and one FlaggedEntry, with plain getters and
 * setters and no checks; each field stays null until its setter is called.
 */
package com.welvelin.dpns.client.android;

class DeliveryHandlers {
    private ToggleState primaryHandler;
    private ToggleState secondaryHandler;
    private ToggleState tertiaryHandler;
    /**
     * A FlaggedEntry, so it carries a string value alongside the inherited toggle state.
     */
    private FlaggedEntry tagsHolder;

    ToggleState getSecondaryHandler() {
        return secondaryHandler;
    }

    FlaggedEntry getTagsHolder() {
        return tagsHolder;
    }

    ToggleState getTertiaryHandler() {
        return tertiaryHandler;
    }

    ToggleState getPrimaryHandler() {
        return primaryHandler;
    }

    void setSecondaryHandler(ToggleState secondaryHandler) {
        this.secondaryHandler = secondaryHandler;
    }

    void setTagsHolder(FlaggedEntry tagEntry) {
        this.tagsHolder = tagEntry;
    }

    void setTertiaryHandler(ToggleState tertiaryHandler) {
        this.tertiaryHandler = tertiaryHandler;
    }

    void setPrimaryHandler(ToggleState primaryHandler) {
        this.primaryHandler = primaryHandler;
    }
}
