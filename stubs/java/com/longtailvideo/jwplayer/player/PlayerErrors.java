// Stand-in for the JW Player SDK (not served): called members only.
package com.longtailvideo.jwplayer.player;

public final class PlayerErrors {
    /**
     * Keeps exceptions under an id that an error payload can name later.
     */
    public interface ExceptionRegistry {
        int registerException(Exception e);
    }

    private PlayerErrors() {
    }
}
