// Stand-in for the xUtils 2 HTTP library (not served by any registry): only the members this app calls.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /** Not final: the app reassigns it after cleaning the body. */
    public T result;
    public final int statusCode;
    public final String contentEncoding;

    public ResponseInfo(T result, int statusCode, String contentEncoding) {
        this.result = result;
        this.statusCode = statusCode;
        this.contentEncoding = contentEncoding;
    }
}
