package com.belvenix.util;

/**
 * A validator is misconfigured (e.g. a range validator without bounds).
 */
public class ValidatorException extends Exception {

    public ValidatorException(String message) {
        super(message);
    }
}
