/*
 * An immutable code and message pair. It prints as the code, a colon and space, then the message;
 * for example, "500: error".
 */
package com.nordezo.api;

/**
 * An error reply of an Api call: its code and message.
 */
public class ApiResponse<T> {
    private final String code;
    private final String message;

    public ApiResponse(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
