package com.belvenix.mail;

/**
 * A mail message can't be built: it has no recipient.
 */
public class RecipientNotSetException extends Exception {

    public RecipientNotSetException(String message) {
        super(message);
    }
}
