package com.parse;

/** Stand-in for the Parse SDK's checked exception; the message carries Parse's error code. */
public class ParseException extends Exception {

	public static final int OBJECT_NOT_FOUND = 101;

	public ParseException(int code, String message) {
		super(message + " (" + code + ")");
	}
}
