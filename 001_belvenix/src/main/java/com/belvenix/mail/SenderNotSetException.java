package com.belvenix.mail;

/**
 * A mail message can't be built: it has no sender.
 */
public class SenderNotSetException extends Exception {

    public SenderNotSetException(String message) {
        super(message);
    }
}
