package dk.prineria.stempelkort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.GridView;

import dk.prineria.stempelkort.activities.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap on an unstamped cell and a valid code give one more stamp, kept after a restart. */
@RunWith(RobolectricTestRunner.class)
public class StampTest {

	@Test
	public void stampIsSavedAndShownAfterRestart() throws Exception {
		MainMenuActivity activity = Robo.start();
		Robo.click(activity, R.id.mmBtnLoyaltycard);
		GridView grid = (GridView) activity.findViewById(R.id.LoyaltyStampGrid);

		// On a fresh store cell 0 is unstamped and can be tapped.
		Robo.click(grid.getChildAt(0));
		Intent started = Robo.enterCode(activity, Robo.CODE);
		// Type 0 marks a stamp, and the stamp goes to the card shown first.
		assertEquals(0, started.getIntExtra("type", -1));
		assertEquals("ihGVnTjha9", started.getStringExtra("loyaltyCard"));
		assertEquals(1, MigrationTest.checks(grid));
		// a stamped cell can't be tapped again
		assertFalse(grid.getChildAt(0).isEnabled());

		// The new activity reads the count from the store, so the check survives the restart.
		MainMenuActivity restarted = Robo.start();
		Robo.click(restarted, R.id.mmBtnLoyaltycard);
		assertEquals(1, MigrationTest.checks((GridView) restarted.findViewById(R.id.LoyaltyStampGrid)));
	}
}
