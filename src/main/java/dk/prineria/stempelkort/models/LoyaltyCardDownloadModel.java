/*
 * Keeps one shared list of active loyalty cards, fetched from the LoyaltyCards class on Parse, and
 * pushes each refresh to registered listeners. A caller registers with addListener and then calls
 * getLoyaltyCards. The query runs in the background, and its callback does one of two things: it
 * turns the rows into LoyaltyCardModel objects and sends the new list to each listener, or it
 * sends the error message. The isDownloading flag is shared by the request and the callback, and
 * it stops a second query from starting until the first one has finished either way.
 */
package dk.prineria.stempelkort.models;

import android.content.Context;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class LoyaltyCardDownloadModel {

	private static LoyaltyCardDownloadModel instance;

	// five minutes in max cache age
	private static final int PARSE_CACHE_MAX_AGE = 1000 * 60 * 5;

	// cache status
	private boolean isDownloading = false;

	// model data
	private ArrayList<LoyaltyCardModel> loyaltyCardModels;

	public static LoyaltyCardDownloadModel getInstance(Context context) {

		if (instance == null) {
			instance = new LoyaltyCardDownloadModel(context);
		}
		return instance;
	}

	private LoyaltyCardDownloadModel(Context context) {
		loyaltyCardModels = new ArrayList<LoyaltyCardModel>();
	}

	public interface LoyaltyCardsModelListener {
		public void onLoyaltyCardsUpdated(
				ArrayList<LoyaltyCardModel> newLoyaltyCardModels);

		public void onLoyaltyCardsError(String errorText);
	}

	/**
	 * Listeners are weak keys, so a listener that is garbage collected drops out without
	 * removeListener; the Void values are always null.
	 */
	private WeakHashMap<LoyaltyCardsModelListener, Void> listeners = new WeakHashMap<LoyaltyCardsModelListener, Void>();

	public void getLoyaltyCards() {

		// kick off download if not already downloading stuff
		if (!isDownloading) {
			isDownloading = true;

			ParseQuery query = new ParseQuery("LoyaltyCards");
			// Tries the network first and falls back to a cached result no older than
			// PARSE_CACHE_MAX_AGE when the network request fails.
			query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
			query.setMaxCacheAge(PARSE_CACHE_MAX_AGE);
			query.orderByAscending("order");
			query.whereEqualTo("active", true);
			query.findInBackground(new LoyaltyCardCallBack());

		}
	}

	public void addListener(LoyaltyCardsModelListener listener) {
		this.listeners.put(listener, null);
	}

	public void removeListener(LoyaltyCardsModelListener listener) {
		listeners.remove(listener);
	}

	private void notifyListeners() {
		for (LoyaltyCardsModelListener element : listeners.keySet()) {

			if (element != null) {
				element.onLoyaltyCardsUpdated(loyaltyCardModels);
			}
		}
	}

	private void notifyListenersError(String text) {
		for (LoyaltyCardsModelListener element : listeners.keySet()) {
			if (element != null) {
				element.onLoyaltyCardsError(text);
			}

		}
	}

	private void parseResult(List<ParseObject> result) {

		// A fresh list replaces loyaltyCardModels instead of refilling it, so a list handed to
		// listeners earlier is not changed by a later download.
		ArrayList<LoyaltyCardModel> cards = new ArrayList<LoyaltyCardModel>();

		for (ParseObject loyaltyCard : result) {
			cards.add(new LoyaltyCardModel(loyaltyCard));
		}
		loyaltyCardModels = cards;
		// Cleared before notifying, so a listener may call getLoyaltyCards from its callback and
		// start a new query.
		isDownloading = false;
		notifyListeners();
	}

	private class LoyaltyCardCallBack extends FindCallback {

		@Override
		public void done(List<ParseObject> loyaltyCards, ParseException pe) {
			if (pe != null) {
				// Cleared on failure too; otherwise no later getLoyaltyCards call would start a
				// query.
				isDownloading = false;
				notifyListenersError(pe.getMessage());
			} else {
				parseResult(loyaltyCards);
			}
		}
	}

}
