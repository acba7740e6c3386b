/*
 * Keeps the list of service stations nearest the user's location and tells listeners when it
 * changes. Each updateLocation call stores the location and starts a Parse query on the Stations
 * class. A successful result replaces the model list, and each listener gets the new list with the
 * stored location; a failure is only logged, and the previous list stays.
 */
package dk.prineria.stempelkort.models;

import android.location.Location;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ServiceStationListModel {

	private static final String TAG = "ServiceStationListModel";

	public interface Listener {
		void onServiceStationListUpdate(
				ArrayList<ServiceStationModel> serviceStation, Location location);
	}

	private HashSet<Listener> listeners = new HashSet<ServiceStationListModel.Listener>();
	private ArrayList<ServiceStationModel> models = new ArrayList<ServiceStationModel>();
	private Location location = new Location("");

	public void updateLocation(Location location) {

		// will get a location update
		this.location = location;

		// create parse geopoint to call for data to populate the list
		ParseGeoPoint geoPoint = new ParseGeoPoint(location.getLatitude(),
				location.getLongitude());

		ParseQuery query = new ParseQuery("Stations");
		query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
		// whereNear orders the results nearest first from this point.
		query.whereNear("geopoint", geoPoint);

		query.findInBackground(new FindCallback() {

			@Override
			public void done(List<ParseObject> parse, ParseException e) {
				if (e == null) {
					ArrayList<ServiceStationModel> newModels = new ArrayList<ServiceStationModel>(
							parse.size());
					for (ParseObject serviceStation : parse) {
						newModels.add(new ServiceStationModel(serviceStation));
					}

					// The location sent with the list is whatever updateLocation stored last,
					// which can be newer than the one this query used if calls overlap.
					models = newModels;
					notifyListeners();

				} else {
					Log.d(TAG, e.toString());
					e.printStackTrace();
				}

			}
		});
	}

	public ArrayList<ServiceStationModel> getModels() {
		return models;
	}

	/**
	 * Synchronized with addListener and removeListener so the set is not changed from another
	 * thread while it is being iterated.
	 */
	private synchronized void notifyListeners() {
		for (Listener listener : listeners) {
			listener.onServiceStationListUpdate(models, location);
		}
	}

	public synchronized void addListener(Listener listener) {
		listeners.add(listener);
	}

	public synchronized void removeListener(Listener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}
}
