/*
 * Screen for setting up a safe zone: a saved comma-separated list of location ids, shown as "on"
 * when currentLocation is one of them. onCreate finishes at once unless Login.unlocked is set.
 * Otherwise it reads the zone settings from the default preferences, binds the views and one click
 * listener, and draws the state with refreshUi. While the screen is resumed, a Timer runs a
 * SafeZoneTimerTask every 500 ms; the timer is cancelled on pause. The advanced-mode flag is saved
 * on destroy.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;
import gpc.myweb.hinet.net.TaskManager.API_LV_5;
import obvario.ui.UiStyle;

import java.util.Timer;

public class SafeZone extends Activity {
    int sdkLevel = 0;
    Activity activity = this;
    /**
     * Read from the enable_safe_zone preference in onCreate. Nothing in this class writes it back.
     */
    boolean zoneEnabled = false;
    /**
     * Comma-separated location ids from enable_safe_zone_string, or "" when none were saved.
     */
    String zoneLocations = "";
    boolean advancedMode = false;
    /**
     * True between the first and second press of the set-zone button. stopScanning or the
     * advanced-mode menu item also clears it.
     */
    boolean scanning = false;
    int scanCount = 0;
    /**
     * Filled during a scan, starting empty. The second press of the set-zone button saves it as
     * the zone.
     */
    String scannedLocations = "";
    ImageView spinIcon;
    ImageView stateIcon;
    TextView statusText;
    TextView scanText;
    TextView infoText;
    private TextView locationsText;
    Button enableButton;
    Button disableButton;
    Button setZoneButton;
    private RelativeLayout zonePanel;
    private Timer scanTimer;
    private View.OnClickListener buttonListener = new SafeZoneClickListener(this);
    private boolean vibrateEnabled = true;

    /**
     * Lists the safe_zone_operation actions in a cancelable dialog that also closes on an outside
     * touch; a SafeZoneSelectListener handles the choice. Any exception while building or showing
     * it is printed, and no dialog appears.
     */
    static void showOperationDialog(SafeZone zone) {
        try {
            AlertDialog.Builder builder;
            if (zone.sdkLevel >= 11) {
                builder = new API_LV_11().give_me_builder(zone.activity);
            } else {
                builder = new AlertDialog.Builder(zone.activity);
            }
            builder.setTitle(R.string.menu_setup_safe_zone);
            builder.setCancelable(true);
            builder.setItems(R.array.safe_zone_operation, new SafeZoneSelectListener(zone));
            builder.show().setCanceledOnTouchOutside(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void stopScanning(SafeZone zone) {
        zone.scanning = false;
    }

    // First call starts scanning for the current location; the second saves the scanned location as the safe zone.
    static void onSetZoneClicked(SafeZone zone) {
        if (zone.scanning) {
            // scannedLocations is reset to "" when a scan starts, so saving before any result arrives
            // stores "". Only the path pref is written here, not "enable_safe_zone".
            zone.zoneLocations = zone.scannedLocations;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(zone.activity).edit();
            editor.putString("enable_safe_zone_string", zone.zoneLocations);
            editor.commit();
            zone.startVibrate();
            // Flipping rotating makes refreshUi restart an animation in either branch, replacing
            // the scan spin. For example, with the zone enabled, true becomes false, so refreshUi
            // sets it back to true and starts zone_rotate.
            zone.rotating = !zone.rotating;
            zone.scanning = false;
            zone.refreshUi();
        } else {
            zone.scanCount = 0;
            zone.scannedLocations = "";
            zone.scanning = true;
            // The enable and disable buttons are greyed out and disabled for the scan; refreshUi
            // restores them.
            zone.enableButton.setBackgroundResource(R.drawable.button_grey);
            zone.disableButton.setBackgroundResource(R.drawable.button_grey);
            zone.enableButton.setEnabled(false);
            zone.disableButton.setEnabled(false);
            zone.stateIcon.setImageResource(R.drawable.safe_zone_scan);
            zone.statusText.setText(zone.activity.getString(R.string.set_as_safe_zone_help));
            zone.setZoneButton.setText(R.string.save_directly);
            Animation rotation = AnimationUtils.loadAnimation(zone.activity, R.anim.zone_rotate_scan);
            rotation.setInterpolator(new LinearInterpolator());
            zone.spinIcon.startAnimation(rotation);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Does nothing when no timer exists, so onResume can call it before creating a new one.
     */
    private void stopScanTimer() {
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    /**
     * Tracks which spin runs on spinIcon: true after zone_rotate starts, false after
     * zone_rotate_off. refreshUi uses it to start an animation only when the state changes.
     */
    boolean rotating = false;

    /**
     * Rebuilds the whole view from zoneEnabled, advancedMode, zoneLocations and currentLocation. It
     * undoes the button changes made when a scan starts.
     */
    final synchronized void refreshUi() {
        // The zone id panel shows only in advanced mode.
        this.zonePanel.setVisibility((advancedMode)? View.VISIBLE: View.GONE);
        scanText.setText("");
        setZoneButton.setText(R.string.set_as_safe_zone);
        enableButton.setBackgroundResource(R.drawable.button_blue);
        disableButton.setBackgroundResource(R.drawable.button_yellow);
        enableButton.setEnabled(true);
        disableButton.setEnabled(true);
        // Both buttons are hidden first, then only the one that changes the state is shown: enable
        // when off, disable when on.
        enableButton.setVisibility(View.INVISIBLE);
        disableButton.setVisibility(View.INVISIBLE);
        if (!this.zoneEnabled) {
            stateIcon.setImageResource(R.drawable.safe_zone_disable);
            statusText.setText(R.string.turn_off_safe_zone);
            locationsText.setText(activity.getString(R.string.disabled));
            enableButton.setVisibility(View.VISIBLE);
            if (rotating) {
                rotating = false;
                Animation rotation = AnimationUtils.loadAnimation(activity, R.anim.zone_rotate_off);
                rotation.setInterpolator(new LinearInterpolator());
                spinIcon.startAnimation(rotation);
            }
        } else {
            locationsText.setText(this.zoneLocations);
            disableButton.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(R.drawable.safe_zone_off);
            statusText.setText(R.string.not_safe_zone);
            String loc = this.zoneLocations;
            if (loc != null) {
                // For example, with loc "12,34", a currentLocation of "34" matches through ",34,"
                // but "3" does not.
                if (currentLocation != null && currentLocation.length() > 0) {
                    // currentLocation must be one whole entry of the comma-separated list, so an empty
                    // one (no location yet) or a part of another id is no match.
                    if (("," + loc + ",").contains("," + currentLocation + ",")) {
                        stateIcon.setImageResource(R.drawable.safe_zone_on);
                        statusText.setText(R.string.is_safe_zone);
                    }
                }
            }
            if (!rotating) {
                rotating = true;
                Animation rotation = AnimationUtils.loadAnimation(activity, R.anim.zone_rotate);
                rotation.setInterpolator(new LinearInterpolator());
                spinIcon.startAnimation(rotation);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When not unlocked, super.onCreate is still called, as every Activity must, before
        // finishing. On API 5 and later the API_LV_5 transition override follows.
        if (!Login.unlocked) {
            super.onCreate(savedInstanceState);
            finish();
            if (MyApplication.sdkVersion >= 5) {
                new API_LV_5().overridePendingTransition(activity);
            }
        } else {
            sdkLevel = MyApplication.sdkVersion;
            // The theme is set before super.onCreate and setContentView so the inflated views use
            // it.
            if (sdkLevel >= 11) {
                this.setTheme(android.R.style.Theme_Holo);
            } else {
                this.setTheme(android.R.style.Theme_Black);
            }
            if (sdkLevel >= 11) {
                new API_LV_11().setActionBarImage(activity, R.drawable.app_background2);
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            zoneEnabled = prefs.getBoolean("enable_safe_zone", false);
            advancedMode = prefs.getBoolean("advance_mode", false);
            zoneLocations = prefs.getString("enable_safe_zone_string", "");
            vibrateEnabled = prefs.getBoolean("enable_virbrate", true);
            if (sdkLevel >= 11) {
                new API_LV_11().invalidateOptionsMenu(activity);
            }
            setTitle(activity.getString(R.string.setup_safe_zone));
            super.onCreate(savedInstanceState);
            setContentView(R.layout.safe_zone);
            this.spinIcon = (ImageView) findViewById(R.id.imageView0);
            this.stateIcon = (ImageView) findViewById(R.id.imageView1);
            this.statusText = (TextView) findViewById(R.id.TextView01);
            this.scanText = (TextView) findViewById(R.id.TextView01s);
            this.infoText = (TextView) findViewById(R.id.TextView02);
            this.locationsText = (TextView) findViewById(R.id.TextView03);
            this.zonePanel = (RelativeLayout) activity.findViewById(R.id.zone_id_panel);
            statusText.setTextColor(Color.WHITE);
            statusText.setShadowLayer(1.3F, 3.0F, 3.0F, UiStyle.COLOR_DARK);
            scanText.setTextColor(UiStyle.COLOR_GRAY);
            scanText.setShadowLayer(1.3F, 3.0F, 3.0F, UiStyle.COLOR_DARK);
            infoText.setTextColor(UiStyle.COLOR_GRAY);
            infoText.setShadowLayer(1.3F, 3.0F, 3.0F, UiStyle.COLOR_DARK);
            locationsText.setTextColor(UiStyle.COLOR_GRAY);
            locationsText.setShadowLayer(1.3F, 3.0F, 3.0F, UiStyle.COLOR_DARK);
            this.enableButton = (Button) findViewById(R.id.button_enable_safe_zone);
            this.disableButton = (Button) findViewById(R.id.button_disable_safe_zone);
            this.setZoneButton = (Button) findViewById(R.id.button_set_as_safe_zone);
            this.enableButton.setOnClickListener(this.buttonListener);
            this.disableButton.setOnClickListener(this.buttonListener);
            this.setZoneButton.setOnClickListener(this.buttonListener);
            this.stateIcon.setOnClickListener(this.buttonListener);
            // Starts the "off" spin while rotating is false, so refreshUi switches to zone_rotate
            // only if the zone is enabled.
            Animation rotation = AnimationUtils.loadAnimation(activity, R.anim.zone_rotate_off);
            rotation.setInterpolator(new LinearInterpolator());
            this.spinIcon.startAnimation(rotation);
            refreshUi();
            String locationId = SecurityUtils.getLocationId(activity);
            // A null or "-1" id from getLocationId brings up the safe_zone_unavailable dialog,
            // handled by a FinishClickListener.
            if (locationId == null || locationId.equals("-1")) {
                FinishClickListener listener = new FinishClickListener(this);
                SecurityUtils.showDialogWithButtons(activity, R.string.set_as_safe_zone, activity.getString(R.string.safe_zone_unavailable), listener, null, false);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // Only advance_mode is saved here. The zone list is written when a scan result is saved.
        editor.putBoolean("advance_mode", this.advancedMode);
        editor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the timer on pause keeps the task from running while the screen is hidden;
        // onResume starts a new one.
        stopScanTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any earlier timer is cancelled first, so at most one task runs. The new one fires at
        // once and then every 500 ms.
        stopScanTimer();
        scanTimer = new Timer();
        SafeZoneTimerTask task = new SafeZoneTimerTask(this);
        scanTimer.scheduleAtFixedRate(task, 0L, 500L);
    }

    String currentLocation = "";
    final Handler uiHandler = new SafeZoneHandler(this);
    final void startVibrate() {
        // Vibration runs on its own VibrateThread3, and only if enable_virbrate (default true) was
        // on when onCreate read it.
        if (vibrateEnabled) {
            new VibrateThread3(this).start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_safezone, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.item01:
            // Toggling advanced mode also ends any scan without saving, and refreshUi resets the
            // buttons the scan changed.
            scanning = false;
            advancedMode = !advancedMode;
            refreshUi();
            break;
        case R.id.item02:
            {
                String tips = SecurityUtils.readAssetText("safe_zone.txt", "utf-8", activity);
                SecurityUtils.showDialog(activity, R.string.menu_setup_safe_zone, tips);
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

}
