package com.ixderex.mp3.android.utils.exception;

/**
 * Thrown when a reply cannot be read into its type.
 */
public class ParserException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Carries a message only; no cause is kept.
     */
    public ParserException(String message) {
        super(message);
    }
}
