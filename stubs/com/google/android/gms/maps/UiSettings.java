package com.google.android.gms.maps;

/** Stand-in for the map's UI settings: the stand-in map shows no controls. */
public class UiSettings {

	/**
	 * Ignored; Google Maps shows or hides the compass.
	 */
	public void setCompassEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
