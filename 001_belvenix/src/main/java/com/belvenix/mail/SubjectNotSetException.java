package com.belvenix.mail;

/**
 * A mail message can't be built: it has no subject.
 */
public class SubjectNotSetException extends Exception {

    public SubjectNotSetException(String message) {
        super(message);
    }
}
