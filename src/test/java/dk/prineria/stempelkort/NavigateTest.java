/*
 * Opens the second station in the finder's list, taps navigate and confirms the dialog. The app
 * must then start a VIEW intent for a maps URL whose destination is that station's latitude and
 * longitude.
 */
package dk.prineria.stempelkort;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import dk.prineria.stempelkort.activities.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Navigate, once confirmed, opens the maps URL of the station's coordinates. */
@RunWith(RobolectricTestRunner.class)
public class NavigateTest {

	@Test
	public void navigatesToStation() throws Exception {
		MainMenuActivity activity = Robo.start();
		Robo.openStation(activity, 1);
		Robo.click(activity, R.id.ssNavigateBtn);
		Robo.answer(AlertDialog.BUTTON_POSITIVE);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// 55.458,12.1821 are the Køge station's coordinates, the same values the map tests check
		// for its marker.
		assertEquals("http://maps.google.com/maps?daddr=55.458,12.1821", intent.getDataString());
	}
}
