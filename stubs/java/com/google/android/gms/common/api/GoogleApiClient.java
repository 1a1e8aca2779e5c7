// Stand-in for Google Play services (not served by a registry this build uses): Google services
// stand-in. Only the members this app calls; the client never connects to anything.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private GoogleApiClient() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
