/*
 * IOException subtype that signals received data was not JSON, offering the three usual
 * constructor forms.
 */
package com.jalvivio.enjoywifi.util;

import android.annotation.SuppressLint;

import java.io.IOException;

public class NotJsonDataException extends IOException {

    public NotJsonDataException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Silences lint's API-level check on the cause-taking IOException constructors.
     */
    @SuppressLint("NewApi")
    public NotJsonDataException(String message, Throwable cause) {
        super(message, cause);
    }

    @SuppressLint("NewApi")
    public NotJsonDataException(Throwable cause) {
        super(cause);
    }

}
