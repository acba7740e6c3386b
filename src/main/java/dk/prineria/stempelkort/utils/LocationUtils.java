/*
 * Static helpers for location screens. One converts a Parse geo point to a Maps LatLng. The other
 * builds a dialog with the gps_disabled message, where the positive button opens the system
 * location settings.
 */
package dk.prineria.stempelkort.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;

import dk.prineria.stempelkort.R;

public class LocationUtils {

	/**
	 * The private constructor keeps this helper class from being instantiated.
	 */
	private LocationUtils() {
		
	}
	
	public static LatLng toLatLng(ParseGeoPoint pgp) {
		return  new LatLng(pgp.getLatitude(), pgp.getLongitude());
	}
	
	public static AlertDialog getGpsDisabledAlert(final Context context) {
 		AlertDialog.Builder b = new AlertDialog.Builder(context);
 		b.setMessage(R.string.gps_disabled);
 		b.setPositiveButton(R.string.default_dialog_postive, new AlertDialog.OnClickListener() {
 			
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 		    	// Opens the settings screen with the context the dialog was built from; the
 		    	// negative button only dismisses the dialog.
 		    	context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
 			}
 		});
 		
 		b.setNegativeButton(R.string.default_dialog_negative, null);
 		b.setCancelable(true);
 		
 		return b.create();
 	}
	
}
