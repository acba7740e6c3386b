/*
 * Drives the station finder from the main menu through two location failures, sharing one
 * LocationManager whose shadow state both halves change in turn. First the GPS provider is
 * disabled, so a dialog sends the user to the system's location settings. Then GPS is enabled
 * again but no fix is ever simulated, so the finder gives up after waiting and shows a toast.
 */
package dk.prineria.stempelkort;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import dk.prineria.stempelkort.activities.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** GPS off leads to the location settings; no fix in time gives a toast. */
@RunWith(RobolectricTestRunner.class)
public class LocationProblemsTest {

	@Test
	public void gpsOffThenNoFix() throws Exception {
		// This is the same LocationManager instance the app gets, so the provider state set on its
		// shadow is what the app sees.
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainMenuActivity activity = Robo.start();
		Robo.click(activity, R.id.mmBtnServiceStation);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.gps_disabled), shadowOf(dialog).getMessage().toString());
		Robo.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		// The positive button starts the location source settings, and that started intent is read
		// back from the activity's shadow.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// with GPS on again, the finder asks anew, and no fix comes
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The campaign screen is opened in between, so the next tap on the finder starts it over
		// with the provider now on.
		Robo.click(activity, R.id.mmBtnCampaign);
		Robo.click(activity, R.id.mmBtnServiceStation);
		// Thirty seconds of looper time pass with no fix simulated, long enough for the finder's
		// wait to run out and post the toast.
		Robo.idle(30 * 1000);
		assertEquals(activity.getString(R.string.ss_map_location_not_found), ShadowToast.getTextOfLatestToast());
	}
}
