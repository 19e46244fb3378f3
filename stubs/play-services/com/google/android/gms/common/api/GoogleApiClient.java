// Stands in for Google Play services' GoogleApiClient (play-services-base), which OneSignal
// links against and which cannot be had here: only its two listener interfaces, which the JVM loads
// when it verifies OneSignal's LocationGMS during OneSignal's init. Nothing of it is called: without
// a location permission OneSignal never connects to Play services.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
    }

    public interface OnConnectionFailedListener {
    }
}
