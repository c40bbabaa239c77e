// Stand-in for the Google Play services class of this name: the Play services app and the paired
// watch are a host and a device that are not here.
// An API token given to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}
