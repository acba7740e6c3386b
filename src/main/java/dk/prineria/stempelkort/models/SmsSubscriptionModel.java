/*
 * Adds or removes SMS subscriptions for a mobile number in the Subscribers class on Parse.
 * subscribe looks for an existing row with the number, links the station to that row or to a new
 * one, and saves. unSubscribe finds every row with the number and deletes them all. Both run in
 * two background steps, and the second step ends in reportResult, so the optional listener hears
 * of success or failure once per call.
 */
package dk.prineria.stempelkort.models;

import android.util.Log;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.Arrays;
import java.util.List;

public class SmsSubscriptionModel {

	private static final String TAG = "SmsSubscriptionModel";

	public interface SmsSubscriptionListener {
		void onSuccess();

		void onFailure();
	}

	private static final String TABLE = "Subscribers";

	public static void subscribe(final int number,
			final ServiceStationModel serviceStationModel,
			final SmsSubscriptionListener listener) {

		ParseQuery q = new ParseQuery(TABLE);
		// The id is read up front so the callback only needs a plain string.
		final String stationId = serviceStationModel.getId();
		q.whereEqualTo("mobilenumber", number);
		// At most one row is fetched, so if the number appears more than once, only the first
		// returned row gets the station.
		q.setLimit(1);
		q.findInBackground(new FindCallback() {

			@Override
			public void done(List<ParseObject> subscribers, ParseException e) {
				if (e != null) {
					Log.d(TAG, e.toString());
					if(listener != null){
						listener.onFailure();
					}
				} else {
					// A new row with the number is prepared first and dropped when a match is
					// found, so an existing subscriber keeps its row and its earlier stations.
					ParseObject subscriber = new ParseObject(TABLE);
					subscriber.put("mobilenumber", number);
					if (subscribers.size() == 1) {
						Log.d(TAG, "mobilenumber was found in database");
						subscriber = subscribers.get(0);
					}

					// A pointer built from the id alone, without fetching the station, is enough
					// to add it to the relation.
					ParseObject station = ParseObject.createWithoutData(
							"Stations", stationId);

					subscriber.getRelation("stations").add(station);
					// The station, then the subscriber, are saved off the main thread.
					ParseObject.saveAllInBackground(Arrays.asList(station, subscriber), new SaveCallback() {

						@Override
						public void done(ParseException e1) {
							reportResult(e1, listener);
						}
					});
				}
			}
		});

	}

	public static void unSubscribe(final int number, final SmsSubscriptionListener listener) {
		ParseQuery q = new ParseQuery(TABLE);
		q.whereEqualTo("mobilenumber", number);
		q.findInBackground(new FindCallback() {

			@Override
			public void done(List<ParseObject> results, ParseException e) {
				if (e != null) {
					e.printStackTrace();
					if(listener != null){
						listener.onFailure();
					}
				} else {
					// delete every subscriber entry with this number, off the main thread
					ParseObject.deleteAllInBackground(results, new DeleteCallback() {

						@Override
						public void done(ParseException e1) {
							reportResult(e1, listener);
						}
					});
				}
			}
		});
	}

	/** Tells the listener, if any, how a background save or delete went. */
	private static void reportResult(ParseException e, SmsSubscriptionListener listener) {
		if (e != null) {
			e.printStackTrace();
			if(listener != null){
				listener.onFailure();
			}
		} else if(listener != null){
			listener.onSuccess();
		}
	}
}
