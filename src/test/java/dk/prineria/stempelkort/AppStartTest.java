/*
 * Starts the main menu and taps through its three buttons. After each tap it checks that the new
 * screen's views are present, the old screen's views are gone, and exactly the matching button is
 * checked.
 */
package dk.prineria.stempelkort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import dk.prineria.stempelkort.activities.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the app starts and its menu switches the screens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startsAndSwitchesScreens() throws Exception {
		MainMenuActivity activity = Robo.start();
		TextView topbar = (TextView) activity.findViewById(R.id.mmTopBarText);
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.viewFlipper1);
		System.out.println("Started " + activity.getClass().getSimpleName() + ": " + topbar.getText() + ", "
				+ flipper.getChildCount() + " campaign pages");
		assertEquals("STEMPELKORT", topbar.getText().toString());
		// Three pages, one per active campaign.
		assertEquals(3, flipper.getChildCount());
		assertChecked(activity, R.id.mmBtnCampaign);

		Robo.click(activity, R.id.mmBtnLoyaltycard);
		assertNotNull(activity.findViewById(R.id.LoyaltyStampGrid));
		// A detached fragment's views leave the hierarchy, so the campaign flipper is not found.
		assertNull(activity.findViewById(R.id.viewFlipper1));
		assertChecked(activity, R.id.mmBtnLoyaltycard);

		Robo.click(activity, R.id.mmBtnServiceStation);
		assertNotNull(activity.findViewById(R.id.listView1));
		assertNull(activity.findViewById(R.id.LoyaltyStampGrid));
		assertChecked(activity, R.id.mmBtnServiceStation);

		// back to the campaigns; a tap on the checked button keeps it checked
		Robo.click(activity, R.id.mmBtnCampaign);
		// The second tap unchecks the already checked button, and showContent then checks it
		// again.
		Robo.click(activity, R.id.mmBtnCampaign);
		assertTrue(activity.findViewById(R.id.viewFlipper1).isShown());
		assertChecked(activity, R.id.mmBtnCampaign);
	}

	/**
	 * Every button but the one given must be unchecked.
	 */
	private static void assertChecked(MainMenuActivity activity, int checkedId) {
		for (int id : new int[] { R.id.mmBtnCampaign, R.id.mmBtnLoyaltycard, R.id.mmBtnServiceStation }) {
			assertEquals(id == checkedId, ((ToggleButton) activity.findViewById(id)).isChecked());
		}
	}
}
