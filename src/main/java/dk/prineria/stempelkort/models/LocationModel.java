/*
 * One app-wide instance owns the request state: isLocating, the last fix and its time, and a
 * main-thread handler that carries the timeout. getLocation picks a provider and then does one of
 * three things. It answers at once, or it starts a single-update request with a timeout beside it,
 * or, while a request runs, it does nothing, so every caller waits for the same answer.
 * onLocationChanged and the timeout each end a request and cancel the other, and both run on the
 * main looper.
 */
package dk.prineria.stempelkort.models;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Asks Android for one location fix at a time and tells every listener. A fix younger than
 * MAX_FIX_AGE is handed out again at once; no enabled provider means the GPS is off, and no fix
 * within FIX_TIMEOUT is a timeout.
 */
public class LocationModel implements LocationListener {

	private static final long FIX_TIMEOUT = 1000 * 30;
	private static final long MAX_FIX_AGE = 1000 * 60;
	/**
	 * The order sets preference: GPS is used when enabled, and otherwise the network.
	 */
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private static LocationModel instance;

	public interface LocationModelListener {
		void onLocationFix(Location location);

		void onLocationTimeout();

		void onGpsDisabled();
	}

	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Listeners are notified in the order added, and adding one twice has no effect.
	 */
	private final LinkedHashSet<LocationModelListener> listeners = new LinkedHashSet<LocationModelListener>();
	private Location location;
	/**
	 * Taken from elapsedRealtime, so changes to the wall clock do not affect the fix's age.
	 */
	private long fixTime;
	private boolean isLocating = false;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			isLocating = false;
			locationManager.removeUpdates(LocationModel.this);
			for (LocationModelListener listener : copyListeners()) {
				listener.onLocationTimeout();
			}
		}
	};

	public static LocationModel getInstance(Context context) {
		if (instance == null) {
			// The instance keeps the application context, not the caller's.
			instance = new LocationModel(context.getApplicationContext());
		}
		return instance;
	}

	private LocationModel(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void addListener(LocationModelListener listener) {
		listeners.add(listener);
	}

	public void removeListener(LocationModelListener listener) {
		listeners.remove(listener);
	}

	public void getLocation() {
		String provider = null;
		for (String candidate : PROVIDERS) {
			// The null check keeps the first enabled provider, not the last.
			if (provider == null && locationManager.isProviderEnabled(candidate)) provider = candidate;
		}

		// This is checked before the cached fix, so with both providers off even a fresh fix is
		// not handed out.
		if (provider == null) {
			for (LocationModelListener listener : copyListeners()) {
				listener.onGpsDisabled();
			}
		} else if (location != null && SystemClock.elapsedRealtime() - fixTime < MAX_FIX_AGE) {
			notifyFix();
		} else if (!isLocating) {
			isLocating = true;
			locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
			handler.postDelayed(timeout, FIX_TIMEOUT);
		}
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		handler.removeCallbacks(timeout);
		isLocating = false;
		location = newLocation;
		fixTime = SystemClock.elapsedRealtime();
		notifyFix();
	}

	private void notifyFix() {
		for (LocationModelListener listener : copyListeners()) {
			listener.onLocationFix(location);
		}
	}

	/**
	 * Listeners get a copy, so they may remove themselves inside their callbacks.
	 */
	private ArrayList<LocationModelListener> copyListeners() {
		return new ArrayList<LocationModelListener>(listeners);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
