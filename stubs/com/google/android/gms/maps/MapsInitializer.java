package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

/** Stand-in for Google Maps' initializer: the stand-in map needs no setting up. */
public class MapsInitializer {

	/**
	 * Does nothing and never throws, unlike Google Maps.
	 */
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
