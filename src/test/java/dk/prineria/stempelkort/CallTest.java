/*
 * Opens a station's details, taps its phone number and confirms the dialog. It then checks that
 * the next started activity is a call intent with the station's tel: URI.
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

/** A tap on the phone number, once confirmed, calls the station. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

	@Test
	public void callsStation() throws Exception {
		MainMenuActivity activity = Robo.start();
		Robo.openStation(activity, 1);
		Robo.click(activity, R.id.ssPhone);
		// The call starts only after the positive button is pressed.
		Robo.answer(AlertDialog.BUTTON_POSITIVE);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals("tel:56654411", intent.getDataString());
	}
}
