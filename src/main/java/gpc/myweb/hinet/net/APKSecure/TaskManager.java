/*
 * Shows a list of apps and lets the user kill one. refresh starts a TaskLoaderThread, and
 * TaskHandler receives the messages that update the screen. The refreshing flag blocks a second
 * load until clearRefreshing resets it. loadAppInfo turns a package name into a list item and
 * leaves out system apps unless the show_system preference is on. killApp stops a package, removes
 * it from the adapter and sends message 1 to the handler.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;
import gpc.myweb.hinet.net.TaskManager.API_LV_8;

import obvario.technique.Memory;

import java.util.HashMap;
import java.util.Timer;

public class TaskManager extends Activity {

    PackageManager packageManager;
    ActivityManager activityManager;
    TaskListAdapter adapter;
    ListView listView;
    TextView statusText;
    ProgressBar progressBar;
    
    Activity activity = this;
    int sdkVersion = 0;
    /**
     * Cancelled and cleared in onPause, so no timer task keeps running while the screen is paused.
     */
    private Timer refreshTimer;
    /**
     * Read from the show_system preference in onCreate; loadAppInfo returns system apps only when
     * it is true.
     */
    private boolean showSystemApps = false;
    int selectedPosition = -1;
    Memory memory;
    
    ///////////////////////////////////////////////////////////////////////////
    /////                    CallBacks                         ////////////////    
    ///////////////////////////////////////////////////////////////////////////
    
    private AdapterView.OnItemClickListener itemClickListener = new TaskItemClickListener(TaskManager.this);
    
    ///////////////////////////////////////////////////////////////////////////
    /////                 Lifecycle Monitoring                 ////////////////    
    ///////////////////////////////////////////////////////////////////////////
        
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and action bar are set before super.onCreate and setContentView so that they
        // take effect.
        sdkVersion = MyApplication.sdkVersion;
        if (sdkVersion >= 11)
            setTheme(android.R.style.Theme_Holo);
        else
            setTheme(android.R.style.Theme_Black);
        
        if (sdkVersion >= 11) {
            (new API_LV_11()).setActionBarImage(activity, R.drawable.app_background2);
        }
        
        activityManager = (ActivityManager) activity.getSystemService(ACTIVITY_SERVICE);
        packageManager = activity.getPackageManager();
        memory = new Memory(activity);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        showSystemApps = prefs.getBoolean("show_system", false);
            
        if (sdkVersion >= 11)
            (new API_LV_11()).invalidateOptionsMenu(activity);
        
        setTitle(activity.getString(R.string.taskmanager));
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taskmanager);
        
        listView = (ListView) findViewById(R.id.ListView01);
        statusText = (TextView) findViewById(R.id.TextView01);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(new TaskItemLongClickListener(TaskManager.this));
        
        statusText.setTextColor(Color.WHITE);
        statusText.setShadowLayer(1.3f, 3, 3, obvario.ui.UiStyle.COLOR_DARK);
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Besides marking this activity destroyed, it resets the static BoxDetail.active flag.
        BoxDetail.active = false;
        destroyed = true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
        
        
    /**
     * True from the start of a load until clearRefreshing resets it, so repeated menu taps start
     * only one TaskLoaderThread.
     */
    boolean refreshing = false;
    boolean destroyed = false;
    /**
     * The first visible row, taken when a refresh starts.
     */
    int savedPosition = 0;
    int processCount = 0;
    HashMap processMap = new HashMap<>();
    final Handler handler = new TaskHandler(TaskManager.this);
    
    /**
     * Static helper that takes the manager explicitly; it only resets the flag, so the next
     * refresh call can run.
     */
    static void clearRefreshing(TaskManager manager) {
        manager.refreshing = false;
    }
    
    final void refresh() {
        if (refreshing)
            return;

        refreshing = true;
        // Taken before the list is disabled and reloaded, so the scroll position from before the
        // refresh is kept.
        savedPosition = listView.getFirstVisiblePosition();
        listView.setEnabled(false);
        statusText.setVisibility(View.GONE);
        // The spinner appears only on the first load; later refreshes leave the old list on
        // screen, disabled, while loading.
        if (adapter == null)
            progressBar.setVisibility(View.VISIBLE);
            
        System.gc();
        new TaskLoaderThread(TaskManager.this).start();
    }

    /**
     * Returns null when the package cannot be found or when it is a system app and showSystemApps
     * is false, so callers have to skip null results.
     */
    final AppItem loadAppInfo(String name) {
        AppItem app;
        try {
            app = null;
            boolean isSysApp = false;
            PackageInfo pi = packageManager.getPackageInfo(name, 0);
            ApplicationInfo info = pi.applicationInfo;
            // A system app that has been updated counts as a user app, because only the system
            // flag without the updated-system flag marks an app as system.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && 
                    (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
                isSysApp = true;
        
            if (!isSysApp || showSystemApps) {
                app = new AppItem();
                app.name = name;
                // type 0 marks a system app and 1 a user app; sizeBytes is set to 1 for every
                // item.
                app.type = isSysApp ? 0 : 1;
                app.sizeBytes = 1;
                app.title = packageManager.getApplicationLabel(info).toString();
                if (app.title == null)
                    app.title = name;
                app.icon = packageManager.getApplicationIcon(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            app = null;
        }
        
        return app;
    }
    
    /**
     * Stops the package through restartPackage and, on SDK 8 and above, also through
     * API_LV_8.KillPro. It then removes the item from the adapter's items and sends message 1 to
     * the handler.
     */
    static void killApp(TaskManager manager, AppItem app) {
        String name = app.name;
        manager.activityManager.restartPackage(name);
        if (manager.sdkVersion >= 8) {
            (new API_LV_8()).KillPro(manager.activityManager, name);
        }
        manager.adapter.items.remove(app);
        manager.handler.sendEmptyMessage(1);
    }
    ///////////////////////////////////////////////////////////////////////////
    /////                  Menu Functions                      ////////////////    
    ///////////////////////////////////////////////////////////////////////////
        
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only item01 starts a refresh; every item, including that one, then goes on to the
        // default handling.
        switch (item.getItemId()) {
            case R.id.item01:
                refresh();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
