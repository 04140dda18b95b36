package com.tapsdk.tapad.internal.http.exception;

/**
 * A reply whose HTTP status is not a success.
 */
public class HttpException extends Exception {
    public final int code;

    public HttpException(int code, String message) {
        super("HTTP " + code + ": " + message);
        this.code = code;
    }
}
