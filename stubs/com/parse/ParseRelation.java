package com.parse;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for a Parse relation: the ids of the related objects of one class. */
public class ParseRelation {

	String className;
	final Set<String> ids = new LinkedHashSet<String>();

	ParseRelation(String className) {
		this.className = className;
	}

	public void add(ParseObject object) {
		className = object.getClassName();
		ids.add(object.getObjectId());
	}

	public ParseQuery getQuery() {
		ParseQuery query = new ParseQuery(className);
		query.objectIds = new LinkedHashSet<String>(ids);
		return query;
	}
}
