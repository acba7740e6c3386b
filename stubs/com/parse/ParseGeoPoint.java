package com.parse;

/** Stand-in for Parse's geo point: a latitude and longitude in degrees. */
public class ParseGeoPoint {

	private static final double EARTH_RADIUS_KM = 6371.0;

	private final double latitude;
	private final double longitude;

	/**
	 * Accepts any values, unlike Parse, which throws IllegalArgumentException for a latitude
	 * outside ±90 or a longitude outside ±180.
	 */
	public ParseGeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Great-circle distance (haversine). */
	public double distanceInKilometersTo(ParseGeoPoint point) {
		double dLat = Math.toRadians(point.latitude - latitude);
		double dLng = Math.toRadians(point.longitude - longitude);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(point.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
	}
}
