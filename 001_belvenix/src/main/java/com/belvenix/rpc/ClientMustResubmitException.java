package com.belvenix.rpc;

/**
 * The request can't be read as sent (e.g. an incomplete or malformed transaction); the client has
 * to send it again.
 */
public class ClientMustResubmitException extends Exception {

    public ClientMustResubmitException(String message) {
        super(message);
    }
}
