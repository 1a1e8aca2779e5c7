// Stand-in for the xUtils 2 HTTP library (not served by any registry): only the members this app calls.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
