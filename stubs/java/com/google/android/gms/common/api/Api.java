package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (only a marker naming an API to add to a
 * GoogleApiClient; no options or client building are rebuilt).
 */
public final class Api {
}
