// Stand-in for the utdid2 StringUtils helper (not served by any registry): only the member this
// app calls.
package com.ta.utdid2.android.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
