// Stand-in for Google Play services' GoogleApiClient: the connected client that GooglePlus hands out (no members are called).
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
