/*
 * put runs each value through encrypt, and getString runs it through cipher in decrypt mode. Both
 * use the key and IV derived once in the constructor. toKey applies the same encryption to names
 * when encryptKeys is set. Values are stored as Base64 strings in a private preferences file. A
 * new Cipher is made for every call, so no cipher state carries over between calls.
 */
package dk.prineria.stempelkort.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values, and keys when encryptKeys is set, are stored AES-encrypted with
 * a key made from secureKey. Encryption is deterministic, so an encrypted key is found again.
 */
public class SecurePreferences {

	private final SharedPreferences preferences;
	private final boolean encryptKeys;
	private final SecretKeySpec key;
	private final IvParameterSpec iv;

	public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
		preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		this.encryptKeys = encryptKeys;
		try {
			// SHA-256 yields 32 bytes, which makes an AES-256 key. The IV is the first 16 bytes of
			// the same hash, one AES block, and is fixed for the instance.
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(StandardCharsets.UTF_8));
			key = new SecretKeySpec(hash, "AES");
			iv = new IvParameterSpec(Arrays.copyOf(hash, 16));
		} catch (GeneralSecurityException e) {
			// A missing algorithm becomes an unchecked failure of the constructor.
			throw new IllegalStateException(e);
		}
	}

	public void put(String key, String value) {
		// The write is synchronous, so a getString right after sees the value.
		preferences.edit().putString(toKey(key), encrypt(value)).commit();
	}

	/** The stored value, or null when it is missing or was not encrypted with this key. */
	public String getString(String key) {
		String value = preferences.getString(toKey(key), null);
		if (value == null) return null;
		try {
			byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(value, Base64.NO_WRAP));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Removes every entry in the named file, including any not written through this class.
	 */
	public void clear() {
		preferences.edit().clear().commit();
	}

	private String toKey(String key) {
		return encryptKeys ? encrypt(key) : key;
	}

	private String encrypt(String value) {
		try {
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8));
			// NO_WRAP keeps line breaks out of the stored string, matching the NO_WRAP decode in
			// getString.
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, key, iv);
		return cipher;
	}
}
