package dk.prineria.stempelkort;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import dk.prineria.stempelkort.activities.InputCodeActivity;
import dk.prineria.stempelkort.activities.MainMenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the app's start, the main looper, views and code entry. */
public final class Robo {

	/** The staff code in the backend's seed. */
	public static final String CODE = "7913";

	private Robo() {
	}

	/** The launcher activity that the manifest names, built and shown. */
	public static MainMenuActivity start() throws ClassNotFoundException {
		// The launch intent comes from the manifest, so the test starts whatever activity is
		// declared as launcher. The cast fails unless that is MainMenuActivity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("dk.prineria.stempelkort");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		MainMenuActivity activity = (MainMenuActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		// This runs work posted during setup, such as the first backend answers, before the caller
		// looks at views.
		idle();
		return activity;
	}

	public static void idle() {
		// This advances the main looper's clock by 100 ms and runs whatever falls due in that
		// time.
		idle(100);
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, as background work finishes. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// There are at most 300 rounds of 10 ms real sleep plus 10 ms of looper time, about three
		// seconds. The sleep lets background threads finish, and the idling delivers their
		// results.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle(10);
		}
		if (!condition.getAsBoolean()) throw new AssertionError("condition never held");
	}

	public static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	public static void click(View view) {
		view.performClick();
		idle();
	}

	/** Taps a button (AlertDialog.BUTTON_POSITIVE, ...) of the dialog shown last. */
	public static void answer(int which) {
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(which));
	}

	/** The first view under root that shows this text. */
	public static TextView findText(View root, String text) {
		// The search is depth first and needs the whole text to be equal; it returns null when no
		// view matches.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Types into whichever field has the focus, one character at a time. */
	public static void type(Activity activity, String text) {
		for (char c : text.toCharArray()) {
			// Characters are appended one by one, so text watchers fire once per character, as
			// with typing.
			focused(activity).getText().append(c);
		}
		idle();
	}

	/**
	 * The field that has the focus. Robolectric's activity reports as its current focus only what
	 * it is given, so it is given this field, as a device would report it.
	 */
	public static EditText focused(Activity activity) {
		EditText field = (EditText) activity.getWindow().getDecorView().findFocus();
		shadowOf(activity).setCurrentFocus(field);
		return field;
	}

	/**
	 * Opens the code screen that the main activity started for a result, types the code and hands
	 * the code screen's result back. Returns the intent that started the code screen.
	 */
	public static Intent enterCode(MainMenuActivity main, String code) {
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// This fails unless the activity started for a result is the code screen.
		assertEquals(InputCodeActivity.class.getName(), started.intent.getComponent().getClassName());
		InputCodeActivity input = Robolectric.buildActivity(InputCodeActivity.class, started.intent).setup().get();
		type(input, code);
		// Only the code screen's result code is passed back, with no data intent.
		shadowOf(main).receiveResult(started.intent, shadowOf(input).getResultCode(), null);
		idle();
		return started.intent;
	}

	/** What the backend holds for a query, as the app would get it. */
	public static List<ParseObject> find(ParseQuery query) {
		final List<ParseObject> found = new ArrayList<ParseObject>();
		query.findInBackground(new FindCallback() {
			@Override
			public void done(List<ParseObject> objects, ParseException e) {
				// This assumes the query succeeded and that objects holds the result list.
				found.addAll(objects);
			}
		});
		// The callback runs on the main looper; if it has not come within 100 ms, the list is
		// returned empty.
		idle();
		return found;
	}

	/** Delivers a GPS fix. */
	public static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// A location without its time and elapsed-realtime stamps is incomplete to Android's
		// location APIs.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		idle();
	}

	/** The station finder's list after a fix north of Faxe. */
	public static ListView stationList(MainMenuActivity main) {
		click(main, R.id.mmBtnServiceStation);
		// The distances and the map camera in the finder tests are measured from this fix.
		fix(55.30, 12.15);
		return (ListView) main.findViewById(R.id.listView1);
	}

	/** The details of the station at this place in the finder's list. */
	public static void openStation(MainMenuActivity main, int position) {
		ListView list = stationList(main);
		// A row view is built for this position so that the item click listener gets the view,
		// position and id it expects.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		idle();
	}
}
