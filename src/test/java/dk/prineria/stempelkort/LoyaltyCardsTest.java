/*
 * Checks the loyalty card screen against the backend's cards. Only active cards become titles, and
 * the selected title gets a highlight colour while the other is black. Each card's grid holds six
 * stamp cells plus a gift cell, and the count saved under the card's object id decides how many
 * cells show a check. An activity is first destroyed before its background work returns, then a
 * fresh one must still load correctly, and finally every card is deactivated to give an empty
 * grid.
 */
package dk.prineria.stempelkort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import dk.prineria.stempelkort.activities.MainMenuActivity;
import dk.prineria.stempelkort.utils.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/** The active cards by order with saved counts, a grid per card, switched by title. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyCardsTest {

	@Test
	public void showsCardsAndSwitchesByTitle() throws Exception {
		// Four stamps are saved under cDgd3GISzm, the id of the card that the test later finds
		// under the title Hotdog.
		new SecurePreferences(RuntimeEnvironment.getApplication(), StempelKortApplication.PREFERENCE_NAME,
				StempelKortApplication.PREFERENCE_KEY, true).put("cDgd3GISzm", "4");
		// the app left at once, before the cards and the registration come back
		MainMenuActivity left = Robo.start();
		left.findViewById(R.id.mmBtnLoyaltycard).performClick();
		left.getSupportFragmentManager().executePendingTransactions();
		// The activity is destroyed while its loads are pending, and the idle afterwards lets
		// those callbacks run against it, so any exception they throw fails the test.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(left);
		Robo.idle();

		MainMenuActivity activity = Robo.start();
		Robo.click(activity, R.id.mmBtnLoyaltycard);

		ViewGroup titles = (ViewGroup) activity.findViewById(R.id.LoyaltyCardTitles);
		final GridView grid = (GridView) activity.findViewById(R.id.LoyaltyStampGrid);
		TextView disclaimer = (TextView) activity.findViewById(R.id.TextView1);
		TextView first = Robo.findText(titles, "Hotdog + drik");
		TextView second = Robo.findText(titles, "Hotdog");
		assertNull("inactive card", Robo.findText(titles, "Kaffe"));

		// six stamp cells and the gift, none stamped, the card's stamp icon in each cell
		assertEquals(7, grid.getAdapter().getCount());
		// Both the adapter count and the laid-out children are 7, so every cell is built and
		// checks() sees all of them.
		assertEquals(7, grid.getChildCount());
		assertEquals(0, MigrationTest.checks(grid));
		// Icons arrive in the background, so the test waits until the first cell's middle pixel
		// and the gift cell's middle pixel each equal their expected colour.
		Robo.await(() -> icon(grid, 0) == 0xFF2B6CB5 && icon(grid, 6) == 0xFF9E9E9E);
		assertEquals("Køb 6 hotdogs med drik og få den 7. gratis.", disclaimer.getText().toString());
		// The first active card is selected on opening, which shows as the highlight colour on its
		// title.
		assertEquals(0xFFF58220, first.getCurrentTextColor());
		assertEquals(0xFF000000, second.getCurrentTextColor());

		// Tapping the second title moves the highlight and reloads the grid with that card's saved
		// count of 4.
		Robo.click(second);
		assertEquals(4, MigrationTest.checks(grid));
		assertEquals("Køb 6 hotdogs og få den 7. gratis.", disclaimer.getText().toString());
		assertEquals(0xFF000000, first.getCurrentTextColor());
		assertEquals(0xFFF58220, second.getCurrentTextColor());

		// no active card: the screen opens with no card
		for (ParseObject card : Robo.find(new ParseQuery("LoyaltyCards"))) {
			card.put("active", false);
			card.save();
		}
		// Going to the campaign screen and back rebuilds the loyalty card screen, so it queries
		// the cards again.
		Robo.click(activity, R.id.mmBtnCampaign);
		Robo.click(activity, R.id.mmBtnLoyaltycard);
		assertEquals(0, ((GridView) activity.findViewById(R.id.LoyaltyStampGrid)).getChildCount());
	}

	/** The middle pixel of a cell's icon. */
	private static int icon(GridView grid, int cell) {
		// This assumes that the cell's image is a BitmapDrawable; any other drawable type makes
		// the cast throw.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) grid.getChildAt(cell).findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		// Reads the centre pixel, e.g. (50, 50) for a 100 by 100 bitmap, as an ARGB int to compare
		// with the expected colours.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
