package dk.prineria.stempelkort.utils;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Makes the map fragments that the station screens add to their child fragment managers.
 */
public class SupportMapFragmentFactory {

	/**
	 * Holds only a static method and is never instantiated.
	 */
	private SupportMapFragmentFactory() {
	}

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}
}
