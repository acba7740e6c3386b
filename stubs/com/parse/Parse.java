package com.parse;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Parse SDK's entry point. The Parse cloud can't be had, so the backend's data
 * lives in memory: initialize loads it from the seed file parse-seed.json on the class path
 * (Parse's own JSON encoding for geo points, files and relations).
 */
public class Parse {

	private static final Map<String, Map<String, ParseObject>> tables = new HashMap<String, Map<String, ParseObject>>();

	public static void initialize(Context context, String applicationId, String clientKey) {
		// The keys are ignored, unlike Parse. Every call drops all stored data and reloads the
		// seed.
		tables.clear();
		try (InputStream in = Parse.class.getResourceAsStream("/parse-seed.json")) {
			JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (Iterator<String> classNames = seed.keys(); classNames.hasNext();) {
				String className = classNames.next();
				JSONArray rows = seed.getJSONArray(className);
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					ParseObject object = ParseObject.createWithoutData(className, row.getString("objectId"));
					for (Iterator<String> keys = row.keys(); keys.hasNext();) {
						String key = keys.next();
						if (!key.equals("objectId")) object.put(key, decode(row.get(key)));
					}
					// Seed rows get the load time, not dates from a server.
					object.createdAt = object.updatedAt = new Date();
					table(className).put(object.objectId, object.copy());
				}
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("Parse seed could not be loaded", e);
		}
	}

	private static Object decode(Object value) throws JSONException {
		if (!(value instanceof JSONObject)) return value;
		JSONObject json = (JSONObject) value;
		String type = json.getString("__type");
		if (type.equals("GeoPoint")) return new ParseGeoPoint(json.getDouble("latitude"), json.getDouble("longitude"));
		if (type.equals("File")) return new ParseFile(json.getString("name"));
		ParseRelation relation = new ParseRelation(json.getString("className"));
		JSONArray ids = json.getJSONArray("objects");
		for (int i = 0; i < ids.length(); i++) relation.ids.add(ids.getString(i));
		return relation;
	}

	/** The stored objects of one class, by object id. */
	static Map<String, ParseObject> table(String className) {
		Map<String, ParseObject> table = tables.get(className);
		if (table == null) {
			table = new LinkedHashMap<String, ParseObject>();
			tables.put(className, table);
		}
		return table;
	}
}
