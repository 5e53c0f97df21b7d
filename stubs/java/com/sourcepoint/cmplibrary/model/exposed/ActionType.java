/* Stand-in for the Sourcepoint CMP library (not served): called members only. */
package com.sourcepoint.cmplibrary.model.exposed;

public enum ActionType {
    ACCEPT_ALL, REJECT_ALL, SHOW_OPTIONS, MSG_CANCEL
}
