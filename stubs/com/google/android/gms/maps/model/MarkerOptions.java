package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' MarkerOptions. */
public class MarkerOptions {

	LatLng position;
	String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	/**
	 * Anchor and icon are dropped here, unlike Google Maps' MarkerOptions, which keeps them for
	 * getAnchorU, getAnchorV and getIcon.
	 */
	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
