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
    	byte[] bytes = null;
    	
    	if (inBytes == null || password == null) {
    		return bytes;
    	}
    	
    	try {
    		byte[] clear = inBytes;
    		
    		if (outLength != inBytes.length) {
    			clear = new byte[outLength];
    			
    			System.arraycopy(inBytes, 0, clear, 0, outLength);
    		}

            Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            byte[] bytesParam = new byte[32];
            int maxLength = password.length > bytesParam.length ? bytesParam.length : password.length;
            System.arraycopy(password, 0, bytesParam, 0, maxLength);
            SecretKeySpec secretKey = new SecretKeySpec(bytesParam, "AES");
            
            IvParameterSpec ivParam = new IvParameterSpec(bytesParam, 0, 16);
            
            aesCipher.init(mode, secretKey, ivParam);
            
            bytes = aesCipher.doFinal(clear);
        } catch (Exception e) {
        }

        return bytes;
    }

}
