/*
 * AES in CBC mode with PKCS5 padding over whole byte arrays. Both public methods return null when
 * either argument is null and otherwise pass the full input to cipher, which builds the key and IV
 * from the password. Any failure, such as a wrong password breaking the padding check, also ends
 * in null rather than an exception.
 */
package obvario.technique;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto
{

    public static byte[] encrypt(byte[] clear, byte[] password) {
        return clear != null && password != null ? cipher(clear, password, clear.length, Cipher.ENCRYPT_MODE) : null;
    }
    
    public static byte[] decrypt(byte[] input, byte[] password) {
        return input != null && password != null ? cipher(input, password, input.length, Cipher.DECRYPT_MODE) : null;
    }
    
    private static byte[] cipher(byte[] inBytes, byte[] password, int outLength, int mode) {
    	byte[] result = null;
    	
    	if (inBytes == null || password == null) {
    		return result;
    	}
    	
    	try {
    		byte[] data = inBytes;
    		
    		// Both public entry points pass the input's own length, so this copy runs only for
    		// other lengths.
    		if (outLength != inBytes.length) {
    			data = new byte[outLength];
    			
    			System.arraycopy(inBytes, 0, data, 0, outLength);
    		}

            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // The password is zero-padded or truncated to 32 bytes: a 5-byte password fills bytes
            // 0 to 4 and leaves 27 zero bytes, and anything past byte 32 is ignored.
            byte[] keyBytes = new byte[32];
            int maxLength = password.length > keyBytes.length ? keyBytes.length : password.length;
            System.arraycopy(password, 0, keyBytes, 0, maxLength);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
            
            // The IV is the first 16 of those key bytes, so decrypting needs only the same
            // password and nothing extra is stored with the ciphertext.
            IvParameterSpec ivParam = new IvParameterSpec(keyBytes, 0, 16);
            
            aesCipher.init(mode, secretKey, ivParam);
            
            result = aesCipher.doFinal(data);
        } catch (Exception e) {
        }

        return result;
    }

}
