// Stand-in for the xUtils 2 HTTP library (not served by any registry): only the members this app
// calls, plus the read accessors HttpUtils needs.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    /** Each entry is {name, value} where value is a String or a File; repeated names are kept. */
    private final List<Object[]> bodyParams = new ArrayList<Object[]>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }

    public List<Object[]> getBodyParams() {
        return bodyParams;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean hasFile() {
        for (Object[] p : bodyParams) {
            if (p[1] instanceof File) {
                return true;
            }
        }
        return false;
    }
}
