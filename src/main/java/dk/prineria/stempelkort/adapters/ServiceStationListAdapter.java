/*
 * Lists service stations with name, address and distance from the user's location, reusing row
 * views through a view holder. update replaces the list and the reference point together and
 * refreshes the list, so rows measure distance from the location supplied with the current items.
 */
package dk.prineria.stempelkort.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.parse.ParseGeoPoint;

import dk.prineria.stempelkort.R;
import dk.prineria.stempelkort.models.ServiceStationModel;
import dk.prineria.stempelkort.utils.FontManager;

import java.util.ArrayList;

public class ServiceStationListAdapter extends BaseAdapter {

	private LayoutInflater inflator;
	private FontManager fm;
	private ParseGeoPoint geoPoint;
	private ArrayList<ServiceStationModel> items;
	
	public ServiceStationListAdapter(Context context, LayoutInflater inflator) {
		fm = FontManager.getInstance(context);
		this.inflator = inflator;
		items = new ArrayList<ServiceStationModel>();
	}
	
	public void update(Location currentLocation, ArrayList<ServiceStationModel> items) {
		// A null location or list leaves the previous items and reference point in place.
		if(currentLocation != null && items != null) {
			geoPoint = new ParseGeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
			this.items = items;
			notifyDataSetChanged();
		}	
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ServiceStationModel getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are not used; every row reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if(convertView == null) {
			
			convertView = inflator.inflate(R.layout.service_station_list_item, null);
			
			viewHolder = new ViewHolder();
			viewHolder.name = ((TextView) convertView.findViewById(R.id.ssName));
			// Typefaces are set only when a row is inflated; recycled rows keep them.
			viewHolder.name.setTypeface(fm.getFuturaBold());
			viewHolder.address = ((TextView) convertView.findViewById(R.id.ssAddress));
			viewHolder.address.setTypeface(fm.getFutura());
			viewHolder.distance = ((TextView) convertView.findViewById(R.id.ssDistance));
			viewHolder.distance.setTypeface(fm.getFuturaBold());
			viewHolder.distanceUnit = ((TextView) convertView.findViewById(R.id.ssDistanceUnit));
			viewHolder.distanceUnit.setTypeface(fm.getFuturaBold());
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.name.setText(items.get(position).getName());
		viewHolder.address.setText(items.get(position).getAddress());
		
		// geoPoint is set in the same update that fills items, so it is non-null whenever rows
		// exist.
		if(geoPoint != null) {
			// The int cast truncates the kilometre distance, so 3.8 km shows as 3.
			viewHolder.distance.setText(String.valueOf((int)items.get(position).getGeoPoint().distanceInKilometersTo(geoPoint)));
			viewHolder.distanceUnit.setText("KM");
		}
		
		// Even positions get the even background and odd positions the odd one, set on every bind
		// because rows are recycled across positions.
		convertView.setBackgroundResource((position & 1) == 0 ? R.drawable.list_item_bg_even : R.drawable.list_item_bg_odd);
		return convertView;
	}			
	
	private static class ViewHolder {
		private TextView name;
		private TextView address;
		private TextView distance;
		private TextView distanceUnit;
	}
}
