/*
 * Refreshes two files in the app's data directory from the server: a dexdump binary picked by CPU
 * ABI and a virus database picked by default locale. Each is streamed to a .tmp file and then
 * renamed over the live file, so an interrupted download leaves the old copy in place. The
 * "last_update" preference is written only when both steps finish without error; the returned flag
 * is true when anything failed, including having no network.
 */
package obvario.technique;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import gpc.myweb.hinet.net.APKSecure.MyApplication;
import gpc.myweb.hinet.net.APKSecure.SecurityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public final class DatabaseUpdater {
	
	public static boolean downloadUpdates(Context context){
		// Starts true so the early no-network return reports failure; it is reset to false once a
		// connection exists.
		boolean has_error = true;
		
		if( !SecurityUtils.isNetworkConnected(context) )
			return has_error;
		
		has_error = false;
 	
		//clip cpu abi for dexdump and url
		String cpu = SecurityUtils.getCpuAbi();
		String dexdump_url = JNI.getServer() + "dexdump2?attredirects=0&d=1";
		if( cpu != null ){
			// An ABI such as "x86_64" also contains "x86" and gets the x86 build; a null ABI keeps
			// the default URL.
			if (cpu.contains("x86")) {
				//use x86 dexdump
				dexdump_url = JNI.getServer() + "dexdump2_x86?attredirects=0&d=1";
			}
		}
		
		//clip locale
		String virus_db_url = JNI.getServer() + "virus_db2?attredirects=0&d=1";
		String language = Locale.getDefault().toString();
		if (language.contains("zh")) {
			//zh_CN, zh_TW
			virus_db_url = JNI.getServer() + "virus_db2_tw?attredirects=0&d=1";
		}
		
		// Each download has its own try block, so a failed dexdump download still lets the
		// database download run.
		try{
			//download a newest dexdump
			HttpPoster.initSsl();
			HttpsURLConnection dex_con = (HttpsURLConnection)new URL(dexdump_url).openConnection();
			dex_con.setHostnameVerifier(HttpPoster.hostnameVerifier);
			dex_con.setConnectTimeout(3000);
			
			File dump = new File(MyApplication.dataDir + "dexdump2");
			//download beside it, and replace it only with a complete file
			File new_dump = new File(MyApplication.dataDir + "dexdump2.tmp");
			try (InputStream is = dex_con.getInputStream();
					OutputStream os = new FileOutputStream(new_dump)) {
				byte[] buffer = new byte[8192];
				int length = 0;
				// The read returns -1 at end of stream and may fill only part of the buffer, so
				// only length bytes are written.
				while ((length = is.read(buffer)) != -1 ) {
					os.write(buffer, 0, length);
					os.flush();
				}
			}
			// If the rename fails, the old dexdump stays in place, and the chmod below still runs
			// on it.
			if (!new_dump.renameTo(dump))
				has_error = true;
			
			//set permission
			Runtime.getRuntime().exec("chmod 771 " + dump.getAbsolutePath() + "\n");
			
		}
		catch (Exception e) {
			e.printStackTrace();
			has_error = true;
		}
		
		try{
			//download a newest virus database
			HttpsURLConnection vdb_con = (HttpsURLConnection)new URL(virus_db_url).openConnection();
			vdb_con.setHostnameVerifier(HttpPoster.hostnameVerifier);
			vdb_con.setConnectTimeout(3000);
			
			File new_vdb = new File(MyApplication.dataDir + "virus_db.tmp");
			try (InputStream is = vdb_con.getInputStream();
					OutputStream os = new FileOutputStream(new_vdb)) {
				byte[] buffer = new byte[8192];
				int length = 0;
				while ((length = is.read(buffer)) != -1 ) {
					os.write(buffer, 0, length);
					os.flush();
				}
			}
			//the database is replaced only with a complete download
			if (!new_vdb.renameTo(new File(MyApplication.dataDir + "virus_db")))
				has_error = true;
			
		}
		catch (Exception e) {
			e.printStackTrace();
			has_error = true;
		}
		
		//save last updated time, only when both downloads succeeded
		if (!has_error) {
			long cur_time = Calendar.getInstance().getTimeInMillis();
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putLong("last_update", cur_time); //update current time
			editor.commit(); //save it
		}
			
		// True means at least one step failed.
		return has_error;
    }

}
