/*
 * Seeds the version 1 store with per-button states for both cards and reruns the application's
 * onCreate so that the migration runs. It then checks the counts in the new store, that the old
 * entries are gone, and the checks on the loyalty card screen. checks() counts stamped cells and
 * is shared with the other tests.
 */
package dk.prineria.stempelkort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.widget.GridView;

import dk.prineria.stempelkort.activities.MainMenuActivity;
import dk.prineria.stempelkort.utils.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Version 1's button states become stamps, and the loyalty card screen shows them. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

	@Test
	public void oldButtonStatesBecomeStamps() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SecurePreferences old = new SecurePreferences(app, "loyaltyCardStamped", "YOUR_VERSION1_PREFERENCE_KEY", true);
		// There are six buttons per card: hotdog buttons 1, 3 and 5 are on, which gives 3 stamps,
		// and every hotdog-with-drink button is off.
		for (int i = 0; i < 6; i++) {
			old.put("hotdogButtonStates#" + i, i % 2 == 0 ? "0" : "1");
			old.put("hotdogDrinkButtonStates#" + i, "0");
		}
		SecurePreferences cards = new SecurePreferences(app, StempelKortApplication.PREFERENCE_NAME, StempelKortApplication.PREFERENCE_KEY, true);
		// This count already exists for the other card, and the migration leaves it at 2.
		cards.put("ihGVnTjha9", "2");

		// the app is started again after the update
		app.onCreate();
		// After the rerun there are 3 stamps from the on buttons, the earlier 2 is unchanged, and
		// the old state entries are removed.
		assertEquals("3", cards.getString("cDgd3GISzm"));
		assertEquals("2", cards.getString("ihGVnTjha9"));
		assertNull(old.getString("hotdogButtonStates#0"));

		MainMenuActivity activity = Robo.start();
		Robo.click(activity, R.id.mmBtnLoyaltycard);
		GridView grid = (GridView) activity.findViewById(R.id.LoyaltyStampGrid);
		// The card selected on opening shows its 2 checks, and tapping Hotdog then shows the 3
		// migrated stamps.
		assertEquals(2, checks(grid));
		Robo.click(Robo.findText(activity.findViewById(R.id.LoyaltyCardTitles), "Hotdog"));
		assertEquals(3, checks(grid));
	}

	/** How many cells of the grid show the check. */
	static int checks(GridView grid) {
		int checks = 0;
		// Counts children rather than adapter items, so only cells that are already laid out are
		// seen; a check is a visible imageView2 in a cell.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (grid.getChildAt(i).findViewById(R.id.imageView2).getVisibility() == View.VISIBLE) checks++;
		}
		return checks;
	}
}
