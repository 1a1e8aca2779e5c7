// Stand-in for Google Play services (not served by a registry this build uses): Google services
// stand-in. Only what GoogleApiClient.Builder.addApi needs.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
