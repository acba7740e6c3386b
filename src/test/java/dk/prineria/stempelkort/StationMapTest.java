package dk.prineria.stempelkort;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import dk.prineria.stempelkort.activities.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A marker per station, its info window on a tap, the window opening the details. */
@RunWith(RobolectricTestRunner.class)
public class StationMapTest {

	@Test
	public void markersAndInfoWindow() throws Exception {
		MainMenuActivity activity = Robo.start();
		Robo.stationList(activity);
		Robo.click(activity, R.id.btn_map);
		Fragment finder = activity.getSupportFragmentManager().findFragmentById(R.id.contentHolder);
		// The map sits in a child fragment of the finder, under mapFrame.
		SupportMapFragment mapFragment = (SupportMapFragment) finder.getChildFragmentManager().findFragmentById(R.id.mapFrame);
		GoogleMap map = mapFragment.getMap();

		assertEquals(4, map.getMarkers().size());
		// The camera centres on the fix, not on a station.
		assertEquals(55.30, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(12.15, map.getCameraPosition().target.longitude, 1e-9);
		assertEquals(10, map.getCameraPosition().zoom, 0);

		// The markers follow the list order, so index 1 is Køge.
		Marker koge = map.getMarkers().get(1);
		assertEquals(55.4580, koge.getPosition().latitude, 1e-9);
		View window = activity.findViewById(R.id.mapInfoWindow);
		// The window starts INVISIBLE, not GONE, so it keeps its place in the layout.
		assertEquals(View.INVISIBLE, window.getVisibility());
		// Showing a marker's info window fills and shows the activity's own mapInfoWindow view.
		koge.showInfoWindow();
		assertEquals(View.VISIBLE, window.getVisibility());
		assertEquals("Køge", StationListTest.text(window, R.id.iwName));
		assertEquals("Ringstedvej 40", StationListTest.text(window, R.id.iwAddress));
		assertEquals("4600 Køge", StationListTest.text(window, R.id.iwZipCode));

		// a tap on the map hides the window; a tap on the window opens the station
		// (the support library wraps a fragment's view in a frame of its own)
		Robo.click(((ViewGroup) mapFragment.getView()).getChildAt(0));
		assertEquals(View.INVISIBLE, window.getVisibility());
		koge.showInfoWindow();
		Robo.click(window);
		// ssPhone is only found once the station's details are open.
		assertEquals("56654411", StationListTest.text(activity.getWindow().getDecorView(), R.id.ssPhone));
	}
}
