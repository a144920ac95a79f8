package com.garnorex.base.http.exception;

/**
 * A failed request: the cause and a code (an HTTP status, a server code, or -1000 for a local
 * failure such as no connection).
 */
public class ApiException extends Exception {

    private final int code;

    public ApiException(Throwable cause, int code) {
        super(cause != null ? cause.getMessage() : null, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The message, never null. */
    public String getMsg() {
        String message = getMessage();
        return message != null ? message : "";
    }

    @Override
    public String toString() {
        return "ApiException{code=" + code + ", msg=" + getMsg() + "}";
    }
}
