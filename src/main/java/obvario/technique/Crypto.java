package obvario.technique;

import android.util.Base64;

/**
 * The text codec behind SecurityUtils.encryptString/decryptToString: encrypt turns the server's
 * Base64 text into bytes, decrypt turns bytes into Base64 text.
 */
public final class Crypto {

	public static byte[] encrypt(byte[] text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}

	public static byte[] decrypt(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
