// Stand-in for Google Play services' Api token (stubs/), passed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
    public Api() {}
}
