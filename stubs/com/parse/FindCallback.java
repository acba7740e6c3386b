package com.parse;

import java.util.List;

/** Stand-in for the old Parse SDK's FindCallback: an abstract class called on the main thread. */
public abstract class FindCallback {

	public abstract void done(List<ParseObject> objects, ParseException e);
}
