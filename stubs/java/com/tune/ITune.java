/* Stand-in for the Tune attribution SDK (not served): called members only. */
package com.tune;

/** The attribution tracker. */
public interface ITune {
    /** Reports one app session. */
    void measureSession();
}
