package com.welvelin.dpns.client.android;

/**
 * This exception represents that a tag name is longer than the DPNS server allows.
 */
public class DPNSTagNameTooLongException extends DPNSException {

    private final int tagNameLengthLimit;

    DPNSTagNameTooLongException(String tagName, int tagNameLengthLimit) {
        super(String.format("The tag name exceeds %d characters: %s", tagNameLengthLimit, tagName));
        this.tagNameLengthLimit = tagNameLengthLimit;
    }

    /**
     * @return the maximum number of characters of a tag name.
     */
    public int getTagNameLengthLimit() {
        return tagNameLengthLimit;
    }
}
