/*
 * Shows one service station's details (name, address, phone, opening hours, services, distance)
 * above a map with a single marker, and lets the user navigate there, call it, or send a phone
 * number for SMS news. The owner passes the station to setModel and a back listener to setListener
 * before the fragment resumes. onResume then fills the text views and, once the child map is
 * ready, places the marker. While resumed, the fragment listens to the shared LocationModel, and
 * each fix stores the position and refills the views so the distance shows. Two panels, info and
 * SMS, share the screen and one is visible at a time.
 */
package dk.prineria.stempelkort.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseGeoPoint;

import dk.prineria.stempelkort.R;
import dk.prineria.stempelkort.models.LocationModel;
import dk.prineria.stempelkort.models.ServiceStationModel;
import dk.prineria.stempelkort.models.SmsSubscriptionModel;
import dk.prineria.stempelkort.utils.FontManager;
import dk.prineria.stempelkort.utils.LocationUtils;
import dk.prineria.stempelkort.utils.SupportMapFragmentFactory;
import dk.prineria.stempelkort.views.ObservableScrollView;

import java.util.ArrayList;

/**
 * The fragment is its own click, location and scroll listener, so every registration in
 * onCreateView passes this.
 */
public class ServiceStationInfoFragment extends Fragment
		implements View.OnClickListener, LocationModel.LocationModelListener, ObservableScrollView.ScrollViewListener {

	/**
	 * Callback for the owner; the back press is the only event reported, and only when a listener
	 * has been set.
	 */
	public interface ServiceStationInfoFragmentListener {
		void onBackButton();
	}

	private ServiceStationInfoFragmentListener listener;
	private SupportMapFragment fragment;
	private GoogleMap map;
	/**
	 * Station shown; null until setModel is called, and while it is null onResume skips filling
	 * the view and the map.
	 */
	private ServiceStationModel stationModel;
	private LinearLayout infoLayout;
	private LinearLayout smsLayout;
	private TextView nameTextView;
	private TextView addressTextView;
	private TextView phoneTextView;
	private TextView openingHoursTextView;
	private TextView servicesTextView;
	private TextView distanceTextView;
	private TextView distanceUnit;
	/**
	 * Input on the SMS panel, read by both the subscribe and the unsubscribe handlers.
	 */
	private EditText numberEditText;
	/**
	 * Last location fix as a ParseGeoPoint; null until the first fix, and while null no distance
	 * is written.
	 */
	private ParseGeoPoint currentLocation;

	/*
	 * Life cycle
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_service_station_info, container, false);

		infoLayout = (LinearLayout) view.findViewById(R.id.ssInfoLayout);
		smsLayout = (LinearLayout) view.findViewById(R.id.ssSmsLayout);

		// Labels get the bold face and values the regular one, here and for the header fields
		// below.
		FontManager fontManager = FontManager.getInstance(getActivity());
		TextView phoneLabel = (TextView)view.findViewById(R.id.ssPhoneLabel);
		phoneLabel.setTypeface(fontManager.getFuturaBold());
		phoneTextView = (TextView)view.findViewById(R.id.ssPhone);
		phoneTextView.setTypeface(fontManager.getFutura());
		phoneTextView.setOnClickListener(this);

		TextView openingHoursLabel = (TextView) view.findViewById(R.id.ssLabelHours);
		openingHoursLabel.setTypeface(fontManager.getFuturaBold());
		openingHoursTextView = (TextView) view.findViewById(R.id.ssHours);
		openingHoursTextView.setTypeface(fontManager.getFutura());

		TextView offersLabel = (TextView) view.findViewById(R.id.ssServicesLabel);
		offersLabel.setTypeface(fontManager.getFuturaBold());
		servicesTextView = (TextView) view.findViewById(R.id.ssServices);
		servicesTextView.setTypeface(fontManager.getFutura());

		nameTextView = (TextView) view.findViewById(R.id.ssName);
		nameTextView.setTypeface(fontManager.getFuturaBold());
		addressTextView = (TextView) view.findViewById(R.id.ssAddress);
		addressTextView.setTypeface(fontManager.getFuturaBold());
		distanceTextView = (TextView) view.findViewById(R.id.ssDistance);
		distanceTextView.setTypeface(fontManager.getFuturaBold());
		distanceUnit = (TextView) view.findViewById(R.id.ssDistanceUnit);
		distanceUnit.setTypeface(fontManager.getFuturaBold());

		numberEditText = (EditText) view.findViewById(R.id.ssPhoneEditText);

		// Each button gets this fragment as click listener and the bold face, so each id needs a
		// case in onClick to have any effect.
		initButton(view, R.id.ssBackBtn);
		initButton(view, R.id.ssNavigateBtn);
		initButton(view, R.id.ssSmsNewsBtn);
		initButton(view, R.id.ssSmsBackBtn);
		initButton(view, R.id.ssSubscribeBtn);
        initButton(view, R.id.ssUnsubscribeBtn);

		// Registers for fixes and asks for one right away; onResume registers again and onPause
		// removes the listener.
		LocationModel.getInstance(getActivity()).addListener(this);
		LocationModel.getInstance(getActivity()).getLocation();

		ObservableScrollView osv = (ObservableScrollView) view.findViewById(R.id.scrollView);
		osv.setScrollViewListener(this);

		// Starts on the info panel with the SMS panel hidden.
		showServiceLayout();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The child fragment manager keeps the map fragment across recreation, so an existing one
		// is reused and a new one is made only when none is found.
		FragmentManager fm = getChildFragmentManager();
		fragment = (SupportMapFragment) fm.findFragmentById(R.id.mapHolder);
		if (fragment == null) {
			fragment = SupportMapFragmentFactory.newInstance();
			fm.beginTransaction().replace(R.id.mapHolder, fragment).commit();
		}

        // Request a transparent region for the map holder
        ViewGroup mapHolder = (ViewGroup)getActivity().findViewById(R.id.mapHolder);
        mapHolder.requestTransparentRegion(mapHolder);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map is looked up before updateMap runs, since updateMap draws nothing while map is
		// null.
		setupMapIfNeeded();
		if (stationModel != null) {
			updateView();
			updateMap();
		}
		// Paired with removeListener in onPause, so fixes stop arriving after a pause until the
		// next resume.
		LocationModel.getInstance(getActivity()).addListener(this);
		LocationModel.getInstance(getActivity()).getLocation();
	}

	@Override
	public void onPause() {
		super.onPause();
		LocationModel.getInstance(getActivity()).removeListener(this);
	}

	/*
	 * Map
	 */

	private void setupMapIfNeeded() {
		// getMap can return null while the map is not ready; map then stays null and the lookup is
		// tried again on the next onResume.
		if (map == null) {
			map = fragment.getMap();
			if (map != null) {
				setupMap();
			}
		}
	}

	private void setupMap() {
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.setTrafficEnabled(false);
		map.setMyLocationEnabled(false);

		map.getUiSettings().setCompassEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setMyLocationButtonEnabled(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Passes the same bundle on to the child map fragment.
		fragment.onSaveInstanceState(outState);
	}

	/*
	 * Event handlers
	 */

	@Override
	public void onClick(View view) {
		// Dispatches on the view id; any id not listed is ignored.
		switch (view.getId()) {
		case R.id.ssBackBtn:
			onBackButton();
			break;
		case R.id.ssSmsBackBtn:
			onSmsNewsBackButton();
			break;
		case R.id.ssSubscribeBtn:
			onSmsNewsSubscribeButton();
			break;
        case R.id.ssUnsubscribeBtn:
            onSmsNewsUnSubscribeButton();
            break;
		case R.id.ssNavigateBtn:
			onNavigateButton();
			break;
		case R.id.ssPhoneLabel:
		case R.id.ssPhone:
			onCallServiceStation();
			break;
		case R.id.ssSmsNewsBtn:
			onSmsNewsButton();
			break;
		}
	}

	private void onBackButton() {
		if (listener != null) {
			listener.onBackButton();
		}
	}

	private void onNavigateButton() {

		// The point is read when the dialog opens, so confirming uses that station even if
		// setModel is called in between.
		final ParseGeoPoint point = stationModel.getGeoPoint();
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setMessage(getActivity().getString(R.string.ss_info_dialog_navigate));
		b.setCancelable(true);
		b.setPositiveButton(R.string.default_dialog_postive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The destination is the station's coordinates as a daddr query: for 55.5 and
				// 12.25 the URI ends in "daddr=55.5,12.25". ACTION_VIEW lets the system choose an
				// app for it.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?daddr=" + point.getLatitude() + "," + point.getLongitude()));
				startActivity(intent);
			}
		});
		b.setNegativeButton(R.string.default_dialog_negative, null);
		b.create().show();
	}

	private void onCallServiceStation() {

		// ACTION_CALL starts the call with no dialer step, so the dialog below is the only
		// confirmation; the number is fixed into the intent before the dialog shows.
		final Intent intent = new Intent(android.content.Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + stationModel.getPhoneNumber()));

		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setMessage(getActivity().getString(R.string.ss_info_dialog_call));
		b.setCancelable(true);
		b.setPositiveButton(R.string.ss_info_dialog_call_positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(intent);
			}
		});
		b.setNegativeButton(R.string.ss_info_dialog_call_negative, null);
		b.create().show();
	}

	private void onSmsNewsButton() {
		showSmsLayout();
	}

	private void onSmsNewsBackButton() {
		showServiceLayout();
	}

	private void onSmsNewsSubscribeButton() {
		// The raw text, spaces included, goes to the check; spaces are stripped again just before
		// parsing.
		String number = numberEditText.getText().toString();
		if (!validatePhoneNumber(number)) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.ss_sms_invalid_input),
					Toast.LENGTH_LONG).show();
		}
        else {
			// The check already passed, so the number is exactly 8 digits with whitespace removed.
			// The largest value, 99999999, fits in an int, so parseInt cannot overflow. A leading
			// zero is lost: "0123 4567" becomes 1234567. The answer may come after this screen is
			// gone, so its toast is made with the application.
			final Context context = getActivity().getApplicationContext();
			SmsSubscriptionModel.subscribe(Integer.parseInt(number.replaceAll("\\s", "")), stationModel, new SmsSubscriptionModel.SmsSubscriptionListener() {
                @Override
                public void onSuccess() {
                    Toast.makeText(context, context.getString(R.string.ss_sms_subscribe_success),
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure() {
                    Toast.makeText(context, context.getString(R.string.ss_sms_subscribe_failure),
                            Toast.LENGTH_LONG).show();
                }
            });
			// The keyboard is hidden and the info panel shown at once, before the subscription
			// answer arrives.
			hideKeyboard(numberEditText);
			showServiceLayout();
		}
	}

    private void onSmsNewsUnSubscribeButton() {
        String number = numberEditText.getText().toString();
        if (!validatePhoneNumber(number)) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.ss_sms_invalid_input),
                    Toast.LENGTH_LONG).show();
        }
        else {
            // Unsubscribing needs only the number, not the station. The same 8-digit rule means
            // parseInt cannot overflow. The toast outlives this screen, as for subscribing.
            final Context context = getActivity().getApplicationContext();
            SmsSubscriptionModel.unSubscribe(Integer.parseInt(number.replaceAll("\\s", "")), new SmsSubscriptionModel.SmsSubscriptionListener() {

                @Override
                public void onSuccess() {
                    Toast.makeText(context, context.getString(R.string.ss_sms_unsubscribe_success),
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure() {
                    Toast.makeText(context, context.getString(R.string.ss_sms_unsubscribe_failure),
                            Toast.LENGTH_LONG).show();
                }
            });
            hideKeyboard(numberEditText);
            showServiceLayout();
        }
    }

	private void hideKeyboard(View v) {
		InputMethodManager imn = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imn.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Strips all whitespace, then requires exactly eight digits: "12 34 56 78" passes as 12345678,
	 * while "1234567" (seven digits) and "+4512345678" fail. Without the Unicode flag, \d matches
	 * only 0-9.
	 */
	private boolean validatePhoneNumber(String number) {
		number = number.replaceAll("\\s", "");
		return number.matches("\\d{8}");
	}

	/*
	 * Updates
	 */

	private void showSmsLayout() {
		// One panel shows at a time; GONE also frees the hidden panel's space in the layout.
		smsLayout.setVisibility(View.VISIBLE);
		infoLayout.setVisibility(View.GONE);
	}

	private void showServiceLayout() {
		smsLayout.setVisibility(View.GONE);
		infoLayout.setVisibility(View.VISIBLE);
	}

	private void initButton(View view, int id) {
		Button button = (Button) view.findViewById(id);
		button.setOnClickListener(this);
		button.setTypeface(FontManager.getInstance(getActivity()).getFuturaBold());
	}

	/*
	 * Public
	 */

	public ServiceStationInfoFragment setListener(ServiceStationInfoFragmentListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Returns this so setListener and setModel can be chained on a new instance.
	 */
	public ServiceStationInfoFragment setModel(ServiceStationModel model) {
		stationModel = model;
		return this;
	}

	/**
	 * Runs from onResume and after every location fix, so the services are fetched again each
	 * time.
	 */
	private void updateView() {
		if (stationModel != null) {
			nameTextView.setText(stationModel.getName());
			addressTextView.setText(stationModel.getAddress());
			// Without a fix the distance text is left as it was.
			if (currentLocation != null)
				distanceTextView.setText(stationModel.getDistance(currentLocation) + "");
			phoneTextView.setText(stationModel.getPhoneNumber() + "");
			openingHoursTextView.setText(stationModel.getOpeningHours());
			// Cleared first so the services of an earlier fill do not show while the new fetch
			// runs.
			servicesTextView.setText(R.string.empty_string); // lazy load next
			stationModel.getServices(new ServiceStationModel.OnServiceRelationListener() {
				@Override
				public void onResult(ArrayList<String> services) {
					// Each service is followed by a newline: ["Wash", "Oil"] becomes
					// "Wash\nOil\n", and an empty list leaves the text empty.
					StringBuilder sb = new StringBuilder();
					for (String service : services) {
						sb.append(service);
						sb.append("\n");
					}
					servicesTextView.setText(sb.toString());
				}
			});
		}
	}

	private void updateMap() {
		// Needs both a station and a ready map; otherwise nothing is drawn.
		if (stationModel != null && map != null) {
			// Clearing first keeps one marker however often onResume redraws.
			map.clear();

			LatLng pos = LocationUtils.toLatLng(stationModel.getGeoPoint());
			// Anchor (0.5, 1) puts the bottom center of the icon on the station; the camera then
			// jumps there at zoom 15 with no animation.
			map.addMarker(new MarkerOptions().position(pos).anchor(0.5f, 1).icon(BitmapDescriptorFactory.fromResource(R.drawable.poi)));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15));
		}
	}

	/*
	 * External models
	 */

	@Override
	public void onLocationFix(Location location) {
		// The fix may come after onResume, so the view, with the distance, is filled again.
		currentLocation = new ParseGeoPoint(location.getLatitude(), location.getLongitude());
		updateView();
	}

	/**
	 * Timeouts and disabled GPS are ignored here; the screen works without a distance.
	 */
	@Override
	public void onLocationTimeout() {
	}

	@Override
	public void onGpsDisabled() {
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		/*
		 * Toggle visibility to force a redraw of the scroll view
		 */
		scrollView.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
	}
}
