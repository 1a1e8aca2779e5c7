// Stand-in for Google Play services (not served by a registry this build uses): Google services
// stand-in. Only the member this app calls.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    private AppIndex() {
    }
}
