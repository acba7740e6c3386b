package com.google.android.gms.common;

/** Stand-in for Google Play services' exception; the map stand-ins never throw it. */
public class GooglePlayServicesNotAvailableException extends Exception {
}
