package com.belvenix.tools;

/**
 * A database test failed: error is the message shown to the user, originalException what the
 * driver threw.
 */
public class SQLTestException extends Exception {

    public String error;
    public Throwable originalException;

    public SQLTestException(String error, Throwable originalException) {
        super(error, originalException);
        this.error = error;
        this.originalException = originalException;
    }
}
