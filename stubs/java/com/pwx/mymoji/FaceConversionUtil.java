// Stand-in for the mymoji emoji helper (not served by any registry): only the members this app
// calls. No emoji images exist here, so codes such as [微笑] stay as plain text in the result.
package com.pwx.mymoji;

import android.content.Context;
import android.text.SpannableString;

public class FaceConversionUtil {

    private static final FaceConversionUtil INSTANCE = new FaceConversionUtil();

    private FaceConversionUtil() {
    }

    /** Spelled as the app calls it. */
    public static FaceConversionUtil getInstace() {
        return INSTANCE;
    }

    public SpannableString getExpressionString(Context context, String text) {
        return new SpannableString(text == null ? "" : text);
    }
}
