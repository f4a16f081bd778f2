/*
 * Scans installed packages or APK files for risk markers and lists each flagged result with a
 * bitmask of risk flags. startScan chooses a path from scanMode and the intent targets. A file
 * scan goes through startFileScan, an app scan through startAppScan, and the scheduled mode can
 * first start a database update thread. Each scan start loads the permission groups and signature
 * lines once through loadVirusDb, rebuilds the enabled-flag table through readFlags, starts the
 * one-second refresh timer and then a worker thread. scanPackage and loadAppInfo build each result
 * from signature lines, an external dex dump, the app's data directory and its requested
 * permissions. buildReport turns a result's bits into text. The static fields (virusDb,
 * enabledFlags, the permission lists, uiHandler) are shared by the instance and static methods;
 * scanning and scanCount gate new scans, and stopped plus a thread interrupt end a running one in
 * onDestroy.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;
import gpc.myweb.hinet.net.TaskManager.API_LV_8;

import obvario.appinfo.ApkResourceLoader;
import obvario.appinfo.LabelIcon;
import obvario.ui.UiStyle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Activity holding the scan views, the current scan's state and the static tables that the static
 * scanning methods read from worker threads.
 */
public class Security 
extends Activity 
{
	
	ActivityManager activityManager;
	ListView listView;
	ReportAdapter appAdapter;
	PackageManager packageManager;
	RelativeLayout bottomPanel;
	ImageView loadingImage;
	int sdkLevel;
	/**
	 * Created by startTimer and cancelled by cancelTimer, so at most one refresh timer exists at a
	 * time.
	 */
	private Timer scanTimer;
	/**
	 * Bound in onCreate; startScan and the two scan starters write status text and visibility on
	 * them.
	 */
	TextView emptyView, statusView, percentView,
	scannedCountView, resultCountView, detailView, elapsedView;
	boolean useWebInfo = true;
	boolean enableAnimation = false;
	boolean enableAutoScan = true;
	/**
	 * When true, the scheduled mode (3) starts SecurityCheckThread2 under a progress dialog
	 * instead of scanning at once.
	 */
	private boolean enableVdbUpdate = true;
	ProgressBar progressBar;
	/**
	 * The permission groups are filled by loadVirusDb. A non-null dataPermissions tells
	 * loadVirusDb that the tables are already built, so the lists are built at most once per
	 * process.
	 */
	private static List netPermissions = null;
	private static List locationPermissions = null;
	private static List phonePermissions = null;
	public static List dataPermissions = null;
	private static List adminPermissions = null;
	private static List devicePermissions = null;
	
	Activity activity = this;
	/**
	 * The running worker. onDestroy interrupts it, and clearScanThread drops the reference.
	 */
	Thread scanThread = null;
	
	/**
	 * Registered in onCreate for package added and removed broadcasts, and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver packageReceiver = new SecurityReceiver(this);
    
	/**
	 * Replaced in onCreate by 35 dp converted to pixels for the current screen density.
	 */
	int progressInset = 36;
	/**
	 * Lines of the virus_db file split on CRLF, or null when the file could not be read. Every use
	 * first requires more than two lines.
	 */
	public static String[] virusDb = null;
	/**
	 * Acquired only in the scheduled mode, as a 10-second timed lock; onDestroy releases it.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private KeyguardManager keyguardManager = null;
	private KeyguardManager.KeyguardLock keyguardLock = null;
	/**
	 * Saved under "sort_type" in onDestroy and read back in onCreate. It is also the checked index
	 * in the sort dialog.
	 */
	int sortType = 1;
	boolean multiThread = false;
	String targetFile = "";
	String targetPackage = "";
	int scanMode = 1; // 0:app doctor, 1:full scan, 2:sdcard scan, 3:scheduled scan, 4:apk doctor, 5:single file
	/**
	 * Set to 12 by startFileScan. collectFiles refuses a directory whose depth exceeds it, so the
	 * start directory (depth 0) and up to 12 nested levels below it are listed.
	 */
	int maxDepth = 0;
	/**
	 * collectFiles appends absolute file paths here, so the list must exist before collectFiles
	 * runs.
	 */
	ArrayList fileList;
	/**
	 * Set when a scan or the scheduled database update starts; startScan, startFileScan and
	 * startAppScan all return at once while it is true.
	 */
	boolean scanning = false;
	private final int mask = 4295;
	
	// risk flag bits, indexed like the wp_value preferences and wp_string_main
	public static final int [] flagValues = new int [] {
		16384,
		8192,
		4096,
		2048,
		1024,
		512,
		256,
		128,
		64,
		32,
		16,
		8,
		4,
		2,
		0
	};
	/**
	 * 15 entries. This count sizes enabledFlags and the supported table in scanPackage. The last
	 * entry is 0, so it never matches any priority.
	 */
	private static int flagCount = flagValues.length;
	/**
	 * Incremented by every scan start. A new scan is refused once it reaches UiStyle.workerCount.
	 */
	int scanCount = 0;
	long scanStartTime = 0;
	/**
	 * Static copy of handler, set in onCreate and set to null in onDestroy, so code reaching it
	 * through this field sees null after the activity is gone.
	 */
	static Handler uiHandler = null;
	int pendingCount = 0;
	int totalCount = 0;
	int scannedCount = 0;
	Object lock = new Object ();
	/**
	 * Volatile because collectFiles reads it on the worker thread. onDestroy sets it to true and
	 * each scan start resets it to false.
	 */
	volatile boolean stopped = false;
	/**
	 * Rebuilt by readFlags. buildReport and scanPackage hide any bit whose entry is false, so one
	 * of those methods must run before either is used.
	 */
	static boolean[] enabledFlags;
	DialogInterface.OnClickListener dialogListener = new ExitClickListener (this);
	boolean loaded = false;
	/**
	 * Holds name plus filePath for each item already sent to PackageLoadThread, so a repeated
	 * click does not reload it. startScan clears it.
	 */
	List<String> ignoredApps = new ArrayList<String>();
	AdapterView.OnItemClickListener itemClickListener = new ItemClickListener2(this);
	ProgressDialog progressDialog = null;
	private ApkFileFilter fileFilter;
	boolean paused=false;
	
	final Handler handler = new ScanHandler(this);	
	
	public final void scanFile(String path)
	{
	    try{
	        Uri uri=Uri.parse("file://"+path);
	        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));			
	    }catch (Exception e){
	    }
	}

	/**
	 * Opens Detail. An item that came from an archive carries its path as "file"; an installed app
	 * carries its package name as "pkg".
	 */
	void showDetail (AppItem item)
	{
		Intent intent = new Intent (activity, Detail.class);
		
		if (item.filePath != null && item.filePath.length () > 0)
		{
			intent.putExtra ("file", item.filePath);
		}
		else
		{
			intent.putExtra ("pkg", item.name);
		}
		
		intent.setFlags (Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity (intent);
	}

	/**
	 * Tries two explicit settings components one after the other. The first is attempted only on
	 * API 9 or higher, the second always. Each swallows its own exception, so an unresolved
	 * component ends silently.
	 */
	public static void openAppDetails (Context c, int api, String pack)
	{
	    try 
	    {
			if (api >= 9)
			{
				Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
		        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
		        intent.putExtra("package", pack);
		        intent.putExtra("pkg", pack);
		        intent.putExtra("com.android.settings.ApplicationPkgName", pack);
		        intent.setData(Uri.parse(pack));
		        c.startActivity (intent);
	        }
	    } catch (Exception e) {
	    }
	    
	    try 
	    {
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
	        intent.putExtra("pkg", pack);
	        intent.putExtra("com.android.settings.ApplicationPkgName", pack);
	        c.startActivity (intent);
	    } catch (Exception e) {
	    	
	    }
	}

	/**
	 * Builds the plain-text report for one item. mode 2 adds the app title line, and any mode
	 * above 0 adds headers to the risk and tag sections.
	 */
	public static String buildReport (Context context, AppItem item, int mode)
	{
		String riskText = "";
		StringBuffer riskReport = new StringBuffer ("");
		String [] wp_strings = context.getResources().getStringArray (R.array.wp_string_main);
		int priority = item.priority;

        for (int i=0; i<flagValues.length; i++)
        {
        	int weight = flagValues [i];
        	
        	if (!enabledFlags[i])
        		continue;
        	
        	// A bit is listed only when its flag is enabled. For example, priority 16400 (16384 +
        	// 16) with flags 0 and 10 enabled appends wp_strings[0] and wp_strings[10], each
        	// followed by a space.
        	if ( (weight & priority) > 0)
        		riskReport.append ("<font color=#f6f6f6>").append (wp_strings[i]).append ("</font> ");
        }
        
        riskText = riskReport.toString ();

	    // mode above 0 adds the hint headers, and mode 2 also adds the app name line.
	    if (mode > 0 && riskReport != null && riskReport.length () > 0)
	    {
	    	riskText = context.getString (R.string.protient_hint) + "\n" + riskReport;
	    	
	    	if (item.tag.length () > 0)
	    	{
		    	riskText += "\n\n" + context.getString (R.string.protient_hint2) + "\n" + item.tag;
	    	}
	    }
	    else if (item.tag.length () > 0)
		{
	    	riskText = context.getString (R.string.protient_hint2) + "\n" + item.tag;
		}
	    
	    // An empty text means there is no enabled bit and no tag, so the safe_app text is used
	    // instead.
	    if (riskText == null || riskText.length () == 0)
	    {
	    	riskText = context.getString (R.string.safe_app);
	    }
	    else
	    {
	    	// Drops the last character, which is the space after the last font tag or the newline
	    	// that ends the last tag line built by scanPackage.
	    	riskText = riskText.substring (0, riskText.length () - 1);
	    }

		// sizeBytes and sentBytes hold the received and sent bytes.
		return context.getString (R.string.package_name) + " " + item.name + "\n" + 
		(mode == 2 ? context.getString (R.string.app_name) + " " + item.title + "\n" : "") +

		context.getString (R.string.version_code) + " " + item.versionName + "\n" +
		context.getString (R.string.installed_date) + " " + item.installedDate + "\n" +
		context.getString (R.string.apk_size) + " " + SecurityUtils.formatFileSize (item.fileSize) + "\n\n" + 
		(item.sizeBytes + item.sentBytes > 0 ? 
		String.format (context.getString (R.string.network_status), 
					   SecurityUtils.formatFileSize (item.sizeBytes), 
					   SecurityUtils.formatFileSize (item.sentBytes)) + "\n\n" : "") +
		riskText;
	}
	
	void clearScanThread ()
	{
		scanThread = null;
	}
	
	final void cancelTimer ()
	{
		if (scanTimer != null)
		{
			scanTimer.cancel ();
			scanTimer = null;
		}
	}
	
	/**
	 * The task runs at once and then every 1000 ms until cancelTimer is called.
	 */
	private void startTimer ()
	{
		cancelTimer ();
		scanTimer = new Timer ();
		RefreshTimerTask refreshTask = new RefreshTimerTask (this);
		
		scanTimer.scheduleAtFixedRate (refreshTask, 0, 1000);
	}
	
	/**
	 * Persists the sort order, stops the timer and the worker, clears the shared handler and, in
	 * the scheduled mode, books the next scheduled scan.
	 */
	@Override
    protected void onDestroy() 
    {
        super.onDestroy();
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences (activity);
        SharedPreferences.Editor editor = sp.edit ();
		editor.putInt ("sort_type", sortType);
		editor.commit ();
        
        cancelTimer ();
        
        // Makes collectFiles return early; the interrupt below wakes a thread that is blocked.
        stopped = true;
        
        if (scanThread != null)
        {
        	scanThread.interrupt ();
        }
        
        uiHandler = null;
        
        if (scanMode == 3)
        {
        	SecurityUtils.scheduleScan (activity);
        }
	    
    	if (packageReceiver != null)
    	{
    		unregisterReceiver (packageReceiver);
    	}
	    
    	if (keyguardLock != null)
    	{
	    	keyguardLock.disableKeyguard ();
	    	keyguardLock.reenableKeyguard ();
	    	keyguardLock = null;
    	}
    	
    	// The try guards the release of the timed lock from startScan; any exception it throws is
    	// ignored.
    	try 
    	{
    		if (wakeLock != null)
        	{
        		wakeLock.release ();
        		wakeLock = null;
        	}
		} catch (Exception e) {
		}
    }
	
	@Override
	protected void onCreate (Bundle savedInstanceState) 
	{
		Intent intent = getIntent ();
		
		if (intent != null)
		{
			// Without the "extra" value the mode defaults to 1, the full scan.
			scanMode = intent.getIntExtra ("extra", 1);
			targetPackage = intent.getStringExtra ("target_apk");
			targetFile = intent.getStringExtra ("target_file");
			
			// An APK opened with VIEW (the filter in the manifest) comes as the intent data.
			if (targetFile == null && intent.getData () != null)
			{
				targetFile = intent.getData ().getPath ();
			}
		}
		
		fileFilter = new ApkFileFilter ();
		uiHandler = handler;
		progressInset = (int)TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 35, activity.getResources().getDisplayMetrics ());
		sdkLevel = MyApplication.sdkVersion;
		
		// The theme is set before super.onCreate and setContentView so that the views are created
		// with it.
		if (sdkLevel >= 11)
		{
			setTheme (android.R.style.Theme_Holo);
		}
		else
		{
			setTheme (android.R.style.Theme_Black);
		}
		
		packageManager = activity.getPackageManager ();
		activityManager = (ActivityManager)getSystemService (Context.ACTIVITY_SERVICE);
	    keyguardManager = (KeyguardManager)getSystemService (Context.KEYGUARD_SERVICE);
		
		if (scanMode == 4)
		{
			activity.setTitle (R.string.apk_doctor);
		}
		else if (scanMode == 0)
		{
			activity.setTitle (R.string.app_doctor);
		}
		else
		{
			setTitle (R.string.scan_title);
		}
	    
	    SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences (this);
	    useWebInfo = myPrefs.getBoolean ("use_web_info", true);
		enableAnimation = myPrefs.getBoolean ("enable_animation", true);
		enableAutoScan = myPrefs.getBoolean ("enable_auto_scan", true);
		enableVdbUpdate = myPrefs.getBoolean ("enable_update_vdb", true);
		sortType = myPrefs.getInt ("sort_type", 1);
		multiThread = myPrefs.getBoolean ("multi_thread", false);
		
		// Copies the saved sort order into AppItem.sortMode.
		AppItem.sortMode = sortType;
		
	    if (sdkLevel >= 11) 
	    {
	    	new API_LV_11 ().setActionBarImage (activity, R.drawable.app_background2);
		}
	    
        super.onCreate (savedInstanceState);

        setContentView (R.layout.security);
        
    	emptyView = (TextView)findViewById (R.id.TextView01);
    	statusView = (TextView)findViewById (R.id.TextView02);
    	percentView = (TextView)findViewById (R.id.TextView03);
    	scannedCountView = (TextView)findViewById (R.id.TextView04);
    	resultCountView = (TextView)findViewById (R.id.TextView05);
    	detailView = (TextView)findViewById (R.id.TextView06);
    	elapsedView = (TextView)findViewById (R.id.TextView07);
        progressBar = (ProgressBar)findViewById (R.id.progressBar1);
        listView = (ListView)findViewById (R.id.ListView01);
        loadingImage = (ImageView)findViewById (R.id.loading_process);
        bottomPanel = (RelativeLayout)findViewById (R.id.bottom_panel);
        
        progressBar.setVisibility (View.GONE);
        
        emptyView.setTextColor (Color.WHITE);
        emptyView.setShadowLayer (1.3f, 3, 3, UiStyle.COLOR_DARK);

        statusView.setTextColor (Color.WHITE);
        statusView.setShadowLayer (1.3f, 3, 3, UiStyle.COLOR_DARK);

        percentView.setTextColor (Color.WHITE);
        percentView.setShadowLayer (1.3f, 3, 3, UiStyle.COLOR_DARK);

        scannedCountView.setTextColor (Color.WHITE);
        scannedCountView.setShadowLayer (1.3f, 3, 3, UiStyle.COLOR_DARK);

        resultCountView.setTextColor (Color.WHITE);
        resultCountView.setShadowLayer (1.3f, 3, 3, UiStyle.COLOR_DARK);

        detailView.setTextColor (Color.WHITE);
        detailView.setShadowLayer (1.3f, 3, 3, UiStyle.COLOR_DARK);

        elapsedView.setTextColor (Color.WHITE);
        elapsedView.setShadowLayer (1.3f, 3, 3, UiStyle.COLOR_DARK);

        listView.setOnItemClickListener (itemClickListener);
        listView.setOnItemLongClickListener (new ItemLongClickListener (this));
        
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");
		// The "package" data scheme is needed because package broadcasts carry package: URIs;
		// without it the receiver gets nothing.
		registerReceiver(packageReceiver, intentFilter);
		
        // Runs last because startScan writes to the views looked up above.
        startScan ();
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) 
	{
		MenuInflater mi = getMenuInflater ();
		mi.inflate (R.menu.menu_security, menu);
		
		// The indexes depend on the order in menu_security: item 0 is sort and item 1 is rescan.
		MenuItem rescanItem = menu.getItem (1);
		MenuItem sortItem = menu.getItem (0);
		
		if (scanMode == 5)
		{
			rescanItem.setVisible (false);
		}
		else
		{
			rescanItem.setVisible (true);
		}
		
		if (scanMode == 4 || scanMode == 0)
		{
			sortItem.setVisible (true);
		}
		else
		{
			sortItem.setVisible (false);
		}
		
		return super.onCreateOptionsMenu (menu);
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) 
	{
		AlertDialog dialog;
		AlertDialog.Builder builder;
		
		switch (item.getItemId ()) 
		{
		// Rescan. startScan does nothing while a scan is running.
		case R.id.item01:
			startScan ();
			break;
			
		case R.id.item02:
			// Shows the sort choices with the current sortType checked; ChoiceDialogListener
			// handles the choice.
			ChoiceDialogListener listener = new ChoiceDialogListener (this);
			
			if (sdkLevel >= 11)
				builder = new API_LV_11 ().give_me_builder (activity);
			else
				builder = new AlertDialog.Builder (activity);
			
			builder.setTitle (R.string.apk_master);
			builder.setSingleChoiceItems (R.array.sort_type, sortType, listener);
			dialog = builder.create ();
			dialog.setCanceledOnTouchOutside (true);
			dialog.show();
			break;
		}
		
		return super.onOptionsItemSelected (item);
	}
	
	/**
	 * Picks the scan path. A target file always means a single-file scan (mode 5). A target
	 * package forces mode 0. Otherwise mode 4 runs a quick file scan, mode 2 a full file scan,
	 * mode 3 the scheduled flow, and mode 1 a full app scan.
	 */
	final void startScan ()
	{
		if (scanning)
		{
			return;
		}
		
		// Clearing the ignore list and the adapter lets every item be loaded again in the new
		// scan.
		ignoredApps.clear ();
		emptyView.setVisibility (View.GONE);
		listView.setAdapter (null);
		
		if (targetFile != null && targetFile.length () > 0)
		{
			scanMode = 5;
			emptyView.setVisibility (View.VISIBLE);
			
			String hint = activity.getString (R.string.scanning);
			SpannableString sp = new SpannableString (hint);
		
			emptyView.setText (sp);
			
			if (sdkLevel >= 11)
			{
				// Refreshes the menu so that onCreateOptionsMenu hides the rescan item for mode 5.
				new API_LV_11 ().invalidateOptionsMenu (activity);
			}

			startFileScan (false);
		}
		else
		{
			if (targetPackage != null && targetPackage.length () > 0)
			{
				// A target package forces doctor mode 0, which falls through to a quick app scan.
				scanMode = 0;
			}
			else
			{
				if (scanMode == 4)
				{
					startFileScan (true);
					return;
				}
				else if (scanMode == 2)
				{
					startFileScan (false);
					return;
				}
				else if (scanMode == 3)
				{
					// Scheduled mode: the bottom panel is hidden and the screen is woken for 10
					// 000 ms.
					bottomPanel.setVisibility (View.GONE);
					PowerManager pm = (PowerManager)activity.getSystemService (Context.POWER_SERVICE);
					
					wakeLock = pm.newWakeLock (PowerManager.FULL_WAKE_LOCK | 
											   PowerManager.ACQUIRE_CAUSES_WAKEUP |
											   PowerManager.ON_AFTER_RELEASE, activity.getPackageName ());
					
					wakeLock.acquire (10 * 1000L);
					
					setTitle (R.string.schedule_scan);
					
					if (enableVdbUpdate)
					{
						if (!scanning)
						{
							// scanning is set here without going through startAppScan, so no other
							// scan can start while the database update runs.
							scanning = true;
							progressDialog = UiStyle.showProgress (progressDialog, activity, getString (R.string.update_vdb), getString (R.string.plz_wait), 0);
							new SecurityCheckThread2 (this).start ();
						}
					}
					else
					{
						if (enableAutoScan)
						{
							startAppScan (false);
						}
					}
					
					return;
				}
				else if (scanMode == 1)
				{
					startAppScan (false);
					return;
				}
			}
			
			// Reached by mode 0 and by any scanMode value not listed above; runs a quick app scan.
			startAppScan (true);
		}
	}
	
	void collectFiles (String path)
	{
		collectFiles (path, 0);
	}
	
	/**
	 * Walks the tree depth first. Only entries that fileFilter accepts are listed, directories are
	 * descended into and files are added to fileList. listFiles returns null for a path that is
	 * not a readable directory, and that path is skipped.
	 */
	private void collectFiles (String path, int depth)
	{
		if (stopped)
		{
			return;
		}
		
		if (path == null || depth > maxDepth)
		{
			return;
		}
		
		File [] fs = new File (path).listFiles (fileFilter);
		
		if (fs != null)
		{
			for (File f : fs)
			{
				if (f.isDirectory ())
				{
					collectFiles (f.getAbsolutePath (), depth + 1);
				}
				else
				{
					fileList.add (f.getAbsolutePath ());
				}
			}
		}
	}
	
	/**
	 * Shares the guards of startAppScan. The database and the flags are loaded on this thread
	 * before FileScanThread2 starts, so the worker sees virusDb and enabledFlags already set.
	 */
	private void startFileScan (boolean quick) 
	{
		if (scanning)
		{
			return;
		}
		
		if (scanCount >= UiStyle.workerCount)
		{
			return;
		}
		
		scanCount++;
		scanning = true;
		maxDepth = 12;
		
		// A single target file hides both the progress bar and the bottom panel, whatever quick
		// is.
		if (targetFile != null && targetFile.length () > 0)
		{
			progressBar.setVisibility (View.GONE);
			bottomPanel.setVisibility (View.GONE);
			statusView.setText (R.string.scan_fast);
		}
		else
		{
			if (quick)
			{
				progressBar.setVisibility (View.VISIBLE);
				bottomPanel.setVisibility (View.GONE);
				statusView.setText (R.string.scan_fast);
			}
			else
			{
				progressBar.setVisibility (View.GONE);
				bottomPanel.setVisibility (View.VISIBLE);
				statusView.setText (R.string.scan_sdcard);
			}
		}
		
		scanStartTime = System.currentTimeMillis ();
		
		startTimer ();
		stopped = false;
		
	    // ###############
		// load virus db
	    // ###############
		appAdapter = new ReportAdapter (this, activity);
		loadVirusDb ();
		// readFlags with mode 1 or 2 enables only flag 0; the other modes read the user's
		// preferences.
		readFlags (activity, scanMode);

		scanThread = new FileScanThread2 (this, quick);
		scanThread.start ();		
	}
	
	/**
	 * Runs onResume, which here only calls the superclass method.
	 */
	@Override
	public void onConfigurationChanged (Configuration newConfig)	
	{
		super.onConfigurationChanged (newConfig);
		onResume ();
	}
	
	/**
	 * Builds the permission groups and reads virus_db. It also writes virus_db_code: for every
	 * "4@" line, the text after the first '#' is appended with no separator, for example "4@x#abc"
	 * adds "abc". scanPackage passes that file to the dexdump2 helper.
	 */
	public static void loadVirusDb ()
	{
		// dataPermissions is assigned before the file is read, so a failed read is not retried on
		// a later call.
		if (dataPermissions != null)
		{
			return;
		}
		
		netPermissions = new ArrayList ();
		locationPermissions = new ArrayList ();
		phonePermissions = new ArrayList ();
		dataPermissions = new ArrayList ();	
		adminPermissions = new ArrayList ();
		devicePermissions = new ArrayList ();
		
		FileOutputStream fos;
		
	    /**
	     * Secure Permission Database
	     */

		// NET
		netPermissions.add ("android.permission.INTERNET");

		// LOCATION
		locationPermissions.add ("android.permission.ACCESS_COARSE_LOCATION");
		locationPermissions.add ("android.permission.ACCESS_FINE_LOCATION");

		// PHONE CALL AND MESSAGE
		phonePermissions.add ("android.permission.CALL_PHONE");
		phonePermissions.add ("android.permission.CALL_PRIVILEGED");
		phonePermissions.add ("android.permission.PROCESS_OUTGOING_CALLS");
		phonePermissions.add ("android.permission.RECEIVE_MMS");
		phonePermissions.add ("android.permission.RECEIVE_SMS");
		phonePermissions.add ("android.permission.RECEIVE_WAP_PUSH");
		phonePermissions.add ("android.permission.SEND_SMS");

		// PRIVATE DATA
		dataPermissions.add ("android.permission.READ_CALENDAR");
		dataPermissions.add ("android.permission.READ_CONTACTS");
		dataPermissions.add ("android.permission.READ_SMS");
		dataPermissions.add ("android.permission.WRITE_CALENDAR");
		dataPermissions.add ("android.permission.WRITE_CONTACTS");
		dataPermissions.add ("android.permission.WRITE_SMS");

		// ADMIN
		adminPermissions.add ("android.permission.BIND_DEVICE_ADMIN");
		adminPermissions.add ("android.permission.READ_LOGS");
		adminPermissions.add ("android.permission.WAKE_LOCK");

		// DEVICE
		devicePermissions.add ("android.permission.RECORD_AUDIO");
		devicePermissions.add ("android.permission.CAMERA");
		devicePermissions.add ("android.permission.FLASHLIGHT");
		devicePermissions.add ("android.permission.VIBRATE");
		devicePermissions.add ("android.permission.NFC");
		
		File file = new File (MyApplication.dataDir + "virus_db");
		
		if (file.exists () && file.canRead () && file.length () > 0)
		{
			
		}
		else
		{
			Log.e ("gpc", "load vdb fail ...");
		}
		
		// Cleared before reading, so any failure below leaves virusDb null and every signature
		// check is skipped.
		virusDb = null;
		
		try 
		{
			FileInputStream fis = new FileInputStream (file);
			// The buffer is sized by available() and filled by a single read call.
			byte [] buffer = new byte [fis.available ()];
			
			fis.read (buffer);
			fis.close ();
			
			virusDb = new String (buffer).split ("\r\n");
			
			if (virusDb != null && virusDb.length > 2)
			{
				fos = new FileOutputStream (MyApplication.dataDir + "virus_db_code");
				
				for (String s : virusDb)
				{
					String dex = "";
					
					if (s.startsWith ("4@"))
					{
						int idx = s.indexOf ("#");
						
						if (idx >= 0)
						{
							dex = s.substring (idx + 1);
						}
						
						if (dex != null && dex.length () > 0)
						{
							fos.write (dex.getBytes ());
							fos.flush ();
						}
					}
				}
				
				fos.close ();
			}
		} 
		catch (Exception e) 
		{
			// Any read or write error deletes virus_db.
			file.delete ();
			e.printStackTrace ();
		}
	}
	
	/**
	 * In quick mode the item is built from the file alone, without parsing the archive. For
	 * example, "/sdcard/Download/game.apk" gives name "game.apk", second argument "game" and the
	 * folder "/sdcard/Download". Otherwise the archive is parsed with its signatures, components
	 * and permissions, and an unparseable file returns null.
	 */
	public static AppItem loadAppInfo (Context context, String apk, boolean quick, boolean fullScan)
	{
		AppItem ai = null;
		
		if (quick)
		{
			File f = new File (apk);
			ai = new AppItem (f.getName (), f.getName ().substring(0, f.getName ().lastIndexOf (".")), 0, 0, null, f.getParentFile ().getPath ());
			Calendar c = Calendar.getInstance ();
			c.setTimeInMillis (f.lastModified ());
			
			ai.iconRes = R.drawable.icon_apk;
			ai.sortEnabled = quick;
			ai.installedDate = c.getTime ().toLocaleString ();
			ai.lastModified = f.lastModified ();
			ai.fileSize = f.length ();
		}
		else
		{
			PackageInfo info = context.getPackageManager ().getPackageArchiveInfo (apk, 
					PackageManager.GET_SIGNATURES |
					PackageManager.GET_ACTIVITIES |
					PackageManager.GET_RECEIVERS | 
					PackageManager.GET_PERMISSIONS |
					PackageManager.GET_SERVICES);
			
			if (info == null)
				return null;

			ai = scanPackage (context, info, apk, quick, fullScan);
		}
		
		return ai;
	}
	
	/**
	 * An installed package is scanned without quick or full mode, so its label comes from
	 * PackageManager and its path from sourceDir.
	 */
	public static AppItem toAppInfo (Context context, PackageInfo info)
	{
		return scanPackage (context, info, null, false, false);
	}
	
	/**
	 * Returns true when the digest of AndroidManifest.xml recorded in META-INF/MANIFEST.MF differs
	 * from the one computed from the entry itself. When the digests agree, or none was recorded,
	 * it returns true when the archive has two entries with the same name.
	 */
	private static boolean isTampered (String apk)
	{
    	File file = new File (apk);
    	String read;
    	int nmCount = 0;
    	boolean hit = false;
    	ZipFile zip = null;
    	
        // A missing, empty or unreadable file counts as not tampered, and the archive is not
        // opened.
        if (!file.exists () || file.length () == 0 || !file.canRead ())
        	return false;
    	
        try 
        {
			zip = new ZipFile (new File (apk));
			InputStream s = zip.getInputStream (zip.getEntry ("META-INF/MANIFEST.MF"));
			BufferedReader br = new BufferedReader (new InputStreamReader(s));
			String origDigest = "";
			String digestName = "SHA1";
			
			while ((read = br.readLine ()) != null)
			{
				if (read.startsWith ("Name: AndroidManifest.xml"))
				{
					// continue skips to the next line, which the check below reads as the digest.
					nmCount++;
					continue;
				}
				
				if (nmCount > 0)
				{
					// The digest is taken from the first line after the "Name:
					// AndroidManifest.xml" entry, a SHA1 or a SHA-256 one. If that entry is absent,
					// origDigest stays empty and only the duplicate-name test decides.
					if (read.startsWith ("SHA-256-Digest: "))
					{
						digestName = "SHA-256";
					}
					origDigest = read.replace ("SHA1-Digest: ", "").replace ("SHA-256-Digest: ", "").replaceAll ("\r", "").replaceAll ("\n", "");
					break;
				}
			}

			// SHA1 unless the recorded line carried the SHA-256 prefix.
			MessageDigest digest = MessageDigest.getInstance (digestName);
			byte [] data = new byte [8 * 1024];
			InputStream mis = zip.getInputStream (zip.getEntry ("AndroidManifest.xml"));
			int len = 0;

			while ((len = mis.read (data)) > 0)
			{
				digest.update (data, 0, len);
			}
			
			mis.close ();
			
			// Line breaks are removed so that the computed text compares equal to the single-line
			// recorded value.
			String checkDigest = SecurityUtils.decryptToString (digest.digest ()).replaceAll ("\r", "").replaceAll ("\n", "");
			
			if (origDigest.length () > 0 && !origDigest.equals (checkDigest))
			{
				hit = true;
			}
			else
			{
				// a duplicated entry name marks a manipulated archive
				List entries = new ArrayList ();
				
				// Each name is checked against all earlier names in a list, so the check costs
				// quadratic time; the first duplicate ends it.
				for (Enumeration ens = zip.entries (); ens.hasMoreElements ();)
				{
					ZipEntry e = (ZipEntry)ens.nextElement ();
					String ename = e.getName ();
					
					if (entries.contains (ename))
					{
						hit = true;
						break;
					}
					
					entries.add (ename);
				}
			}
			
			zip.close ();
		} 
        catch (Exception e) 
        {
        	e.printStackTrace ();
        	
        	// Closing the archive also closes the streams read from it. zip is null when the
        	// file could not be opened.
        	try
        	{
        		zip.close ();
        	}
        	catch (Exception e2)
        	{
        	}
		}
        
        return hit;
	}
	
	/**
	 * Returns an AppItem with the risk bits in priority, or null when the package is skipped,
	 * nothing visible remains, or an exception occurs before the item is made. The result depends
	 * on virusDb, the permission groups and enabledFlags.
	 */
	public static AppItem scanPackage (Context context, PackageInfo pkgInfo, String sourceApk, boolean quick, boolean fullScan)
	{
		AppItem item = null;
		
		// External helper in the app's data directory, run by the dex engine below.
		String dexdump = MyApplication.dataDir + "dexdump2";

		try 
		{
			int priority = 0;
			ApplicationInfo info = pkgInfo.applicationInfo;
			PackageManager pm = context.getPackageManager ();
			// A system app never updated is dropped at once. An updated system app continues but
			// skips the dex engine and the permission checks.
			boolean updatedSystemApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
			boolean stockSystemApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
			
			if (stockSystemApp)
			{
				return null;
			}
			
			Calendar c = Calendar.getInstance();
			String pkgId = info.packageName;
			
			// The scanner's own package is never reported.
			if (pkgId.equals (context.getPackageName ()))
			{
				return null;
			}
			
			String appName = "";
			Drawable icon = null;
			
			// For an archive the label and icon are read from the file; for an installed app the
			// icon is fetched later from PackageManager.
			if (sourceApk != null)
			{
				LabelIcon data = ApkResourceLoader.loadLabelIcon ((Activity)context, info, sourceApk);
				
				appName = data.label.toString ();
				icon = data.icon;
			}
			else
			{
				try
				{
					appName = pm.getApplicationLabel (info).toString ();
				}
				catch (Exception e)
				{
					appName = "";
				}
			}
			
			// Set to 1 for an archive; the title is then replaced by the file name.
			int fromApk = 0;
			
			if (sourceApk == null)
			{
				sourceApk = info.sourceDir;
			}
			else
			{
				fromApk = 1;
			}
			
			File apk = new File (sourceApk);
			
			c.setTimeInMillis (apk.lastModified ());
			
			Signature [] sigs = pkgInfo.signatures;
			String signatureHash = "0";
			
			// Only the first signature is hashed. In a quick scan, or with no signatures, the
			// hash stays "0", and that is what the key contains.
			if (!quick && sigs != null && sigs.length > 0)
			{
				MessageDigest md = MessageDigest.getInstance ("MD5");
				
				md.update (sigs [0].toByteArray ());
				signatureHash = SecurityUtils.toHexString (md.digest ());
			}

			ActivityInfo [] actvs = pkgInfo.activities;
			ServiceInfo [] svs = pkgInfo.services;
			ActivityInfo [] recs = pkgInfo.receivers;
			boolean whitelisted = false;
			boolean dexOk = false;
			int issueCount = 0;
			String tag = "";
			// Match text for signature lines. For package "com.example" with hash "0" it is
			// "PKG:com.example 0,PKG:com.example:0 ," followed by the names of all activities,
			// services and receivers, with no separators.
			String key = "PKG:" + pkgInfo.packageName + " " + signatureHash + ",PKG:" + pkgInfo.packageName + ":" + signatureHash + " ,";
			String vkey = key;
			
			if (actvs != null)
			{
				for (ActivityInfo aif : actvs)
				{
					if (aif != null)
					{
						vkey += aif.name;
					}
				}
			}
			
			if (svs != null)
			{
				for (ServiceInfo sif : svs)
				{
					if (sif != null)
					{
						vkey += sif.name;
					}
				}
			}
			
			if (recs != null)
			{
				for (ActivityInfo rif : recs)
				{
					if (rif != null)
					{
						vkey += rif.name;
					}
				}
			}			

			if (!quick && virusDb != null && virusDb.length > 2)
			{
			    // ###############	
				// Signature Engine
			    // ###############

				SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences (context);
				// The "master_key" preference, true by default, turns the archive tamper check on.
				boolean checkTampered = myPrefs.getBoolean ("master_key", true);
				boolean tampered = false;
				
				if (checkTampered)
				{
					tampered = isTampered (sourceApk);
				}
				
				if (tampered)
				{
					// Tampering sets flagValues[0] (16384) and adds the master_key tag line.
					priority |= flagValues [0];
					tag += "*" + context.getString (R.string.master_key) + "\n";
				}

				for (String vd : virusDb)
				{
					if (vd.length () <= 2)
					{
						continue;
					}
					else
					{
						String line = vd;
						
						// An "8@" line with no space gets a trailing space, so its value must be
						// followed by a space in vkey. For example, value "PKG:com.example"
						// matches "PKG:com.example 0,..." but not "PKG:com.exampleplus 0,...".
						if (line.startsWith ("8@") && !line.contains (" "))
						{
							line += " ";
						}
						
						// With no '#' the whole line is the match text.
						String val = vd;
						int idx = line.indexOf ("#");

						if (idx >= 0)
						{
							val = line.substring (idx + 1);
						}
						
						// A line applies when its text after '#' occurs anywhere in vkey.
						if (!vkey.contains (val))
						{
							continue;
						}
						
						// A "0@" hit sets whitelisted and ends the loop. Flags set by earlier lines
						// are kept, the dex engine is skipped, and the item is shown only in a
						// quick or full scan.
						if (vd.startsWith ("0@"))
						{
							// whitelisted entry: stop matching
							whitelisted = true;
							break;
						}
						else if (vd.startsWith ("6@"))
						{
							// The prefix picks the bit: "6@" gives 16, "7@" gives 8192 and "8@"
							// gives 16384. Any other prefix, including "4@" lines used by the dex
							// engine, adds no bit and no tag.
							priority |= flagValues [10];
						}
						else if (vd.startsWith ("7@"))
						{
							priority |= flagValues [1];
						}
						else if (vd.startsWith ("8@"))
						{
							priority |= flagValues [0];
						}
						else
						{
							continue;
						}

						if (idx >= 0)
						{
							// The tag is the text between the first '@' and the '#'; for example,
							// "7@Foo#x" adds "*Foo" and one to issueCount.
							tag += "*" + vd.substring (vd.indexOf ("@") + 1, idx) + "\n";
							issueCount++;
						}
					}
				}

				boolean bodyguard = myPrefs.getBoolean ("apk_bodyguard_source2", true);
				
				// The dex engine runs only for untampered, non-system packages. It needs either
				// full mode, or the bodyguard preference with no whitelist hit outside a quick scan.
				if (!tampered && !updatedSystemApp && ((!quick && bodyguard && !whitelisted) || fullScan))
				{
					// The temporary and output names derive from the source path's hash, so each
					// archive gets its own pair of files.
					String tmpDexPath = MyApplication.dataDir + "tmpdex-" + Math.abs (sourceApk.hashCode ());
					String codesPath = MyApplication.dataDir + "virus_db_code";
					String outPath = MyApplication.dataDir + "classes-" + Math.abs (sourceApk.hashCode ());
					File out = new File (outPath);
					Process process = null;
					
				    // ###############
					// Parse Dex Engine
				    // ###############
					
					try
					{
						System.gc ();
						
						// Arguments in order: the helper, the temporary dex path, the archive, the
						// output file and virus_db_code. waitFor blocks the scanning thread until
						// the helper exits, and finally destroys the process.
						process = Runtime.getRuntime ().exec (new String [] {
								dexdump,
								tmpDexPath,
								sourceApk,
								outPath,
								codesPath
						});
						
						process.waitFor ();
						
						System.gc ();
					} 
					catch (Exception e) 
					{
						e.printStackTrace ();
					}
					finally 
					{
						if (process != null)
						{
							process.destroy ();
						}
					}
					
					// With no output, dexOk stays false, and the permission step below adds bits
					// instead of pruning them.
					if (!out.exists () || !out.canRead () || out.length () <= 0)
					{
						Log.w ("gpc", "parse engine is fail @ " + pkgId);
					}
					else
					{
						try 
						{
							FileInputStream fis = new FileInputStream (out);
							byte [] buffer = new byte [(int)out.length ()];

							fis.read (buffer);
							fis.close ();

							String [] classNames = new String (buffer).split ("\n");

							for (String vd : virusDb)
							{
								if (vd.length () <= 2)
								{
									continue;
								}
								
								if (vd.startsWith ("4@"))
								{
									String val = vd;
									int idx = vd.indexOf ("#");
									
									if (idx >= 0)
									{
										val = vd.substring (idx + 1);
									}

									boolean hit = false;
									
									// Only output entries longer than 3 characters are tested,
									// each as a substring of the line's value; the first hit ends
									// the loop.
									for (String code : classNames)
									{
										if (code.length () > 3)
										{
											hit = val.contains (code);
										}
										
										if (hit)
										{
											break;
										}
									}
									
									if (hit)
									{
										// the hex digit after '@' selects the flag
										String flagDigit = vd.substring (vd.indexOf ("@") + 1, vd.indexOf ("@") + 1 + 1);
										int index = 0;
										
										try 
										{
											index = Integer.parseInt (flagDigit, 16);
											
											if (index >= 0 && index < flagValues.length)
											{
												priority |= flagValues [index];
											}
										} 
										catch (Exception e) 
										{
										}
										
										if (idx >= 0)
										{
											issueCount++;
											tag += "*" + vd.substring (vd.indexOf ("@") + 3, idx) + "\n";
										}
									}
								}
							}
							
							// Set only when the output was read and matched without an exception.
							dexOk = true;
						} 
						catch (Exception e) 
						{
							e.printStackTrace ();
						}
					}
					
					// The output and temporary files are deleted whether parsing succeeded or not.
					out.delete ();
					new File (tmpDexPath).delete ();
				}				
			}

			// A data directory that lists at least one file sets flagValues[12] (4). listFiles
			// returns null when the directory cannot be read.
			if (info.dataDir != null)
			{
				File dir = new File (info.dataDir);
				
				File [] files = dir.listFiles ();
				
				if (files != null && files.length > 0)
				{
					priority |= flagValues [12];
				}
			}
			
			// An updated system app skips both permission steps.
			if (!updatedSystemApp)
			{
				String [] requestedPermissions;
				
				// Without a dex result, each permission adds the bits of the first group it
				// belongs to. For example, READ_SMS adds 64 | 128 | 256 = 448.
				if (!dexOk)
				{
					if ((requestedPermissions = pkgInfo.requestedPermissions) != null) 
					{
						for (String name : requestedPermissions) 
						{
							if (locationPermissions.contains (name)) 
							{
								priority |= flagValues [9];
							} 
							else if (dataPermissions.contains (name)) 
							{
								priority |= flagValues [6] | flagValues [7] | flagValues [8];
							} 
							else if (phonePermissions.contains (name)) 
							{
								priority |= flagValues [3] | flagValues [4];
							} 
							else if (adminPermissions.contains (name)) 
							{
								priority |= flagValues [2];
							} 
							else if (devicePermissions.contains (name)) 
							{
								priority |= flagValues [11];
							}
						}
					}
				}
				else
				{
					// With a dex result, bits 3, 4, 6, 7, 8, 9, 11 and 13 are kept only when a
					// requested permission backs them. For example, bit 32 (index 9) is removed
					// when no location permission is requested. Bits 0, 1, 2, 10 and 12 are never
					// removed here.
					requestedPermissions = pkgInfo.requestedPermissions;
					
					if (requestedPermissions != null)
					{
						// drop flags the requested permissions cannot support
						boolean [] supported = new boolean [flagCount];
						
						for (String name : requestedPermissions) 
						{
							if (phonePermissions.contains (name)) 
							{
								supported [3] = true;
							} 
							
							if (phonePermissions.contains (name)) 
							{
								supported [4] = true;
							} 
							
							if (dataPermissions.contains (name)) 
							{
								supported [6] = true;
							} 
							
							if (dataPermissions.contains (name)) 
							{
								supported [7] = true;
							}

							if (dataPermissions.contains (name)) 
							{
								supported [8] = true;
							}

							if (locationPermissions.contains (name)) 
							{
								supported [9] = true;
							} 
							
							if (devicePermissions.contains (name)) 
							{
								supported [11] = true;
							}
							
							if (netPermissions.contains (name)) 
							{
								supported [13] = true;
							}
						}
						
						// Subtracting is the same as clearing the bit, because the test first
						// confirms that the bit is set.
						if (!supported [3] && (flagValues [3] & priority) > 0)
						{
							priority -= flagValues [3];
						}

						if (!supported [4] && (flagValues [4] & priority) > 0)
						{
							priority -= flagValues [4];
						}
						
						if (!supported [6] && (flagValues [6] & priority) > 0)
						{
							priority -= flagValues [6];
						}
						
						if (!supported [7] && (flagValues [7] & priority) > 0)
						{
							priority -= flagValues [7];
						}

						if (!supported [8] && (flagValues [8] & priority) > 0)
						{
							priority -= flagValues [8];
						}

						if (!supported [9] && (flagValues [9] & priority) > 0)
						{
							priority -= flagValues [9];
						}

						if (!supported [11] && (flagValues [11] & priority) > 0)
						{
							priority -= flagValues [11];
						}

						if (!supported [13] && (flagValues [13] & priority) > 0)
						{
							priority -= flagValues [13];
						}
					}
				}
			}
			
			// A quick scan shows known_app; otherwise the issue count, or safe_app when it is
			// zero. An archive always shows its file name.
			String malwareTitle = quick ? context.getString (R.string.known_app) : (issueCount > 0 ? String.format (context.getString (R.string.issue_app), issueCount) : context.getString (R.string.safe_app));
			
			if (fromApk > 0)
			{
				malwareTitle = new File (sourceApk).getName () + "\n";
			}
			
			// flags shown to the user; the item keeps the full set
			int visible = priority;
			
			// Outside full mode, disabled flags are removed. For example, priority 16 + 4 with
			// only flags 0 and 1 enabled leaves visible at 0, so no item is returned unless the
			// scan is quick.
			if (!fullScan)
			{
				for (int i=0; i<flagValues.length; i++)
		        {
		        	int weight = flagValues [i];
		        	
		        	if (!enabledFlags[i] && (weight & visible) != 0)
		        	{
		        		visible -= weight;
		        	}
		        }
			}
			
			// The item is returned (not null) only when something visible remains and no whitelist
			// hit occurred, or in a quick or full scan.
			if ((!whitelisted && visible > 0) || quick || fullScan)
			{
				// An archive's own icon is used when available; otherwise PackageManager supplies
				// it.
				Drawable d = icon != null ? icon : pm.getApplicationIcon (info);
				
				item = new AppItem (pkgId,
						appName,
						issueCount,
						priority,
						d,
						malwareTitle);
				
				// Traffic counters are filled only on API 8 or higher and keep their defaults
				// below that.
				if (MyApplication.sdkVersion >= 8)
				{
					item.sizeBytes = new API_LV_8 ().getReceived (pkgInfo.applicationInfo.uid);
					item.sentBytes = new API_LV_8 ().getSend (pkgInfo.applicationInfo.uid);
				}
				
				item.sortEnabled = quick;
				item.versionName = pkgInfo.versionName;
				item.signatureHash = signatureHash;
				item.tag = tag;
				item.installedDate = c.getTime ().toLocaleString ();
				item.lastModified = apk.lastModified ();
				item.fileSize = apk.length ();
			}
		} 
		catch (Exception e) 
		{
			// An exception before the item is created leaves the result null.
			e.printStackTrace ();
		}
		
		return item;
	}
	
	public static boolean [] loadFlags (Context context)
	{
		return readFlags (context, 0);
	}
	
	/**
	 * Modes 1 and 2 leave every flag off except flag 0. Other modes read "wp_value0" to
	 * "wp_value14", where indexes 0 and 1 default to true and the rest to false. Flag 0 is always
	 * forced on afterwards.
	 */
	private static boolean [] readFlags (Context context, int mode)
	{
		enabledFlags = new boolean [flagCount];
		
		if (mode == 1 || mode == 2)
		{
			// only the first flag stays enabled
		}
		else
		{
		    SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences (context);

		    for (int i=0; i<flagCount; i++)
		    {
		    	boolean val = false;
		    	
		    	if (i < 2)
		    	{
		    		val = myPrefs.getBoolean ("wp_value" + i, true);
		    	}
		    	else
		    	{
		    		val = myPrefs.getBoolean ("wp_value" + i, false);
		    	}
		    	
		    	enabledFlags [i] = val;
		    }		    
		}
		
		enabledFlags [0] = true;
		
		return enabledFlags;
	}
	
	void startAppScan ()
	{
		startAppScan (false);
	}
	
	/**
	 * Refused while a scan runs or once scanCount reaches the worker limit. The database and the
	 * flags are loaded before AppScanThread starts. A quick scan shows the progress bar, a full
	 * scan the bottom panel.
	 */
	private void startAppScan (boolean quick)
	{
		if (scanning)
		{
			return;
		}
		
		if (scanCount >= UiStyle.workerCount)
		{
			return;
		}

		scanCount++;
		scanning = true;
		
		loadVirusDb ();
		
		readFlags (activity, scanMode);
		
		if (quick)
		{
			progressBar.setVisibility (View.VISIBLE);
			bottomPanel.setVisibility (View.GONE);
	    	statusView.setText (R.string.scan_fast);
		}
		else
		{
			progressBar.setVisibility (View.GONE);
			bottomPanel.setVisibility (View.VISIBLE);
	    	statusView.setText (R.string.scan_full);
		}

    	// The scheduled mode overrides the status text chosen above.
    	if (scanMode == 3)
    	{
			statusView.setText (R.string.scan_schedule);
    	}
		
    	scanStartTime = System.currentTimeMillis ();
    	
    	startTimer ();
    	stopped = false;
    	
    	// ###############
    	// scanning thread
    	// ###############
    	appAdapter = new ReportAdapter (this, activity);
    	scanThread = new AppScanThread (this, quick);
    	scanThread.start ();
	}
	
	void onItemClicked (int position)
	{
		// Both doctor modes (0 and 4) need one of the purchase flags; any other mode passes. The
		// && binds before the ||.
		if (scanMode != 4 && scanMode != 0 || Main.app1Bought || Main.app4Bought || Main.app0Bought)
		{
			if (appAdapter != null && appAdapter.items != null)
			{
				AppItem item = (AppItem)appAdapter.items.get (position);
				
				if (item != null)
				{
					// A selectable item only toggles its check mark. Otherwise the item is loaded
					// once per scan, and only while no scan runs.
					if (item.selectable)
					{
						item.selected = !item.selected;
						listView.invalidateViews ();
					}
					else if (!scanning && !ignoredApps.contains (item.name + item.filePath))
					{
						ignoredApps.add (item.name + item.filePath);
						
						// Quick items, where sortEnabled is true, are marked scanning; the others
						// are marked checking while PackageLoadThread works.
						if (!item.sortEnabled)
						{
							item.checking = true;
						}
						else
						{
							item.scanning = true;
						}
						
						listView.invalidateViews ();
						new PackageLoadThread (this, item, position).start ();
					}
				}
			}
		}
		else
		{
			SecurityUtils.showDialogFromResource (activity, R.string.upgrade, R.string.only_paid);
		}
	}
	
	/**
	 * issue indexes the report_issue array; VoteClickListener acts when the user confirms.
	 */
	void confirmReport (AppItem item, int issue)
	{
		if (item != null)
		{
			VoteClickListener listener = new VoteClickListener (this, item, issue);
			String confirm = activity.getString (R.string.report_confirm);
			String issueName = activity.getResources ().getStringArray (R.array.report_issue) [issue];
			
			SecurityUtils.showDialogWithButtons (activity,
					R.string.report_apk,
					String.format (confirm, item.title, issueName),
					listener,
					null,
					true);
		}
	}
	
	/**
	 * Launches the installer for the file. The stock installer is chosen when it is among the
	 * handlers; otherwise the first handler found is used.
	 */
	void installApk (String path)
	{
		Intent intent = new Intent (Intent.ACTION_VIEW);
		intent.setDataAndType (Uri.fromFile (new File (path)), "application/vnd.android.package-archive");
		
		List<ResolveInfo> list = getPackageManager ().queryIntentActivities (intent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean found = false;
		
		// prefer the stock package installer
		for (ResolveInfo ri : list)
		{
			String packageName = ri.activityInfo.packageName;
			String name = ri.activityInfo.name;
			
			if (packageName.equals ("com.android.packageinstaller"))
			{
				intent.setClassName (packageName, name);
				found = true;
				break;
			}
		}
		
		if (!found)
		{
			intent.setClassName (list.get (0).activityInfo.packageName, list.get (0).activityInfo.name);
		}
		
		intent.setFlags (Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity (intent);
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) 
	{
		boolean handled = false;
		
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_SEARCH:
			handled = true;
			break;
			
		case KeyEvent.KEYCODE_BACK:
			
	    	// Back during any scan except mode 0 asks for confirmation through
	    	// FinishDialogListener instead of leaving.
	    	if (scanning && scanMode != 0)
	    	{
	    		FinishDialogListener listener = new FinishDialogListener (this);
	    		
				SecurityUtils.showDialogWithButtons (activity,
						R.string.apk_bodyguard,
						activity.getString (R.string.are_you_sure_to_exit),
						listener,
						null,
						true);

			    handled = true;
	    	}
	    	else
	    	{
	    		handled = super.onKeyDown (keyCode, event);
	    	}
			break;
						
		default:
			handled = super.onKeyDown (keyCode, event);
			break;
		}
		return handled;
	}

    @Override
    protected void onResume ()
    {
		super.onResume ();
	}
    
	public Security () 
	{
	}
}
