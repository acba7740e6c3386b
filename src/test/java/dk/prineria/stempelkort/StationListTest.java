/*
 * Gets a fix north of Faxe through Robo.stationList and checks the four stations in order of
 * distance. For each row it checks the name, the address, the whole-kilometre distance and the
 * alternating background. It then checks that the map and list buttons swap which of the two views
 * is visible. text() reads a TextView's string by id and is used by other tests too.
 */
package dk.prineria.stempelkort;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import dk.prineria.stempelkort.activities.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After a fix, the stations nearest first, in whole kilometres; the map/list toggle. */
@RunWith(RobolectricTestRunner.class)
public class StationListTest {

	@Test
	public void listsNearestStationsFirst() throws Exception {
		MainMenuActivity activity = Robo.start();
		ListView list = Robo.stationList(activity);

		// Faxe 5.3 km away, Køge 17.7, Næstved 25.9, Roskilde 38.2
		String[][] rows = { { "Faxe", "Hovedgaden 12", "5" }, { "Køge", "Ringstedvej 40", "17" },
				{ "Næstved", "Ringstedgade 88", "25" }, { "Roskilde", "Københavnsvej 5", "38" } };
		// Rows are built straight from the adapter with getView, so all four are checked without
		// depending on layout.
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], text(row, R.id.ssName));
			assertEquals(rows[i][1], text(row, R.id.ssAddress));
			// Distances are cut down to whole kilometres: 25.9 shows as 25 and 38.2 as 38.
			assertEquals(rows[i][2], text(row, R.id.ssDistance));
			assertEquals("KM", text(row, R.id.ssDistanceUnit));
			// Even positions get 0xFFFFFFFF and odd ones 0xFFEDEDED, so Faxe and Næstved share one
			// background and Køge and Roskilde share the other.
			assertEquals(i % 2 == 0 ? 0xFFFFFFFF : 0xFFEDEDED, ((ColorDrawable) row.getBackground()).getColor());
		}

		// The map button shows the map and hides the list, and the list button reverses this.
		Robo.click(activity, R.id.btn_map);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mapView).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		Robo.click(activity, R.id.btn_list);
		assertEquals(View.GONE, activity.findViewById(R.id.mapView).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	static String text(View parent, int id) {
		// Throws if the parent has no view with this id or that view is not a TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
