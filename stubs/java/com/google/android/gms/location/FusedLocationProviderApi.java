package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services' FusedLocationProviderApi (only getLastLocation is rebuilt,
 * read from the platform LocationManager; no location fusion or updates).
 */
public interface FusedLocationProviderApi {
    Location getLastLocation(GoogleApiClient client);
}
