// Stand-in for the Qupai live SDK (not served by any registry): live streaming service stand-in.
// Only the member this app calls, as a no-op.
package com.duanqu.qupai.jni;

import android.app.Application;

public class ApplicationGlue {

    public static void initialize(Application application) {
    }
}
