package com.welvelin.dpns.client.android;

/**
 * <p>
 * TagsEditor collects changes of the push flag and the tags and persists
 * them on {@link #applyChanges()}.
 * </p>
 */
public interface TagsEditor {

    /**
     * Adds a tag to the set of tags. Note that the given tag should be no longer
     * than 191 characters.
     *
     * @param tag tag string to add.
     * @return {@link TagsEditor} for method chaining
     * @throws DPNSTagNameTooLongException if tag is out of max length allowed by
     *                                     the application
     */
    TagsEditor addTag(String tag) throws DPNSTagNameTooLongException;

    /**
     * Enables push flag for this {@link TagsEditor}.
     *
     * @return {@link TagsEditor} for method chaining
     */
    TagsEditor enablePush();

    /**
     * Applies all the changes on {@link TagsEditor}.
     */
    void applyChanges();
}
