/*
 * Opens the station at position 1 of the finder's list after a fix north of Faxe, then checks its
 * detail fields, the map in the details and the back button. The details fragment sits in
 * contentHolder, and its own map fragment in mapHolder is reached through the child fragment
 * manager.
 */
package dk.prineria.stempelkort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import dk.prineria.stempelkort.activities.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A station's details with its services and its marker; back returns to the finder. */
@RunWith(RobolectricTestRunner.class)
public class StationDetailsTest {

	@Test
	public void showsStationAndGoesBack() throws Exception {
		MainMenuActivity activity = Robo.start();
		Robo.openStation(activity, 1);
		View details = activity.getWindow().getDecorView();

		assertEquals("Køge", StationListTest.text(details, R.id.ssName));
		assertEquals("Ringstedvej 40", StationListTest.text(details, R.id.ssAddress));
		// The distance is cut down to whole kilometres, not rounded: 17.7 km shows as 17.
		assertEquals("17", StationListTest.text(details, R.id.ssDistance));
		assertEquals("56654411", StationListTest.text(details, R.id.ssPhone));
		assertEquals("Alle dage 7-21", StationListTest.text(details, R.id.ssHours));
		// Each service is followed by a newline, including the last one.
		assertEquals("Kiosk\nBake-off\n", StationListTest.text(details, R.id.ssServices));

		Fragment info = activity.getSupportFragmentManager().findFragmentById(R.id.contentHolder);
		GoogleMap map = ((SupportMapFragment) info.getChildFragmentManager().findFragmentById(R.id.mapHolder)).getMap();
		// There is a single marker, at the station's longitude, with the camera at zoom 15.
		assertEquals(1, map.getMarkers().size());
		assertEquals(12.1821, map.getMarkers().get(0).getPosition().longitude, 1e-9);
		assertEquals(15, map.getCameraPosition().zoom, 0);

		Robo.click(activity, R.id.ssBackBtn);
		// Back replaces the details with the finder: the phone field is gone and the list is there
		// again.
		assertNull(activity.findViewById(R.id.ssPhone));
		assertNotNull(activity.findViewById(R.id.listView1));
	}
}
