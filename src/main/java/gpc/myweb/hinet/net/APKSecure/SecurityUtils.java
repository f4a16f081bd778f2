/*
 * Static helpers for a security and app-lock app: they gate the purchase flags held in Main,
 * decode scaled bitmaps, format sizes, and build dialogs and notifications. They also keep small
 * text files under MyApplication.dataDir through JNI, hash PINs with SHA-1, set an alarm for a
 * scheduled scan, and identify the current place from a cell id or Wi-Fi BSSIDs. The one shared
 * state is freedomAppFound, which checkFreedomApp sets and loadLicenseList and checkLicenseExpiry
 * read; once it is true, those two leave the Main flags untouched. loadLockList trims its result
 * using the app1/app3 flags, so loadLicenseList should run before it.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;
import gpc.myweb.hinet.net.TaskManager.API_LV_16;
import gpc.myweb.hinet.net.TaskManager.API_LV_5;

import obvario.technique.Crypto;
import obvario.technique.JNI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class SecurityUtils {
	/**
	 * Only checkFreedomApp sets this, and nothing in this class sets it back to false, so a single
	 * positive check lasts for the life of the process.
	 */
	private static boolean freedomAppFound = false;

	/**
	 * Shared by dialogs. Menu cancels the dialog but still returns false, so the key event carries
	 * on. Back, Search and Call return true, so they are consumed and do nothing. Every other key
	 * gets default handling.
	 */
	public static DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// let dialog be cancel when press "Menu" key
			if (keyCode == KeyEvent.KEYCODE_MENU) dialog.cancel();
			// disable "Back" key
			if (keyCode == KeyEvent.KEYCODE_BACK) return true;
			// "Search" key not using here
			if (keyCode == KeyEvent.KEYCODE_SEARCH) return true;
			// "Call" key not using here
			if (keyCode == KeyEvent.KEYCODE_CALL) return true;
			return false;
		}
	};

	// check Freedom is installed or not
	public static boolean checkFreedomApp(Context
										  context) {
		PackageManager pm = context.getPackageManager();
		try {
			// getPackageInfo throws when the package is not installed, and the empty catch turns
			// that into a plain result. The flags are cleared only when the lookup succeeds. The
			// method returns the static field, so it reports true even if an earlier call was the
			// one that found the package.
			pm.getPackageInfo("cc.cz.madkite.freedom", 0);
			// reset flags for Main to use
			Main.app1Bought = false;
			Main.app2Bought = false;
			Main.app3Bought = false;
			Main.app4Bought = false;
			Main.app0Bought = false;
			freedomAppFound = true;
		}
		catch (Exception e) {}
		return freedomAppFound;
	}// checkFreedomApp()

	public static Bitmap decodeScaledResource(Context context, int resourceId, int maxScaleSize) {
		Bitmap b = null;
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass with inJustDecodeBounds only fills outWidth and outHeight; it
			// allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), resourceId, options);
			int height = options.outHeight;
			int width = options.outWidth;

			int maxlen = height;
			if (height <= width) maxlen = width;

			// The longer side is divided by maxScaleSize using integer division. For example,
			// 3000x2000 with a maximum of 800 gives a sample size of 3. A side smaller than the
			// maximum gives 0, which is raised to 1 so the image decodes at full size. A
			// maxScaleSize of 0 throws, the catch handles it, and null is returned.
			int scale = maxlen / maxScaleSize;
			if (scale <= 0) scale = 1;// minimum scale size
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;

			// The second pass decodes the pixels using the sample size. Any failure leaves b as
			// null.
			b = BitmapFactory.decodeResource(context.getResources(), resourceId, options);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}//decodeScaledResource()

	/**
	 * Same two-pass scheme as decodeScaledResource, except the bitmap is read from a file path.
	 */
	public static Bitmap decodeScaledFile(String path, int maxScaleSize) {
		Bitmap b = null;
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int height = options.outHeight;
			int width = options.outWidth;

			// consider the longest side of image is height or width
			int maxlen = height;
			if (height <= width) maxlen = width;

			int scale = maxlen / maxScaleSize;
			if (scale <= 0) scale = 1;// minimum scale size
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;

			b = BitmapFactory.decodeFile(path, options);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}//decodeScaledFile()

	public static String formatFileSize(long size) {
		String format = "0 KB";
		// Zero and negative sizes both give "0 KB", not "0 B".
		if (size <= 0) {
			format = "0 KB";
		}
		else {
			final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
			// This is the floor of log base 1024 of size, which picks the unit. For 1536, it is
			// 1.058, truncated to 1, so 1536/1024 formats as "1.5 KB". For 500, it is 0, giving
			// "500 B". The pattern keeps at most one decimal.
			int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
			format = new DecimalFormat("###0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
		}
		return format;
	}

	public static void loadLicenseList(Context context) {
		JNI.getCode("0", "", context, 12);

		// If the package check succeeded earlier, nothing here runs and every Main flag keeps its
		// cleared value.
		if (freedomAppFound == false) {
			// reset flag for Main to use
			Main.app1Bought = false;
			List<String> license_list = new ArrayList<String>();
			String data = JNI.fRead(MyApplication.dataDir + "license_iab") ;
			if (data != null && data.length() > 0) {
				// Product names are separated by "\r". A product counts as owned only on an exact
				// match, e.g. "app1".
				String[] parts = data.split("\r");
				if (parts != null && parts.length > 0) {
					for (String product : parts) {
						// remove duplicates licenses
						if (license_list.contains(product) == false) {
							license_list.add(product);
						}
					}//for
					Main.app1Bought = license_list.contains("app1");
					Main.app3Bought = license_list.contains("app3");
					Main.app4Bought = license_list.contains("app4");
				}
			}

			// check expired state
			checkLicenseExpiry();
		}//if
	}//loadLicenseList()

	public static void checkLicenseExpiry() {
		if (freedomAppFound == false) {
			// reset flag for Main to use
			Main.app0Bought = false;
			Calendar now = Calendar.getInstance();
			// The current time is in seconds, so timestamps passed to saveLicenseTimestamp must be
			// in seconds too.
			long now_second = now.getTimeInMillis() / 1000;
			long time1Month = loadLicenseTimestamp();
			if (time1Month > 0) {
				if (now_second > time1Month) {// expired
				}
				else {// not expired
					// set global flag for Main to use
					Main.app0Bought = true;
				}
			}
		}//if
	}//checkLicenseExpiry()

	// show dialog from resource
	public static void showDialogFromResource(Context context, int title_res_id, int msg_res_id) {
		SecurityUtils.showDialogWithButtons(context, title_res_id, context.getString(msg_res_id), null, null, false);
	}//showDialogFromResource()

	// show simple message dialog
	public static void showDialog(Context context, int title_res_id, String displayMessage) {
		SecurityUtils.showDialogWithButtons(context, title_res_id, displayMessage, null, null, false);
	}//showDialog()

	public static void showDialogWithButtons(Context context, int title_res_id, String displayMessage, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel, boolean bothButtons) {
		// This lookup sits outside the try, so an invalid title resource id throws to the caller
		// instead of being swallowed.
		String title = context.getString(title_res_id);
		try {
			AlertDialog.Builder b;

			// From SDK 11 on, the builder comes from API_LV_11; older versions use the plain
			// constructor.
			if (MyApplication.sdkVersion >= 11)
				b = new API_LV_11().give_me_builder(context);
			else
				b = new AlertDialog.Builder(context);

			b.setTitle(title);
			b.setMessage(new SpannableString(displayMessage));
			// Back and outside touches cannot dismiss the dialog, so the user has to press one of
			// its buttons.
			b.setCancelable(false);

			// With no listeners, a single OK button appears and just dismisses the dialog.
			if (ok == null && cancel == null) {
				b.setPositiveButton(context.getString(R.string.ok), null);
			}
			else if (bothButtons == true || (ok != null && cancel != null)) {
				b.setPositiveButton(context.getString(R.string.ok), ok);// accept
				b.setNegativeButton(context.getString(R.string.cancel), cancel);// cancel
			}
			else if (ok != null) {
				b.setPositiveButton(context.getString(R.string.ok), ok);
			}
			else if (cancel != null) {
				b.setPositiveButton(context.getString(R.string.ok), cancel);
			}

			b.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}//showDialogWithButtons()

	// read assets file
	public static String readAssetText(String name, String charset, Context context) {
		String data = null;
		try {
			InputStream in_s = context.getAssets().open(name);
			// available() is taken as the full asset size and read in one call, so this is suited
			// to small assets. A missing asset leaves the result null.
			byte[] buffer = new byte[in_s.available()];
			in_s.read(buffer);
			in_s.close();
			data = new String(buffer, charset);
			// "LOCALE" splits the text into sections. Two sections are [default, zh]. Three are
			// [default, zh, ru], with ru checked first. Any other count keeps the whole text,
			// markers included. The check is a substring test on Locale.toString(), so "zh_TW"
			// picks the zh section.
			if (data.contains("LOCALE")) {
				String[] parts = data.split("LOCALE");
				if (parts.length == 2) {
					Locale locale = Locale.getDefault();
					if (locale.toString().contains("zh")) data = parts[1];
					else data = parts[0];
				}
				else if (parts.length == 3) {
					Locale locale = Locale.getDefault();
					String language = locale.toString();
					if (language.contains("ru"))
						data = parts[2];
					else if (language.contains("zh"))
						data = parts[1];
					else
						data = parts[0];
				}
			}
			// Carriage returns are removed after the section is chosen, so the split never depends
			// on them.
			data = data.replaceAll("\r", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	// copy assets file to file
	public static boolean copyAssetToFile(String source, String target, Context context) {
		return writeAssetToFile(source, target, context);
	}

	// write assets file
	private static boolean writeAssetToFile(String source, String target, Context context) {
		boolean status = false;
		try {
			InputStream in_s = context.getAssets().open(source);
			byte[] buffer = new byte[in_s.available()];
			in_s.read(buffer);
			in_s.close();

			// A target with no directory part has a null parent; the NullPointerException is
			// caught and the method returns false.
			final File parent_folder = new File(target).getParentFile();
			if (parent_folder.exists() == false) {
				parent_folder.mkdirs();
			}

			// The false flag truncates the target, so an existing file is overwritten rather than
			// appended to.
			FileOutputStream out = new FileOutputStream(target, false);

			try {
				out.write(buffer);
				out.flush();
			} finally {
				out.close();
			}

			status = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfo = null;
		if (cm != null) networkInfo = cm.getAllNetworkInfo();
		if (networkInfo != null) {
			boolean isConnected = false;
			// The loop scans every network without stopping early. The result is true if any one
			// of them is connected. A null service or array gives false.
			for (int index = 0; index < networkInfo.length; index++) {
				if (networkInfo[index].isConnected()) isConnected = true;
			}
			return isConnected;
		}
		return false;
	}//isNetworkConnected()

	public static byte[] encryptString(String data) {
		// Returns Crypto.decodeBase64 applied to the string's bytes in the default charset.
		// decryptToString goes the other way: encodeBase64, then bytes to String. The hash helpers
		// below use it to turn a digest into text.
		return Crypto.decodeBase64(data.getBytes());
	}//encryptString()

	public static String decryptToString(byte[] data) {
		String result = null;
		byte[] buffer = Crypto.encodeBase64(data);
		result = new String(buffer);
		return result;
	}

	/** bytes to hex string  */
	public static String toHexString(byte[] b) {
		String hexString = "";
		for (int i = 0; i < b.length; i++) {
			// The 0xff mask stops sign extension, so byte -1 gives "ff", not "ffffffff". Single
			// digits are padded, so {0x0A, -1} ends as "0AFF".
			String byteHex = Integer.toHexString(0xff & b[i]);
			if (byteHex.length() == 1) byteHex = "0" + byteHex;//pad 0
			hexString += byteHex;
		}
		return hexString.toUpperCase();
	}

	public static void appendEventLog(String  message) {
		if (message == null) return;
		try {
			String data = null;
			Calendar now = Calendar.getInstance();
			// Each entry is the message and the local time separated by "\r". The entry is
			// prepended with "\n", so the log reads newest first.
			data = message + "\r" + now.getTime().toLocaleString();
			String log = JNI.fRead(MyApplication.dataDir + "event_log");
			if (log == null) log = "";
			log = data + "\n" + log;
			JNI.fWrite(MyApplication.dataDir + "/event_log", log, 0) ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}//appendEventLog()

	public static List readEventLog() {
		List<String> event_list = new ArrayList<String>();
		try {
			String log = JNI.fRead(MyApplication.dataDir + "event_log");
			// A missing log makes split throw on null; the catch then returns the empty list. Each
			// element still holds "message\rtime".
			String[] part = log.split("\n");
			event_list = new ArrayList<String>(Arrays.asList(part));
		} catch (Exception e) {
		}
		return event_list;
	}//readEventLog()

	public static void sendUpdateBroadcast(Context context) {
		context.sendBroadcast(new Intent("obvario.GProtector.UPDATE"));
	}

	public static void saveLockList(List<String> data, Context context) {
		try {
			if (data == null) return;
			StringBuilder sb = new StringBuilder();
			for (String s : data) {
				// Each entry is followed by "\n". The trailing empty string that split yields is
				// dropped when loadLockList reads the file back. An entry that itself contains
				// "\n" would come back as two entries.
				sb.append(s).append("\n");
			}
			JNI.fWrite(MyApplication.dataDir + "lock_list", sb.toString(), 0) ;
			// Broadcasts the same action as sendUpdateBroadcast, so listeners reload after every
			// save.
			context.sendBroadcast(new Intent("obvario.GProtector.UPDATE"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}//saveLockList()

	public static List<String> loadLockList() {
		List<String> data = new ArrayList<String>();
		try {
			String log = JNI.fRead(MyApplication.dataDir + "lock_list");
			String[] part = log.split("\n");
			data = new ArrayList<String>(Arrays.asList(part));
			// Depends on the flags that loadLicenseList sets. Without app1 or app3, a file of five
			// entries comes back as its first three. With either flag, or with three or fewer
			// entries, the list is returned whole.
			if (Main.app1Bought || Main.app3Bought) {
			}
			else {
				// without these licenses only the first 3 entries are kept
				if (data.size() > 3) {
					data.clear();
					for (int i = 0; i < 3 ; i++) {//only 3 is locked
						data.add(part[i]);
					}//for
				}//if
			}
		} catch (Exception e) {
		}
		return data;
	}//loadLockList()

	public static void saveLicenseTimestamp(long time) {
		try {
			// A null context means only the JNI id is used. The file holds the decimal time
			// followed directly by the id, e.g. "12345" then the id.
			String id = SecurityUtils.getDeviceId(null);
			JNI.fWrite(MyApplication.dataDir + "license_timestamp", String.valueOf(time) + id, 0) ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static long loadLicenseTimestamp() {
		long time = 0;
		try {
			String id = SecurityUtils.getDeviceId(null);
			String t = JNI.fRead(MyApplication.dataDir + "license_timestamp");
			// Only a file that contains the current id is accepted. replace strips every copy of
			// the id and the rest is parsed. If the id is null, contains throws, and a missing
			// file or bad number also ends in the catch; all of these return 0.
			if (t.contains(id)) {
				t = t.replace(id, "");
				time = Long.parseLong(t);
			}
		} catch (Exception e) {}
		return time;
	}

	public static void saveKeyList(String text) {
		if (text == null) return;
		try {
			JNI.fWrite(MyApplication.dataDir + "key_list", text, 0) ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String[] loadKeyList() {
		// Only slot 0 is ever filled, and callers read it as the stored key. Slot 1 stays null.
		String[] data = new String[2];
		try {
			data[0] = JNI.fRead(MyApplication.dataDir + "key_list");
		} catch (Exception e) {
		}
		return data;
	}//loadKeyList()

	// hash function for "main pin"
	public static String hashMainPin(String pin, String salt) {
		String hash = salt;
		try {
			String suffix = "main_pin";
			// The digest covers salt + pin + "main_pin" in the default charset. The result is the
			// Base64 text of the 20-byte SHA-1 produced by decryptToString.
			String combine = hash + pin + suffix;
			// on failure the combined text is returned
			hash = combine;
			byte[] message = combine.getBytes();
			MessageDigest algorithm = MessageDigest.getInstance("SHA1");
			algorithm.update(message);
			byte[] digestdata = algorithm.digest();
			hash = SecurityUtils.decryptToString(digestdata);
		} catch (Exception e) {}
		return hash;
	}//hashMainPin()

	public static String extractDigits(String pin) {
		if (pin == null) return null;
		if (pin.length() == 0) return "";
		String key = null;
		// A null from getSecondPIN throws NullPointerException out of this method, because the
		// loop is outside any try.
		key = JNI.getSecondPIN(pin) ;
		String result = "";
		for (int i = 0; i < key.length(); i++) {
			String h = key.substring(i, i+1);
			try {
				// Characters that parseInt rejects are skipped. Digits are kept until 16 have been
				// collected, so "a1b2" gives "12".
				Integer.parseInt(h);
				result += h;
			} catch (Exception e) {}
			if (result.length() >= 16) {
				break;
			}
		}//for
		return result;
	}//extractDigits()

	public static String sha1Hex(String pin) {
		String hex = "";
		try {
			MessageDigest algorithm = MessageDigest.getInstance("SHA1");
			algorithm.update(pin.getBytes());
			hex = toHexString(algorithm.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// toHexString returns uppercase, so it is lowered here to give 40 lowercase hex
		// characters. On failure, or with a null pin, the result is "".
		hex = hex.toLowerCase(Locale.getDefault());
		return hex;
	}//sha1Hex()

	/** get SHA1 and return
	 */
	public static byte[] bKeyDigest(Context context, String id) {
		byte[] result = null;
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// With no stored email, the empty string is passed to JNI.getBKey. The raw 20-byte
			// SHA-1 of its text is returned, or null on any failure.
			String email = preferences.getString("myemail", "");
			String text = JNI.getBKey(email, id) ;
			MessageDigest algorithm = MessageDigest.getInstance("SHA1");
			algorithm.update(text.getBytes());
			result = algorithm.digest();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}//bKeyDigest()

	public static byte[] aKeyDigest(Context context) {
		byte[] result = null;
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// Same as bKeyDigest, but the text comes from JNI.getAKey with the email alone.
			String email = preferences.getString("myemail", "");
			String text = JNI.getAKey(email) ;
			MessageDigest algorithm = MessageDigest.getInstance("SHA1");
			algorithm.update(text.getBytes());
			result = algorithm.digest();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}//aKeyDigest()

	public static String hashWithSalt(String data, String pin) {
		String hash = "";
		try {
			String salt = "SALT_PLACEHOLDER";
			// Empty or null data returns "" before any hashing. An empty pin is replaced by the
			// fixed default, so data alone still produces a digest.
			if (data == null || data.length() == 0) return "";
			if (pin == null || pin.length() == 0) pin = "DEFAULT_PIN_PLACEHOLDER";
			// Order matters: the digest is taken over data, then the fixed salt, then the pin. It
			// is returned as Base64 text.
			String combine = data + salt + pin;
			byte[] message = combine.getBytes();
			MessageDigest algorithm = MessageDigest.getInstance("SHA1");
			algorithm.update(message);
			byte[] digestdata = algorithm.digest();
			hash = SecurityUtils.decryptToString(digestdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hash;
	}//hashWithSalt()

	public static String getDeviceId(Context context) {
		String id = null;
		// using C code to get unique ID
		id = JNI.getDeviceID() ;
		if (id == null) {
			if (context != null && MyApplication.sdkVersion >= 5) {
				// using Java code to get unique ID
				id = new API_LV_5().acc(context);
			}
		}
		return id;
	}//getDeviceId()

	public static int getPermissionLevel(PackageInfo info) {
		int permission_level = 1;// normal level
		try {
			String package_name = info.packageName;
			String[] permission_list = info.requestedPermissions;
			if (permission_list != null) {
				// Levels only ever rise. A permission in Security.dataPermissions raises the level
				// to 2, and any of the three package-management permissions raises it to 3. A
				// later, weaker permission never lowers it. A null info throws, is caught, and
				// leaves 1.
				for (String permission : permission_list) {
					if (permission == null) continue;
					if (permission.equals("android.permission.INSTALL_PACKAGES") ||
							permission.equals("android.permission.CLEAR_APP_USER_DATA") ||
							permission.equals("android.permission.DELETE_PACKAGES"))
					{//"full_control"
						if (permission_level < 3) {
							permission_level = 3;
						}
					}
					else if (Security.dataPermissions.contains(permission)) {
						if (permission_level < 2) permission_level = 2;// "read_personal_data"
					}
				}//app permission_list
			}//if

			// below packages are exceptions
			if (package_name != null) {
				// This package is forced back to 1 whatever it requested.
				if (package_name.equals("com.google.android.apps.maps")) {
					permission_level = 1;// permission_level modify to normal level
				}
			}//if

		}//try
		catch (Exception e) {
			e.printStackTrace();
		}
		return permission_level;
	}//getPermissionLevel()

	public static void scheduleScan(Context context) {
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			boolean enable_schedule = preferences.getBoolean("enable_shedule", false);

			// alarm intent that opens Security for the scheduled scan
			Intent intent = new Intent(context, Security.class) ;
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION) ;
			int how = 3;
			intent.putExtra("extra", how);
			// The same class, request code 0 and flags build a PendingIntent that matches the
			// earlier one. The cancel below therefore removes the previous alarm, and at most one
			// stays pending.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0) ;
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pendingIntent);

			if (enable_schedule) {
				String time = preferences.getString("schedule_time", "00:00");
				String[] part = time.split(":");
				// schedule_time must be "HH:MM". A malformed value throws inside the try, and the
				// alarm stays cancelled.
				int hour = Integer.valueOf(part[0]);
				int minute = Integer.valueOf(part[1]);
				int weekday = 0;

				Calendar now = Calendar.getInstance();
				long current_time = now.getTimeInMillis();
				// rtc_clock and search_time are the same Calendar object as now. current_time is
				// captured before the fields change.
				Calendar rtc_clock = now;
				rtc_clock.set(Calendar.MINUTE, minute);
				rtc_clock.set(Calendar.HOUR_OF_DAY, hour);
				rtc_clock.set(Calendar.SECOND, 0);
				rtc_clock.set(Calendar.MILLISECOND, 0);

				// Slots 1 to 7 line up with Calendar.DAY_OF_WEEK (Sunday is 1), and slot 0 is
				// unused. When nothing is stored, only Sunday is enabled.
				boolean[] weekday_set = new boolean[8] ;
				for (int index = 1; index <= 7; index++) {
					// day 1 is enabled by default
					weekday_set[index] = preferences.getBoolean("schedule_w"+ index, index == 1);
				}
				Calendar search_time = rtc_clock;
				// Today and the next seven days are checked at the set time. Eight passes are
				// needed: on a Monday at 10:00, a 09:00 schedule with only Monday enabled finds
				// nothing until next Monday, on pass 8.
				for (int day = 1; day <= 8; day++) {
					weekday = search_time.get(Calendar.DAY_OF_WEEK);

					long timeInMillis = search_time.getTimeInMillis();
					if (weekday_set[weekday] && timeInMillis > current_time) {
						Log.i("APKSecure", "next rtc time is " + search_time.getTime().toLocaleString());
						break;
					}
					else {
						// weekday is cleared on every miss, so after the loop it is non-zero only
						// when break ran. In that case search_time was not advanced and still
						// holds the chosen time.
						weekday = 0;// not set

					}
					search_time.add(Calendar.DAY_OF_YEAR, 1);//next day
				}//for
				if (weekday != 0) {
					// set registers a single alarm, not a repeating one, so only one future scan
					// is pending.
					am.set(AlarmManager.RTC_WAKEUP, search_time.getTimeInMillis(), pendingIntent);
				}
				else {
					Log.i("APKSecure", "rtc clock time is not ok");
				}
			}
			else {//disable schedule
				Log.i("APKSecure", "cancel rtc clock");
			}
		}//try
		catch (Exception e) {
			e.printStackTrace();
		}
	}//scheduleScan()

	public static void toggleAppLockService(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String[] list = SecurityUtils.loadKeyList();
		String bkey = list[0];
		boolean enable_app_lock = preferences.getBoolean("enable_app_lock", false);
		Intent intent = new Intent(context, APPLockService.class);
		// The service runs only when both a stored key and the preference are present; otherwise
		// any running instance is stopped.
		if (bkey != null && bkey.length() > 0 && enable_app_lock) {
			context.startService(intent);
		}
		else {
			context.stopService(intent);
		}
	}//toggleAppLockService()

	public static void showScanNotification(Context context, String value) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager m = (NotificationManager) context.getSystemService(ns);
		try {
			Intent notificationIntent = new Intent(context, Security.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			int how = 1;// scan package how
			notificationIntent.putExtra("extra", how);
			// Request code 1 with FLAG_UPDATE_CURRENT keeps this intent apart from the alarm's
			// code 0 and refreshes its extra (1 here, 3 in the alarm).
			PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification(R.drawable.notification, null, System.currentTimeMillis());
			CharSequence contentTitle = context.getString(R.string.schedule_scan);
			CharSequence contentText = value;
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
			Uri soundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			notification.sound = soundURI;
			notification.defaults|= Notification.DEFAULT_LIGHTS;
			int SCHEDULE_SCAN = 7788;
			// Any previous schedule-scan notification is removed first, so the new one is posted
			// fresh under id 7788.
			m.cancel(SCHEDULE_SCAN);
			m.notify(SCHEDULE_SCAN, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}//showScanNotification()

	public static void cancelScanNotification(Context context) {
		try {
			int INSTALL_SCAN = 7499;
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager m = (NotificationManager) context.getSystemService(ns);
			// Removes id 7499, the notification posted by showInstalledAppNotification, not the
			// 7788 one.
			m.cancel(INSTALL_SCAN);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}//cancelScanNotification()

	public static void showInstalledAppNotification(Context context, String value) {
		try {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager m = (NotificationManager) context.getSystemService(ns);
			Intent notificationIntent = new Intent(context, Main.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			Notification notification = new Notification();
			notification.icon = R.drawable.scan_package;
			notification.when = System.currentTimeMillis();
			notification.tickerText = value;
			notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
			CharSequence contentTitle = context.getString(R.string.scan_installed_app);
			CharSequence contentText = value;
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			int INSTALL_SCAN = 7499;
			// A fixed id means each new result replaces the previous notification instead of
			// adding another.
			m.notify(INSTALL_SCAN, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}//showInstalledAppNotification()

	public static Notification updateProtectionNotification(Context context, boolean visible) {
		Notification notification = null;
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			boolean enable_app_lock = preferences.getBoolean("enable_app_lock", false);
			boolean apk_auto_scan = preferences.getBoolean("enable_apk_auto_scan", false);
			final boolean show_noti = preferences.getBoolean("apk_bodyguard_noti2", false);

			NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// The notification is shown when app lock is on, or when auto-scan and its
			// notification preference are both on; otherwise id 2899 is cancelled.
			if (enable_app_lock || (apk_auto_scan && show_noti)) {
				String contentTitle = context.getString(R.string.apk_bodyguard);
				String contentText = context.getString(R.string.app_protect_running);

				// The PendingIntent to launch another activity.
				Intent notificationIntent = new Intent(context, Main.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				notification = new Notification();
				notification.icon = R.drawable.notification;
				notification.when = System.currentTimeMillis();
				notification.tickerText = contentTitle + " " + contentText;
				// Ongoing and no-clear flags keep it in place until this method cancels it.
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_NO_CLEAR;
				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

				// The icon is hidden through API_LV_16 on SDK 16 and later only when show_noti is
				// off, which here means app lock alone triggered it. When visible is set, the
				// current one is cancelled before the repost.
				if (MyApplication.sdkVersion >= 16 && show_noti == false) {
					if (visible) m.cancel(2899);
					new API_LV_16().hide_icon(notification);
				}

				// show notification
				m.notify(2899, notification);
			}//if
			else {
				// cancel notification
				m.cancel(2899);
			}
		}//try
		catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the built notification, or null when it was cancelled or building failed.
		return notification;
	}//updateProtectionNotification()

	public static String getLocationId(Context context) {
		// -1 means no cell id. It stays -1 for other phone types, for CDMA before SDK 5, or when
		// the telephony lookup throws.
		int location_id = -1;
		String wifi_id = "";

		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (TelephonyManager.PHONE_TYPE_CDMA == telephonyManager.getPhoneType())
			{
				if (MyApplication.sdkVersion >= 5) {
					location_id = new API_LV_5().getCdmaID(telephonyManager);
				}
			}
			else if (TelephonyManager.PHONE_TYPE_GSM == telephonyManager.getPhoneType())
			{
				GsmCellLocation gsmCellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
				if (gsmCellLocation != null) {
					// getCid can return -1 when the cell is unknown, which also leads to the Wi-Fi
					// fallback.
					location_id = gsmCellLocation.getCid();
				}
			}
		}// try
		catch (Exception e) {
		}

		if (-1 == location_id) {// -1 reprent the telephony id not exists
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// BSSIDs are joined only while Wi-Fi is enabled, e.g. two networks give "A,B". This
			// branch is outside the try, so its exceptions reach the caller.
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				List<ScanResult> candiList = wifiManager.getScanResults();
				if (candiList != null) {
					for (ScanResult candi : candiList) {
						if (candi == null) continue;
						wifi_id += candi.BSSID + ",";
					}
				}
				if (wifi_id.endsWith(",")) {
					wifi_id = wifi_id.substring(0, wifi_id.length()-1) ;
				}
			}
			if (wifi_id.equals("")) {
				// With neither a cell id nor any BSSID, the result is "-1".
				wifi_id = "-1";
			}
			return wifi_id;
		}//if (-1 == location_id)
		// A cell id is returned as lowercase hex, so 4660 gives "1234". isInSafeZone compares
		// stored ids in this same form.
		return Integer.toHexString(location_id);
	}//getLocationId()

	// check current location is trusted or not
	public static boolean isInSafeZone(Context context) {
		boolean inSafeZone = false;
		try {
			String safe_zone = PreferenceManager.getDefaultSharedPreferences(context).getString("enable_safe_zone_string", "") ;
			if (safe_zone == null) return inSafeZone;
			boolean enable_safe_zone = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_safe_zone", false) ;
			String[] list = SecurityUtils.loadKeyList();
			String bkey = list[0];
			// Guards return false when the feature is off, no zone is stored, the stored zone
			// holds "-1", or no key is stored.
			if (enable_safe_zone == false) return inSafeZone;
			if (safe_zone.length() == 0 || safe_zone.contains("-1")) return inSafeZone;
			if (bkey == null || bkey.length() == 0) return inSafeZone;
			int cell_id = -1;
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (TelephonyManager.PHONE_TYPE_CDMA == telephonyManager.getPhoneType())
				{
					if (MyApplication.sdkVersion >= 5) {
						cell_id = new API_LV_5().getCdmaID(telephonyManager);
					}
				}
				else if (TelephonyManager.PHONE_TYPE_GSM == telephonyManager.getPhoneType())
				{
					GsmCellLocation gsmCellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
					if (gsmCellLocation != null) {
						cell_id = gsmCellLocation.getCid();
					}
				}
			}// try
			catch (Exception e) {
			}

			if (-1 == cell_id) {// -1 reprent the telephony id not exists
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				List<ScanResult> candiList = wifiManager.getScanResults();
				if (candiList != null) {
					for (ScanResult candi : candiList) {
						if (candi == null) continue;
						// Unlike getLocationId, this does not check the Wi-Fi state. It is true if
						// any visible BSSID appears anywhere in the stored string.
						inSafeZone |= safe_zone.contains(candi.BSSID) ;
					}
				}
			}//if (-1 == cell_id)
			else {
				// Wrapping both sides in commas forces a whole-entry match. With a stored
				// "1a2b,ff" and cell 0x1a, ",1a2b,ff," does not contain ",1a,", so the result is
				// false.
				inSafeZone = ("," + safe_zone + ",").contains("," + Integer.toHexString(cell_id) + ",");
			}
		}//try
		catch (Exception e) {
		}
		return inSafeZone;
	}//isInSafeZone()

	public static String getCpuAbi() {
		String cpu_abi = "armeabi";
		try {
			Build b = new Build();
			// Reads the static CPU_ABI field by reflection and lowercases it. If the lookup fails,
			// "armeabi" is kept.
			Field f = Build.class.getField("CPU_ABI");
			cpu_abi = f.get(b).toString().toLowerCase();
		}
		catch (Exception e) {
		}
		return cpu_abi;
	}

	// After a purchase result: re-reads the stored licence list. It grants nothing by itself; only
	// the billing query (BillingQueryThread) writes that list from the owned purchases.
	public static void markPurchased(Context context) {
		// Once freedomAppFound is true, loadLicenseList skips its work, so this call changes no
		// flags.
		loadLicenseList(context);
	}
}
