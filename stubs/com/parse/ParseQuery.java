package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for a Parse query over the in-memory backend: it filters (whereEqualTo, a relation's
 * ids), sorts (orderByAscending; whereNear nearest first), limits (Parse's default 100) and calls
 * back later on the main thread. The data is in memory, so the cache policy changes nothing.
 */
public class ParseQuery {

	public enum CachePolicy {
		CACHE_ELSE_NETWORK, NETWORK_ELSE_CACHE
	}

	private final String className;
	private final Map<String, Object> equalTo = new HashMap<String, Object>();
	private String orderKey;
	private String nearKey;
	private ParseGeoPoint nearPoint;
	private int limit = 100;
	Set<String> objectIds;

	public ParseQuery(String className) {
		this.className = className;
	}

	public void setCachePolicy(CachePolicy policy) {
	}

	public void setMaxCacheAge(long maxAgeInMilliseconds) {
	}

	public void whereEqualTo(String key, Object value) {
		equalTo.put(key, value);
	}

	public void whereNear(String key, ParseGeoPoint point) {
		nearKey = key;
		nearPoint = point;
	}

	public void orderByAscending(String key) {
		orderKey = key;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * Runs the query at once on the caller's thread and only defers the callback, which always
	 * gets a null exception, unlike Parse, which queries off the calling thread.
	 */
	public void findInBackground(final FindCallback callback) {
		final List<ParseObject> result = find();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.done(result, null);
			}
		});
	}

	/**
	 * Private here, though Parse's ParseQuery offers a public find().
	 */
	private List<ParseObject> find() {
		List<ParseObject> result = new ArrayList<ParseObject>();
		for (ParseObject object : Parse.table(className).values()) {
			if (matches(object)) result.add(object.copy());
		}
		if (orderKey != null) {
			Collections.sort(result, new Comparator<ParseObject>() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				@Override
				public int compare(ParseObject a, ParseObject b) {
					return ((Comparable) a.get(orderKey)).compareTo(b.get(orderKey));
				}
			});
		}
		if (nearPoint != null) {
			Collections.sort(result, new Comparator<ParseObject>() {
				@Override
				public int compare(ParseObject a, ParseObject b) {
					return Double.compare(nearPoint.distanceInKilometersTo(a.getParseGeoPoint(nearKey)),
							nearPoint.distanceInKilometersTo(b.getParseGeoPoint(nearKey)));
				}
			});
		}
		return new ArrayList<ParseObject>(result.subList(0, Math.min(limit, result.size())));
	}

	private boolean matches(ParseObject object) {
		if (objectIds != null && !objectIds.contains(object.getObjectId())) return false;
		if (nearPoint != null && object.getParseGeoPoint(nearKey) == null) return false;
		for (Map.Entry<String, Object> condition : equalTo.entrySet()) {
			Object value = object.get(condition.getKey());
			Object wanted = condition.getValue();
			boolean equal = value instanceof Number && wanted instanceof Number
					? ((Number) value).doubleValue() == ((Number) wanted).doubleValue()
					: wanted.equals(value);
			if (!equal) return false;
		}
		return true;
	}
}
