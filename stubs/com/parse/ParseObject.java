package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for a Parse object. Queries hand out copies of the stored objects; save() writes the
 * fields changed since (put, getRelation) to the store, creating the object when it has no id.
 * The in-background forms do the same work in turn, stop at the first failure and call back later
 * on the main thread.
 */
public class ParseObject {

	private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final Random random = new Random();

	private final String className;
	String objectId;
	Date createdAt;
	Date updatedAt;
	private final Map<String, Object> data = new HashMap<String, Object>();
	private final Set<String> dirtyKeys = new HashSet<String>();

	public ParseObject(String className) {
		this.className = className;
	}

	public static ParseObject createWithoutData(String className, String objectId) {
		ParseObject object = new ParseObject(className);
		object.objectId = objectId;
		return object;
	}

	public String getClassName() {
		return className;
	}

	public String getObjectId() {
		return objectId;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	/**
	 * Package-private here, though Parse's ParseObject.get is public.
	 */
	Object get(String key) {
		return data.get(key);
	}

	/**
	 * Casts the value, so a value that is not a String throws ClassCastException, whereas Parse's
	 * getString returns null; getParseFile and getParseGeoPoint below cast the same way.
	 */
	public String getString(String key) {
		return (String) data.get(key);
	}

	public int getInt(String key) {
		Object value = data.get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String key) {
		return Boolean.TRUE.equals(data.get(key));
	}

	public ParseFile getParseFile(String key) {
		return (ParseFile) data.get(key);
	}

	public ParseGeoPoint getParseGeoPoint(String key) {
		return (ParseGeoPoint) data.get(key);
	}

	public ParseRelation getRelation(String key) {
		ParseRelation relation = (ParseRelation) data.get(key);
		if (relation == null) {
			relation = new ParseRelation(null);
			data.put(key, relation);
		}
		dirtyKeys.add(key);
		return relation;
	}

	public void put(String key, Object value) {
		data.put(key, value);
		dirtyKeys.add(key);
	}

	public void save() throws ParseException {
		Map<String, ParseObject> table = Parse.table(className);
		ParseObject stored;
		if (objectId == null) {
			StringBuilder id = new StringBuilder();
			while (id.length() < 10) id.append(ID_CHARACTERS.charAt(random.nextInt(ID_CHARACTERS.length())));
			stored = createWithoutData(className, id.toString());
			stored.createdAt = new Date();
			table.put(stored.objectId, stored);
			objectId = stored.objectId;
			createdAt = stored.createdAt;
		} else {
			stored = table.get(objectId);
			if (stored == null) throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no " + className + " " + objectId);
		}
		for (String key : dirtyKeys) stored.data.put(key, copy(data.get(key)));
		stored.updatedAt = updatedAt = new Date();
		dirtyKeys.clear();
	}

	public void delete() throws ParseException {
		if (objectId == null || Parse.table(className).remove(objectId) == null) {
			throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no " + className + " " + objectId);
		}
	}

	/**
	 * Saves at once on the caller's thread and only posts the callback, unlike Parse, which does
	 * the saving off the calling thread; deleteAllInBackground below works the same way.
	 */
	public static <T extends ParseObject> void saveAllInBackground(List<T> objects, final SaveCallback callback) {
		final ParseException error = saveOrDeleteAll(objects, true);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.done(error);
			}
		});
	}

	public static <T extends ParseObject> void deleteAllInBackground(List<T> objects, final DeleteCallback callback) {
		final ParseException error = saveOrDeleteAll(objects, false);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.done(error);
			}
		});
	}

	private static ParseException saveOrDeleteAll(List<? extends ParseObject> objects, boolean save) {
		try {
			for (ParseObject object : objects) {
				if (save) object.save();
				else object.delete();
			}
			return null;
		} catch (ParseException e) {
			return e;
		}
	}

	/** A copy of this object as a query hands it out, with nothing to save. */
	ParseObject copy() {
		ParseObject copy = createWithoutData(className, objectId);
		copy.createdAt = createdAt;
		copy.updatedAt = updatedAt;
		for (Map.Entry<String, Object> entry : data.entrySet()) copy.data.put(entry.getKey(), copy(entry.getValue()));
		return copy;
	}

	private static Object copy(Object value) {
		if (!(value instanceof ParseRelation)) return value;
		ParseRelation relation = new ParseRelation(((ParseRelation) value).className);
		relation.ids.addAll(((ParseRelation) value).ids);
		return relation;
	}
}
