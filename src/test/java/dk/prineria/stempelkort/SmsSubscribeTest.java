/*
 * Drives the SMS news form of the station at position 1. A seven-digit number is refused with a
 * toast and the form stays open. An eight-digit number written with spaces is stored as a
 * Subscribers object with that station in its relation. A number that the backend already holds
 * gets one more station, and an answer that arrives after the user has left the station still
 * shows its toast. subscribers() is shared with the unsubscribe test.
 */
package dk.prineria.stempelkort;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import dk.prineria.stempelkort.activities.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** SMS news for a station, for a new or a known number; a wrong number is refused. */
@RunWith(RobolectricTestRunner.class)
public class SmsSubscribeTest {

	@Test
	public void subscribesNumberToStation() throws Exception {
		MainMenuActivity activity = Robo.start();
		Robo.openStation(activity, 1);
		Robo.click(activity, R.id.ssSmsNewsBtn);
		// Opening the SMS form hides the station's info section.
		assertEquals(View.GONE, activity.findViewById(R.id.ssInfoLayout).getVisibility());

		subscribe(activity, "1234567");
		assertEquals(activity.getString(R.string.ss_sms_invalid_input), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ssSmsLayout).getVisibility());

		// Spaces are accepted: the number is then found as the integer 12345678.
		subscribe(activity, "12 34 56 78");
		assertEquals(activity.getString(R.string.ss_sms_subscribe_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ssInfoLayout).getVisibility());
		List<ParseObject> found = subscribers(12345678);
		assertEquals(1, found.size());
		// Robo.find runs the relation's query, so the subscriber's stations come from the backend;
		// here there is only StaKoge002.
		assertEquals("StaKoge002", Robo.find(found.get(0).getRelation("stations").getQuery()).get(0).getObjectId());

		// a known number gets the station added; no new subscriber is made
		Robo.click(activity, R.id.ssSmsNewsBtn);
		subscribe(activity, "87654321");
		found = subscribers(87654321);
		// The count stays at 2, and the first entry's relation now holds both StaKoge002 and
		// StaRosk003.
		assertEquals(2, found.size());
		List<ParseObject> stations = Robo.find(found.get(0).getRelation("stations").getQuery());
		assertEquals(2, stations.size());
		assertEquals("StaKoge002", stations.get(0).getObjectId());
		assertEquals("StaRosk003", stations.get(1).getObjectId());

		// the answer that comes after the user has left the station is still told
		Robo.click(activity, R.id.ssSmsNewsBtn);
		((EditText) activity.findViewById(R.id.ssPhoneEditText)).setText("11223344");
		// Subscribe and back are tapped with no idle in between, so the backend's answer arrives
		// after the station screen has gone.
		activity.findViewById(R.id.ssSubscribeBtn).performClick();
		activity.findViewById(R.id.ssBackBtn).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		// Earlier toasts are cleared, so the check below sees only the toast raised by that late
		// answer.
		ShadowToast.reset();
		Robo.idle();
		assertEquals(activity.getString(R.string.ss_sms_subscribe_success), ShadowToast.getTextOfLatestToast());
	}

	private static void subscribe(MainMenuActivity activity, String number) {
		((EditText) activity.findViewById(R.id.ssPhoneEditText)).setText(number);
		Robo.click(activity, R.id.ssSubscribeBtn);
	}

	static List<ParseObject> subscribers(int number) {
		// Matches mobilenumber as an integer, the form in which the subscribe test finds the
		// stored numbers.
		ParseQuery query = new ParseQuery("Subscribers");
		query.whereEqualTo("mobilenumber", number);
		return Robo.find(query);
	}
}
