/*
 * Lists nearby service stations and shows them as markers on a map, with two toggle buttons
 * switching between list and map. Each location fix from the shared LocationModel goes to a
 * ServiceStationListModel, and its list update fills the adapter and redraws one marker per
 * station, each marker carrying its station id in the snippet. Tapping a marker fills an overlay
 * view through an id lookup, and tapping that overlay or a list row reports the station to the
 * owner's listener. Zoom and camera target are saved with the instance state and applied when the
 * map is set up.
 */
package dk.prineria.stempelkort.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.prineria.stempelkort.R;
import dk.prineria.stempelkort.adapters.ServiceStationListAdapter;
import dk.prineria.stempelkort.models.LocationModel;
import dk.prineria.stempelkort.models.ServiceStationListModel;
import dk.prineria.stempelkort.models.ServiceStationModel;
import dk.prineria.stempelkort.utils.FontManager;
import dk.prineria.stempelkort.utils.LocationUtils;
import dk.prineria.stempelkort.utils.SupportMapFragmentFactory;
import dk.prineria.stempelkort.views.ServiceStationInfoWindowView;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceStationMapFragment extends Fragment implements LocationModel.LocationModelListener, ServiceStationListModel.Listener, View.OnClickListener, AdapterView.OnItemClickListener,
		GoogleMap.InfoWindowAdapter, GoogleMap.OnMapClickListener
{
	public interface ServiceStationMapFragmentListener
	{
		public void onServiceStationClicked(ServiceStationModel serviceStationModel);
	}

	private static final String TAG = "ServiceStationMapFragment";
	private ServiceStationMapFragmentListener listener;
	private SupportMapFragment mapFragment;
	private ToggleButton mapBtn;
	private ToggleButton listBtn;
	private RelativeLayout mapView;
	private ListView listView;
	private GoogleMap map;
	/**
	 * Created per view in onCreateView; this fragment is its listener and feeds it each location
	 * fix.
	 */
	private ServiceStationListModel serviceStationListModel;
	private ServiceStationListAdapter listAdapter;
	/**
	 * Station id to model, rebuilt on each map update and used to resolve a tapped marker's
	 * snippet.
	 */
	private HashMap<String, ServiceStationModel> serviceStationMap;
	private ServiceStationInfoWindowView infoWindowView;

	private static final double DK_CENTER_LAT = 56.0;
	private static final double DK_CENTER_LNG = 10.0;
	private static final int ZOOM_LEVEL_DEFAULT = 5;
	private static final int ZOOM_LEVEL_STATION = 10;

	/**
	 * Camera state applied by setupMap; starts at the DK_CENTER constants and ZOOM_LEVEL_DEFAULT,
	 * and is replaced by saved state in onCreate or by updateMap.
	 */
	private LatLng mapTarget = new LatLng(DK_CENTER_LAT, DK_CENTER_LNG);
	private int zoomLevel = ZOOM_LEVEL_DEFAULT;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		FragmentManager fm = getChildFragmentManager();
		// An existing map fragment from before a recreation is reused; a new one is made only when
		// none is found.
		mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.mapFrame);
		if (mapFragment == null)
		{
			mapFragment = SupportMapFragmentFactory.newInstance();
			fm.beginTransaction().replace(R.id.mapFrame, mapFragment).commit();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_service_station_map, container, false);

		FontManager fontManager = FontManager.getInstance(getActivity());
		/* MENU */
		mapBtn = (ToggleButton) view.findViewById(R.id.btn_map);
		mapBtn.setOnClickListener(this);
		mapBtn.setTypeface(fontManager.getFuturaBold());
		listBtn = (ToggleButton) view.findViewById(R.id.btn_list);
		listBtn.setOnClickListener(this);
		listBtn.setTypeface(fontManager.getFuturaBold());

		serviceStationMap = new HashMap<String, ServiceStationModel>();
		serviceStationListModel = new ServiceStationListModel();
		serviceStationListModel.addListener(this);

		RelativeLayout contentLayout = (RelativeLayout) view.findViewById(R.id.contentLayout);
		/* list */
		listAdapter = new ServiceStationListAdapter(getActivity(), inflater);
		listView = (ListView) contentLayout.findViewById(R.id.listView1);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		// The list starts empty, with no location, until the first station update arrives.
		listAdapter.update(null, new ArrayList<ServiceStationModel>());
		/* map */
		mapView = (RelativeLayout) contentLayout.findViewById(R.id.mapView);
		infoWindowView = (ServiceStationInfoWindowView) contentLayout.findViewById(R.id.mapInfoWindow);
		// Hidden until a marker is tapped; INVISIBLE keeps its space in the layout.
		infoWindowView.setVisibility(View.INVISIBLE);
		infoWindowView.setOnClickListener(this);

		// The screen opens in list mode.
		showList();

		return view;
	}

	private void setupMapIfNeeded()
	{
		if (map == null)
		{
			// getMap can return null while the map is not ready; the lookup is then tried again on
			// the next onResume.
			map = mapFragment.getMap();
			if (map != null)
			{
				setupMap();
			}
		}
	}

	private void setupMap()
	{
		// With this adapter set, marker taps go to getInfoWindow and getInfoContents below.
		map.setInfoWindowAdapter(this); // use custom info adaptor
		map.setOnMapClickListener(this); // to dismiss info box
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.setTrafficEnabled(false);
		map.setMyLocationEnabled(false);
		map.getUiSettings().setCompassEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setMyLocationButtonEnabled(false);
		// onCreate runs before onResume, so any restored zoom and target are already in place
		// here.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapTarget, zoomLevel));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// zoomLevel is always written on save; mapLat and mapLng are written only when the map
		// existed, so they may fall back to the DK_CENTER values.
		if (savedInstanceState != null)
		{
			Log.d(TAG, "onCreate restore savedInstanceState");
			zoomLevel = savedInstanceState.getInt("zoomLevel");
			double lat = savedInstanceState.getDouble("mapLat", DK_CENTER_LAT);
			double lng = savedInstanceState.getDouble("mapLng", DK_CENTER_LNG);
			mapTarget = new LatLng(lat, lng);
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		serviceStationListModel.addListener(this);
		LocationModel.getInstance(getActivity()).addListener(this);
		// A fix is requested on every resume; the answer arrives at onLocationFix.
		LocationModel.getInstance(getActivity()).getLocation();
		setupMapIfNeeded();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Only the location listener is removed; the list model keeps this fragment as its
		// listener.
		LocationModel.getInstance(getActivity()).removeListener(this);
	}

	@Override
	public void onDestroy()
	{
		LocationModel.getInstance(getActivity()).removeListener(this);

		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("zoomLevel", zoomLevel);
		if (map != null)
		{
			outState.putDouble("mapLat", map.getCameraPosition().target.latitude);
			outState.putDouble("mapLng", map.getCameraPosition().target.longitude);
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btn_map:
				showMap();
				break;
			case R.id.btn_list:
				showList();
				break;
			case R.id.mapInfoWindow:
				showServiceStationInfo();
				break;
		}

	}

	public ServiceStationMapFragment setListener(ServiceStationMapFragmentListener listener)
	{
		this.listener = listener;
		return this;
	}

	/* switch views */
	private void showMap()
	{
		// A ToggleButton flips its own state on each click, so both are set here to keep exactly
		// the pressed mode checked, even when the active button is clicked again.
		mapBtn.setChecked(true);
		listBtn.setChecked(false);
		mapView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	private void showList()
	{
		mapBtn.setChecked(false);
		listBtn.setChecked(true);
		mapView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	private void showServiceStationInfo()
	{
		// The overlay holds the station last set by a marker tap or list row; nothing is reported
		// while that is null or no listener is set.
		ServiceStationModel model = infoWindowView.getServiceStationModel();
		if (listener != null && model != null)
		{
			listener.onServiceStationClicked(model);
		}
	}

	/* called from location model */
	@Override
	public void onLocationFix(Location location)
	{
		serviceStationListModel.updateLocation(location);
	}

	@Override
	public void onLocationTimeout()
	{
		Toast.makeText(getActivity(), getString(R.string.ss_map_location_not_found), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onGpsDisabled()
	{
		LocationUtils.getGpsDisabledAlert(getActivity()).show();
	}

	/* Called from ServiceStationListModel */
	@Override
	public void onServiceStationListUpdate(ArrayList<ServiceStationModel> models, Location location)
	{
		// The location is read directly here, so this callback expects a non-null location.
		listAdapter.update(location, models);
		LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
		updateMap(models, currentLocation);
	}

	private void updateMap(ArrayList<ServiceStationModel> serviceStations, LatLng location)
	{
		// If the map is not ready yet, this update draws no markers; the list above is still
		// updated.
		if (map == null || serviceStations == null || location == null)
		{
			return;
		}
		// The id lookup and the markers of the last update are cleared, so each station has one
		// marker.
		serviceStationMap.clear();
		map.clear();

		for (ServiceStationModel serviceStationModel : serviceStations)
		{

			// The id goes into the snippet so getInfoContents can find the model; if two stations
			// share an id, the lookup keeps the later one.
			LatLng pos = new LatLng(serviceStationModel.getGeoPoint().getLatitude(), serviceStationModel.getGeoPoint().getLongitude());
			String tag = serviceStationModel.getId();
			serviceStationMap.put(tag, serviceStationModel);
			map.addMarker(new MarkerOptions().position(pos).snippet(tag).anchor(0.5f, 1.0f).icon(BitmapDescriptorFactory.fromResource(R.drawable.poi)));

		}
		// The camera centers on the user's position, not on a station, and animates to
		// ZOOM_LEVEL_STATION; the zoom is kept for saving.
		zoomLevel = ZOOM_LEVEL_STATION;
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoomLevel));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		Log.d(TAG, "pos:" + pos);
		// A row click reports its station through the overlay's model right away, without making
		// the overlay visible.
		infoWindowView.setContent(listAdapter.getItem(pos));
		showServiceStationInfo();
	}

	@Override
	public View getInfoContents(Marker marker)
	{
		// Looks up the marker's snippet id and shows the overlay with that station; a tap on the
		// overlay then reports it.
		infoWindowView.setContent(serviceStationMap.get(marker.getSnippet())).setVisibility(View.VISIBLE);
		
		/* 
		 * returning null to use the default
		 * background.
		 */
		return null; 
	}

	@Override
	public View getInfoWindow(Marker marker)
	{
		// Returning null here makes the map call getInfoContents for the marker.
		return null;
	}

	@Override
	public void onMapClick(LatLng latLng)
	{
		// Tapping empty map hides the overlay, but its station stays set until the next marker tap
		// or row click.
		infoWindowView.setVisibility(View.INVISIBLE);

	}
}
