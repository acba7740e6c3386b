/*
 * Saves 6 stamps for the Hotdog + drik card and 5 for Hotdog, then shows that the gift cell, child
 * 6, is enabled only on the full card. Tapping it, confirming and entering the staff code starts
 * the code screen with type 1 and that card's id. Afterwards the card's saved count is 0, with no
 * checks and a disabled gift cell.
 */
package dk.prineria.stempelkort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import dk.prineria.stempelkort.activities.MainMenuActivity;
import dk.prineria.stempelkort.utils.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Only a full card's gift cell works; confirmed with a code, the card starts again. */
@RunWith(RobolectricTestRunner.class)
public class RedeemTest {

	@Test
	public void fullCardIsRedeemedAndReset() throws Exception {
		SecurePreferences cards = new SecurePreferences(RuntimeEnvironment.getApplication(),
				StempelKortApplication.PREFERENCE_NAME, StempelKortApplication.PREFERENCE_KEY, true);
		// Six is a full card: with all six stamp cells filled, the seventh cell at index 6
		// unlocks.
		cards.put("ihGVnTjha9", "6");
		cards.put("cDgd3GISzm", "5");
		MainMenuActivity activity = Robo.start();
		Robo.click(activity, R.id.mmBtnLoyaltycard);
		GridView grid = (GridView) activity.findViewById(R.id.LoyaltyStampGrid);

		// one stamp short: the gift can't be tapped
		Robo.click(Robo.findText(activity.findViewById(R.id.LoyaltyCardTitles), "Hotdog"));
		// With 5 of 6 stamps the gift cell at index 6 stays disabled.
		assertFalse(grid.getChildAt(6).isEnabled());

		Robo.click(Robo.findText(activity.findViewById(R.id.LoyaltyCardTitles), "Hotdog + drik"));
		View gift = grid.getChildAt(6);
		assertTrue(gift.isEnabled());
		Robo.click(gift);
		Robo.answer(AlertDialog.BUTTON_POSITIVE);
		// enterCode returns the intent that launched the code screen, so its extras show what the
		// main activity asked to redeem.
		Intent started = Robo.enterCode(activity, Robo.CODE);

		assertEquals(1, started.getIntExtra("type", -1));
		assertEquals("ihGVnTjha9", started.getStringExtra("loyaltyCard"));
		// The count is saved back as the string 0 under the card's id.
		assertEquals("0", cards.getString("ihGVnTjha9"));
		assertEquals(0, MigrationTest.checks(grid));
		assertFalse(grid.getChildAt(6).isEnabled());
	}
}
