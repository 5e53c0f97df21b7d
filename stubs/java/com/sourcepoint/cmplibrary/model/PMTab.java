/* Stand-in for the Sourcepoint CMP library (not served): called members only. */
package com.sourcepoint.cmplibrary.model;

public enum PMTab {
    DEFAULT, PURPOSES, VENDORS
}
