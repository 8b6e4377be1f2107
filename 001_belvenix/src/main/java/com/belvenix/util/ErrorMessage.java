package com.belvenix.util;

import java.util.HashMap;

/**
 * One validation error as the client reads it: a map with "errorMessage", plus "bound" when the
 * error concerns a range limit (the limit that failed).
 */
public class ErrorMessage extends HashMap {

    public ErrorMessage(String message) {
        put("errorMessage", message);
    }

    public ErrorMessage(String message, Object bound) {
        this(message);
        if (bound != null) put("bound", bound);
    }
}
