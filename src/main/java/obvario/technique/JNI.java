/*
 * Declares native entry points backed by a library loaded from the path in MyApplication.libPath.
 * The static block runs when the class is first initialized, before any native method can be
 * called. If loading throws an Exception, the stack trace is printed and the process exits with
 * status -1.
 */
package obvario.technique;

import gpc.myweb.hinet.net.APKSecure.MyApplication;

public class JNI {
	
    static {
      try {
    	System.load(MyApplication.libPath);
      } catch (Exception e) {
          e.printStackTrace();
          System.exit(-1);
      }
    }
    
	public static native int loadVDB(String path, String key);
	public static native int fWrite(String path, String in, long ic);
	public static native String fRead(String path);
	public static native String getServer();
	public static native String getCode(String code, String a, Object obj, int get);
	public static native String getDeviceID();
	public static native String getMemory(int a);
	public static native String getAKey(String email);
	public static native String getBKey(String email, String pin);
	public static native String getType(String path);
	public static native String getSoftwareKey();
	public static native String getSecondPIN(String pin);	
}
