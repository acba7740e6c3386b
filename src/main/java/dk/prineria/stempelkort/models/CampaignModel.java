package dk.prineria.stempelkort.models;

import com.parse.ParseFile;
import com.parse.ParseObject;

/**
 * Holds the id and the image of one campaign object.
 */
public class CampaignModel {

	// the object id doubles as the image's cache key
	public final String id;
	public final ParseFile image;

	public CampaignModel(ParseObject po) {
		id = po.getObjectId();
		image = po.getParseFile("image");
	}
}
