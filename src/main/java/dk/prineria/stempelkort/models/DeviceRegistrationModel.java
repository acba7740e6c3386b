/*
 * registerDevice writes the device id and, if an active voucher exists, its image URL. The other
 * methods only read the default shared preferences, so they see a registration only after the
 * background callback commits. A device that already has an id is not registered again, and its
 * listener is not called. A failed query or save stores no id, so a later call tries again.
 */
package dk.prineria.stempelkort.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

/**
 * Registers this device with the backend once and keeps its id, and the voucher granted at
 * registration, in the app's preferences until the voucher is redeemed.
 */
public class DeviceRegistrationModel {

	private static final String TAG = "DeviceRegistrationModel";

	private static final String KEY_DEVICE_ID = "deviceId";
	private static final String KEY_VOUCHER = "voucher";

	public interface DeviceRegistrationModelListener {
		void onDeviceRegistered();

		void onDeviceRegisterFailure();
	}

	private final SharedPreferences preferences;

	public DeviceRegistrationModel(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The listener may be null, as the checks below allow.
	 */
	public void registerDevice(final DeviceRegistrationModelListener listener) {
		if (isRegistered()) {
			return;
		}

		ParseQuery q = new ParseQuery("Vouchers");
		q.whereEqualTo("active", true);
		q.setLimit(1);
		q.findInBackground(new FindCallback() {

			@Override
			public void done(List<ParseObject> vouchers, ParseException e) {
				try {
					if (e != null) {
						// Rethrowing sends a query error to the same catch as a failed save.
						throw e;
					}
					ParseObject device = new ParseObject("Devices");
					// Blocks until saved, so the object id read next is the one the backend
					// assigned.
					device.save();

					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(KEY_DEVICE_ID, device.getObjectId());
					// With a limit of one, a size of one means an active voucher exists. With
					// none, no voucher key is written.
					if (vouchers.size() == 1) {
						editor.putString(KEY_VOUCHER, vouchers.get(0).getParseFile("image").getUrl());
					}
					// The write is synchronous, so the listener already sees isRegistered as true.
					editor.commit();
					if (listener != null) {
						listener.onDeviceRegistered();
					}
				} catch (ParseException pe) {
					Log.d(TAG, pe.toString());
					if (listener != null) {
						listener.onDeviceRegisterFailure();
					}
				}
			}
		});
	}

	public boolean isRegistered() {
		return getDeviceId() != null;
	}

	public String getDeviceId() {
		return preferences.getString(KEY_DEVICE_ID, null);
	}

	public boolean hasVoucher() {
		return getVoucher() != null;
	}

	/** The voucher image's URL, or null when there is none. */
	public String getVoucher() {
		return preferences.getString(KEY_VOUCHER, null);
	}

	public void redeemVoucher() {
		// Removes only the voucher, and the device id stays.
		preferences.edit().remove(KEY_VOUCHER).commit();
	}
}
