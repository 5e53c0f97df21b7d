// Stand-in for the Ericsson EMP client SDK (not served): called members only. It renders and decodes nothing.
package net.ebstv.emp.util;

/**
 * Answer of an asynchronous call; the default ignores it.
 */
public abstract class Callback<T> {
    public void onResult(T result) {
    }
}
