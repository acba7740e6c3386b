/*
 * Opens the first station's SMS form, enters a number and taps unsubscribe. It then checks for the
 * success toast and that no Subscribers object with that number is left in the backend.
 */
package dk.prineria.stempelkort;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import dk.prineria.stempelkort.activities.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Unsubscribing deletes every subscriber with that number. */
@RunWith(RobolectricTestRunner.class)
public class SmsUnsubscribeTest {

	@Test
	public void unsubscribesEveryEntryOfNumber() throws Exception {
		MainMenuActivity activity = Robo.start();
		Robo.openStation(activity, 0);
		Robo.click(activity, R.id.ssSmsNewsBtn);
		((EditText) activity.findViewById(R.id.ssPhoneEditText)).setText("87654321");
		Robo.click(activity, R.id.ssUnsubscribeBtn);

		assertEquals(activity.getString(R.string.ss_sms_unsubscribe_success), ShadowToast.getTextOfLatestToast());
		// subscribers() queries the backend afresh, so 0 means the deletions reached the backend,
		// not just the screen.
		assertEquals(0, SmsSubscribeTest.subscribers(87654321).size());
	}
}
