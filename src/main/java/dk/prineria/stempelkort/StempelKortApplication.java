/*
 * Migrates stamp counts from an older preference store into the current one, then initializes
 * app-wide singletons: location, Parse, image cache, campaign download and Maps. convert counts a
 * card's six indexed button states and writes that count only when the new store has none. After
 * both cards are converted, the old store is cleared.
 */
package dk.prineria.stempelkort;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.MapsInitializer;
import com.parse.Parse;

import dk.prineria.stempelkort.models.CampaignDownloadModel;
import dk.prineria.stempelkort.models.LocationModel;
import dk.prineria.stempelkort.utils.ImageCache;
import dk.prineria.stempelkort.utils.SecurePreferences;

import java.io.IOException;

public class StempelKortApplication extends Application {
	private static final String TAG = "StempelKort";
	public static final boolean DEBUG = BuildConfig.DEBUG;
	
	private static final String APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
	private static final String CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
	
	public static final String PREFERENCE_NAME = "LoyaltyCards";
	public static final String PREFERENCE_KEY = "YOUR_PREFERENCE_KEY";
	
	private static final String PREFERENCE_VERSION1_NAME = "loyaltyCardStamped";
	private static final String PREFERENCE_VERSION1_KEY = "YOUR_VERSION1_PREFERENCE_KEY";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// This runs on every launch, but once the old store has been cleared, convert finds no "0"
		// states and writes nothing.
		convertVersion1Data();
		
		LocationModel.getInstance(this);
		
		Parse.initialize(this, APPLICATION_ID, CLIENT_KEY);
		// An IOException is only logged. If the image cache throws, the campaign fetch is skipped
		// and startup still continues.
		try {
			ImageCache.getInstance( this );
			CampaignDownloadModel.getInstance(this).getCampaigns();
		} catch (IOException e) {
           e.printStackTrace();
		}
		
		// Missing Play services is logged here rather than stopping startup.
		try {
			MapsInitializer.initialize( this );
		} catch ( GooglePlayServicesNotAvailableException e ) {
			e.printStackTrace();
		}
	}
	
	private void convertVersion1Data() {
		SecurePreferences oldPreferences = new SecurePreferences( this, PREFERENCE_VERSION1_NAME, PREFERENCE_VERSION1_KEY, true );
		SecurePreferences newPreferences = new SecurePreferences( this, PREFERENCE_NAME, PREFERENCE_KEY, true );
		
		convert( oldPreferences, newPreferences, "hotdogDrinkButtonStates", "ihGVnTjha9" );
		convert( oldPreferences, newPreferences, "hotdogButtonStates", "cDgd3GISzm" );
		
		// Clear existing version 1 data
		oldPreferences.clear();
	}
	
	private void convert( SecurePreferences oldPreferences, SecurePreferences newPreferences, String oldName, String newName ) {
		// Count the old button states stored as "0"
		int stamps = 0;
		// Each slot whose stored state is exactly "0" adds one stamp. For example, states 0, 1, 0,
		// 0, null and 1 give 3.
		for ( int i=0; i<6; i++ ) {
			String state = oldPreferences.getString( oldName + "#" + i );
			
			if ( state != null && state.equals("0") ) stamps += 1;
		}
		
		int newStamps = 0;
		try {
			newStamps = Integer.parseInt(newPreferences.getString( newName ));
		} catch ( NumberFormatException e ) {
			// Missing or invalid value counts as no stamps
		}
		
		// Writing only when the new count is zero keeps existing progress. The count is stored as
		// a decimal string.
		if ( newStamps == 0 && stamps != 0 ) {
			newPreferences.put( newName, stamps+"" );
			Log.d( TAG, "Converted " + oldName + " to " + newName + " with " + stamps + " stamps" );
		}
	}
}
