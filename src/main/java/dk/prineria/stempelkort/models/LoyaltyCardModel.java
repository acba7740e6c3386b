/*
 * Holds one loyalty card read from a Parse object, together with the user's current stamp count,
 * which is kept locally and saved to and restored from SecurePreferences under the card's object
 * id.
 */
package dk.prineria.stempelkort.models;

import com.parse.ParseFile;
import com.parse.ParseObject;

import dk.prineria.stempelkort.utils.SecurePreferences;

import java.util.Date;

public class LoyaltyCardModel {

	public final int order;
	public final String id;
	public final String key;
	public final String iconBaseKey;
	public final int numStamps;
	public final boolean active;
	public final String name;
	public final Date createdAt;
	public final Date updatedAt;
	public final String iconRedeemBaseKey;
	public final String keyRedeemDisabled;
	public final String keyRedeemEnabled;
	public final String disclaimer;

	public final ParseFile icon;
	public final ParseFile iconRedeemDisabled;
	public final ParseFile iconRedeemEnabled;

	/**
	 * Starts at zero for each new model; restoreState is needed to bring back a saved count.
	 */
	public int stamps = 0;

	public LoyaltyCardModel(ParseObject po) {

		// make sure this values are filled in within the
		// model
		id = po.getObjectId();
		active = po.getBoolean("active");
		createdAt = po.getCreatedAt();
		updatedAt = po.getUpdatedAt();
		disclaimer = po.getString("disclaimer");

		icon = po.getParseFile("iconNormal");
		iconRedeemDisabled = po.getParseFile("iconRedeemNormal");
		iconRedeemEnabled = po.getParseFile("iconRedeemSelected");

		order = po.getInt("order");
		numStamps = po.getInt("numStamps");
		name = po.getString("name");

		// setup keys for loading in cache
		iconBaseKey = id;
		// Cache keys come from the object id: for id abc they are abc_normal, abc2_normal and
		// abc2_selected, which keeps the three images apart in the image caches.
		key = iconBaseKey + "_normal";
		iconRedeemBaseKey = id + "2";
		keyRedeemDisabled = iconRedeemBaseKey + "_normal";
		keyRedeemEnabled = iconRedeemBaseKey + "_selected";
	}

	public boolean isRedeemable() {
		// True only when the count equals numStamps exactly.
		return numStamps == stamps;
	}

	public void resetStamps() {
		stamps = 0;
	}

	public void saveState(SecurePreferences preferences) {
		// The count is stored as a string under the card's object id, which is where restoreState
		// reads it back.
		preferences.put(id, "" + stamps);
	}

	public void restoreState(SecurePreferences preferences) {
		try {
			// A stored value that does not parse as an integer, null included, leaves stamps
			// unchanged.
			stamps = Integer.parseInt(preferences.getString(id));
		} catch (NumberFormatException nfe) {
			// ignore...
		}

	}
}
