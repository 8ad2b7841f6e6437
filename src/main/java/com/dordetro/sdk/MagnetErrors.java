package com.dordetro.sdk;

import java.util.List;

/**
 * The server's error list, also used for the SDK's own errors.
 */
final class MagnetErrors {
    private List<Error> Errors;

    List<Error> getErrors() {
        return Errors;
    }

    void setErrors(List<Error> errors) {
        Errors = errors;
    }
}
