package com.parse;

/** Stand-in for the old Parse SDK's DeleteCallback: an abstract class called on the main thread. */
public abstract class DeleteCallback {

	public abstract void done(ParseException e);
}
