package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (a plain result object handed to
 * connection-failure listeners; no error codes or resolution intents are rebuilt).
 */
public class ConnectionResult {
}
