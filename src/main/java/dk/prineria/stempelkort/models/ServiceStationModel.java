/*
 * Wraps one Stations row from Parse as read-only fields and can load, on request, the names of the
 * services linked to that station. The constructor copies each value once. getServices then
 * queries the services relation in the background and hands the names to the listener.
 */
package dk.prineria.stempelkort.models;

import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;

import java.util.ArrayList;
import java.util.List;

public class ServiceStationModel {
	private static final String TAG = "ServiceStationModel";

	private final String id;
	private final String name;
	private final String openingHours;
	private final int phoneNumber;
	private final String address;
	private final ParseGeoPoint geoPoint;
	private final String zipCode;
	private final int postalCode;
	private final String postalDistrict;
	private final ParseRelation serviceRelation;

	public ServiceStationModel(ParseObject po)

	{
		this.id = po.getObjectId();
		this.name = po.getString("name");
		this.openingHours = po.getString("openinghours");
		this.phoneNumber = po.getInt("phonenumber");
		this.address = po.getString("address");
		this.postalCode = po.getInt("postalcode");
		this.postalDistrict = po.getString("postaldistrict");
		// Built once from the two parts; for example, postal code 8000 and district Town give
		// "8000 Town".
		this.zipCode = postalCode + " " + postalDistrict;
		this.geoPoint = po.getParseGeoPoint("geopoint");
		this.serviceRelation = po.getRelation("services");
	}

	public void getServices(final OnServiceRelationListener listener) {
		// The relation query returns only the objects linked to this station.
		ParseQuery q = this.serviceRelation.getQuery();

		// Answers from a cached result no older than ten minutes (600000 ms) before going to the
		// network.
		q.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
		q.setMaxCacheAge(1000 * 60 * 10); // 10 min

		q.findInBackground(new FindCallback() {

			@Override
			public void done(List<ParseObject> parseList, ParseException e) {
				if (e == null) {
					ArrayList<String> services = new ArrayList<String>();
					for (ParseObject object : parseList) {
						services.add(object.getString("name"));
					}
					// Called once per request and only on success; on an error the listener is
					// never called, so callers must not wait on it.
					listener.onResult(services);
				} else {
					Log.d(TAG, e.toString());
				}

			}
		});
	}

	public interface OnServiceRelationListener {

		void onResult(ArrayList<String> result);

	}

	// fields that we want to provide for consumers of this model
	final public String getId() {
		return id;
	};

	final public String getName() {
		return name;
	};

	final public String getOpeningHours() {
		return openingHours;
	};

	final public int getPhoneNumber() {
		return phoneNumber;
	};

	final public String getAddress() {
		return address;
	};

	public ParseGeoPoint getGeoPoint() {
		return geoPoint;
	}

	public String getZipCode() {
		return zipCode;
	}

	public int getPostalCode() {
		return postalCode;
	}

	public String getPostalDistrict() {
		return postalDistrict;
	}

	public int getDistance(ParseGeoPoint currentLocation) {
		// The cast truncates kilometres toward zero, so 2.9 km gives 2; geoPoint must not be null.
		return (int) geoPoint.distanceInKilometersTo(currentLocation);
	}
}
