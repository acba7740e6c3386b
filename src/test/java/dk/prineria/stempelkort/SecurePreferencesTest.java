/*
 * Tests SecurePreferences directly against the underlying SharedPreferences file. With encrypted
 * keys, neither the key nor the value is stored in plain form, and a store with another secure key
 * reads null. With plain keys, the key is stored as is but the value still needs the right secure
 * key. clear() removes what was put.
 */
package dk.prineria.stempelkort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import dk.prineria.stempelkort.utils.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The store that the stamp counts rest on: encrypted, found again, unreadable with another key. */
@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

	@Test
	public void storesEncryptedValuesAndKeys() {
		Application app = RuntimeEnvironment.getApplication();
		SecurePreferences preferences = new SecurePreferences(app, "cards", "secret", true);
		preferences.put("ihGVnTjha9", "5");
		assertEquals("5", preferences.getString("ihGVnTjha9"));
		assertNull(preferences.getString("cDgd3GISzm"));
		Map<String, ?> stored = app.getSharedPreferences("cards", Context.MODE_PRIVATE).getAll();
		// One put gives exactly one stored entry, and that entry is not under the plain key, so
		// the key is stored in another form.
		assertEquals(1, stored.size());
		assertFalse(stored.containsKey("ihGVnTjha9"));
		assertFalse(stored.containsValue("5"));
		// A store opened on the same file with a different secure key cannot read the value and
		// gets null rather than an error.
		assertNull(new SecurePreferences(app, "cards", "other", true).getString("ihGVnTjha9"));

		// plain keys: the key is found, but the value needs the right secure key
		new SecurePreferences(app, "plain", "secret", false).put("ihGVnTjha9", "5");
		assertTrue(app.getSharedPreferences("plain", Context.MODE_PRIVATE).contains("ihGVnTjha9"));
		assertNull(new SecurePreferences(app, "plain", "other", false).getString("ihGVnTjha9"));

		// After clear() the same key reads as null.
		preferences.clear();
		assertNull(preferences.getString("ihGVnTjha9"));
	}
}
