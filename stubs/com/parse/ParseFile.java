package com.parse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for a file stored in Parse: the backend's files are kept beside the seed, under
 * parse-files/ on the class path, and the URL points there.
 */
public class ParseFile {

	private final String name;

	ParseFile(String name) {
		this.name = name;
	}

	public String getUrl() {
		// The file comes from the class path, not a Parse server URL.
		URL url = Parse.class.getResource("/parse-files/" + name);
		return url == null ? null : url.toString();
	}

	public byte[] getData() throws ParseException {
		try (InputStream in = Parse.class.getResourceAsStream("/parse-files/" + name)) {
			if (in == null) throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no file " + name);
			return in.readAllBytes();
		} catch (IOException e) {
			throw new ParseException(ParseException.OBJECT_NOT_FOUND, e.getMessage());
		}
	}
}
