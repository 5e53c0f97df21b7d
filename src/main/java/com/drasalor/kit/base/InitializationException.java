package com.drasalor.kit.base;

/**
 * Thrown when the kit is used before ConsentHolder.init has run.
 */
public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }
}
