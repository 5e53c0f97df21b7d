/*
 * Lists six size buckets, ordered from the largest, XXLARGE, down to the smallest, XSMALL.
 */
package nl.mirofen.android.lib;

public enum VMSizes {
    XXLARGE,
    XLARGE,
    LARGE,
    MEDIUM,
    SMALL,
    XSMALL
}
