/*
 * Holds an error's code and message, set once in the constructor and only read afterwards.
 */
package com.dordetro.sdk;

/**
 * One error of a MagnetErrors list.
 */
final class Error {
    private int Code;
    private String Message;

    Error(int code, String message) {
        Code = code;
        Message = message;
    }

    int getCode() {
        return Code;
    }

    String getMessage() {
        return Message;
    }
}
