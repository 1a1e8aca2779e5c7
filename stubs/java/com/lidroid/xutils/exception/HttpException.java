// Stand-in for the xUtils 2 HTTP library (not served by any registry): only the members this app calls.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = 0;
    }

    /** The HTTP status code, or 0 when no response came back. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
