/*
 * Supplies a video URI on request to whoever holds an implementation.
 */
package app.listeners;

public interface VideoUriProvider {

    String getVideoUri();

}
