package obvario.technique;

import android.util.Base64;

/**
 * The text codec behind SecurityUtils.encryptString/decryptToString: decodeBase64 turns the
 * server's Base64 text into bytes, encodeBase64 turns bytes into Base64 text.
 */
public final class Crypto {

	public static byte[] decodeBase64(byte[] text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}

	public static byte[] encodeBase64(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
