/*
 * Fetches the active campaigns in ascending order of their order field from the Parse Campaigns
 * class in the background. It hands them as CampaignModel lists to every listener registered when
 * the result arrives. One app-wide instance holds the listeners and an isDownloading flag, so
 * calls made while a query runs start no second query. Those callers get the running query's
 * result through their listeners. A failed query is only logged, and no listener hears of it.
 */
package dk.prineria.stempelkort.models;

import android.content.Context;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class CampaignDownloadModel {

	private static final String TAG = "CampaignDownloadModel";

	private static CampaignDownloadModel instance;

	// five minutes in max cache age
	private static final int PARSE_CACHE_MAX_AGE = 1000 * 60 * 5;

	// cache status
	private boolean isDownloading = false;

	public static CampaignDownloadModel getInstance(Context context) {

		if (instance == null) {
			instance = new CampaignDownloadModel();
		}
		return instance;
	}

	public interface CampaignDownloadModelListener {
		public void onCampaignDownloaded(ArrayList<CampaignModel> campaigns);
	}

	/**
	 * Keys are held weakly, so a listener that nothing else references drops out without
	 * removeListener. The Void values are unused.
	 */
	private WeakHashMap<CampaignDownloadModelListener, Void> listeners = new WeakHashMap<CampaignDownloadModelListener, Void>();

	public void getCampaigns() {

		// kick off download if not already downloading stuff
		if (!isDownloading) {
			isDownloading = true;

			ParseQuery query = new ParseQuery("Campaigns");
			// Tries the network first and falls back to a cached result no older than
			// PARSE_CACHE_MAX_AGE.
			query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
			query.setMaxCacheAge(PARSE_CACHE_MAX_AGE);
			query.orderByAscending("order");
			query.whereEqualTo("active", true);
			query.findInBackground(new FindCallback() {

				@Override
				public void done(List<ParseObject> result, ParseException pe) {
					// Cleared first, on success and on failure alike, so the next getCampaigns
					// starts a new query.
					isDownloading = false;
					if (pe != null) {
						Log.d(TAG, pe.toString());
					} else {
						ArrayList<CampaignModel> campaigns = new ArrayList<CampaignModel>();
						for (ParseObject campaign : result) {
							campaigns.add(new CampaignModel(campaign));
						}
						// Iterating over a copy of the keys lets a listener add or remove
						// listeners inside its callback.
						for (CampaignDownloadModelListener listener : new ArrayList<CampaignDownloadModelListener>(listeners.keySet())) {
							listener.onCampaignDownloaded(campaigns);
						}
					}
				}
			});
		}
	}

	public void addListener(CampaignDownloadModelListener listener) {
		listeners.put(listener, null);
	}

	public void removeListener(CampaignDownloadModelListener listener) {
		listeners.remove(listener);
	}
}
