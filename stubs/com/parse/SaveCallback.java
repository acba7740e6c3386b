package com.parse;

/** Stand-in for the old Parse SDK's SaveCallback: an abstract class called on the main thread. */
public abstract class SaveCallback {

	public abstract void done(ParseException e);
}
