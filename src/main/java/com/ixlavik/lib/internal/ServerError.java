/*
 * An immutable pair of an HTTP status and a message, printed as the code, a space, then the
 * message.
 */
package com.ixlavik.lib.internal;

/**
 * Why a request failed: the HTTP status (0 when no answer came) and a message.
 */
public class ServerError
{

    public final int code;

    public final String message;

    public ServerError(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString()
    {
        // For example, code 404 with message Not Found prints "404 Not Found".
        return code + " " + message;
    }

}
