/*
 * Settings screen built from the main_perf preference XML. onCreate loads the licence list and
 * account data, finds the preferences by key, and wires them to one shared click listener and one
 * change listener. onResume relabels the product-type entry from the purchase flags in Main and,
 * for a dated licence, shows the date. A Login result (request code 1) reloads the account fields,
 * and the device admin request (code 8) rechecks the lock state. Static helpers start Login in a
 * given mode, show the About list, and reset or apply stored settings.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;
import gpc.myweb.hinet.net.TaskManager.DeviceLockTool;

import java.util.Calendar;

public class Preferences_BG extends PreferenceActivity {
    Activity ctx = this;
    /**
     * Text of changelog.txt. Its second line becomes the summary of the d1 preference when the
     * file has more than two lines.
     */
    String changelog = "";
    CheckBoxPreference antiUninstallPref;
    Preference changelogPref;
    Preference deviceLockPref;
    Preference accountPref;
    Preference changePinPref;
    Preference emailPref;
    Preference deleteAccountPref;
    String accountEmail = "";
    /**
     * Element 0 of SecurityUtils.loadKeyList(). A null or empty value disables the change-PIN
     * entry.
     */
    String pinKey;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SecurityUtils.checkLicenseExpiry();
        String pvs[] = ctx.getResources().getStringArray(R.array.pro_type);
        String suffix = "";
        if (Main.app3Bought) {
            suffix += " " + ctx.getString(R.string.iab3);
        }
        if (Main.app4Bought) {
            suffix += " " + ctx.getString(R.string.iab4);
        }
        // Every product-type label gets the same suffix. For example, with both app3 and app4
        // bought, each label ends with the iab3 text and then the iab4 text.
        for (int i = 0; i < pvs.length; i++) {
            pvs[i] = String.valueOf(pvs[i]) + suffix;
        }
        int vidx = 0;
        // app1Bought takes precedence over app0Bought when both are set.
        if (Main.app1Bought) {
            vidx = 1;
        } else if (Main.app0Bought) {
            vidx = 2;
        }
        // Index into pro_type: 0 when neither flag is set, 1 for app1, 2 for app0 only. The array
        // therefore needs at least three entries.
        deviceLockPref.setTitle(pvs[vidx]);
        if (Main.app0Bought && !Main.app1Bought) {
            Calendar cal = Calendar.getInstance();
            // Both times are compared in whole seconds. The stored timestamp is treated as seconds
            // and multiplied by 1000 for the Calendar.
            long ts = cal.getTimeInMillis() / 1000L;
            long ts2 = SecurityUtils.loadLicenseTimestamp();
            cal.setTimeInMillis(ts2 * 1000L);
            // The date appears only while now is at or before the stored time, and is skipped when
            // the stored value is zero or negative.
            if (ts2 > 0 && ts <= ts2) {
                deviceLockPref.setSummary(String.valueOf(ctx.getString(R.string.expired_date)) + " " + cal.getTime().toLocaleString());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        changelog = SecurityUtils.readAssetText("changelog.txt", "utf-8", ctx);
        // The theme is set before super.onCreate so it is in place when the preferences are shown.
        if (MyApplication.sdkVersion >= 14) {
            this.setTheme(android.R.style.Theme_DeviceDefault);
        } else if (MyApplication.sdkVersion >= 11) {
            this.setTheme(android.R.style.Theme_Holo);
        } else {
            this.setTheme(android.R.style.Theme_Black);
        }
        if (MyApplication.sdkVersion >= 11) {
            new API_LV_11().setActionBarImage(ctx, R.drawable.app_background2);
        }
        super.onCreate(savedInstanceState);
        SecurityUtils.loadLicenseList(ctx);
        // Must run before updateAccountPrefs, which reads pinKey and accountEmail.
        loadAccountInfo();
        this.addPreferencesFromResource(R.xml.main_perf);
        changelogPref = this.findPreference("d1");
        deviceLockPref = this.findPreference("d2");
        CheckBoxPreference appBoxPref = (CheckBoxPreference) this.findPreference("app_box_use_cache");
        antiUninstallPref = (CheckBoxPreference) this.findPreference("anti_uninstall");
        accountPref = this.findPreference("gprotector0_1");
        changePinPref = this.findPreference("gprotector0_2");
        emailPref = this.findPreference("gprotector0_3");
        deleteAccountPref = this.findPreference("delete_account");
        // More than two lines are needed, so a one- or two-line changelog leaves the summary
        // unchanged.
        String lines[] = this.changelog.split("\n");
        if (lines != null && lines.length > 2) {
            changelogPref.setSummary(lines[1]);
        }
        // One listener object serves the changelog, account, PIN, email, delete-account and
        // anti-uninstall clicks.
        PrefsItemClickListener listener = new PrefsItemClickListener(this);
        updateAccountPrefs();
        changelogPref.setOnPreferenceClickListener(listener);
        accountPref.setOnPreferenceClickListener(listener);
        changePinPref.setOnPreferenceClickListener(listener);
        emailPref.setOnPreferenceClickListener(listener);
        deleteAccountPref.setOnPreferenceClickListener(listener);
        // The change listener also receives the app-box checkbox, and it is attached to both
        // anti_uninstall and app_box_use_cache.
        DeviceLockPrefListener changeListener = new DeviceLockPrefListener(this, appBoxPref);
        antiUninstallPref.setOnPreferenceChangeListener(changeListener);
        antiUninstallPref.setOnPreferenceClickListener(listener);
        appBoxPref.setOnPreferenceChangeListener(changeListener);
        // The anti-uninstall box is set from DeviceLockTool.isLock, which overrides whatever value
        // was stored for it.
        updateDeviceLockPref();
    }

    /**
     * Shows the about_type items as a list dialog whose choice goes to a PrefsMenuClickListener.
     * On API 11 and later the builder comes from API_LV_11; otherwise it is a plain
     * AlertDialog.Builder.
     */
    static void showAboutDialog(Preferences_BG bg) {
        PrefsMenuClickListener listener = new PrefsMenuClickListener(bg);
        AlertDialog.Builder builder;
        if (MyApplication.sdkVersion >= 11) {
            builder = new API_LV_11().give_me_builder(bg.ctx);
        } else {
            builder = new AlertDialog.Builder(bg.ctx);
        }
        builder.setTitle(R.string.about);
        builder.setItems(R.array.about_type, listener);
        builder.show();
    }

    /**
     * Enables the email and delete-account entries only when an account email is stored, and
     * change-PIN only when a PIN hash is present.
     */
    private void updateAccountPrefs() {
        if (accountEmail != null && accountEmail.length() > 0) {
            accountPref.setSummary(ctx.getString(R.string.account_with) + " : " + accountEmail);
            emailPref.setEnabled(true);
            deleteAccountPref.setEnabled(true);
        } else {
            accountPref.setSummary(R.string.account_no_email);
            emailPref.setEnabled(false);
            deleteAccountPref.setEnabled(false);
        }
        if (pinKey != null && pinKey.length() > 0) {
            changePinPref.setEnabled(true);
        } else {
            changePinPref.setEnabled(false);
        }
    }
    private void updateDeviceLockPref() {
        boolean lockEnabled = false;
        // DevicePolicyManager arrived in API 8, so on older systems the box is always unchecked.
        if (MyApplication.sdkVersion >= 8) {
            lockEnabled = new DeviceLockTool().isLock(ctx);
        }
        antiUninstallPref.setChecked(lockEnabled);
    }

    // Asks the user to grant device admin rights; the result arrives with request code 8.
    static void requestDeviceAdmin(Preferences_BG bg) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new DeviceLockTool().get(bg.ctx));
        bg.ctx.startActivityForResult(intent, 8);
    }

    /**
     * startLoginMode6, 7 and 8 differ only in the mode extra. All three use request code 1, so
     * onActivityResult reloads the account fields after any of them.
     */
    public static void startLoginMode8(Activity parent) {
        Intent it = new Intent().setClass(parent, Login.class);
        it.putExtra("mode", 8);
        it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        parent.startActivityForResult(it, 1);
    }
    public static void startLoginMode7(Activity parent) {
        Intent it = new Intent().setClass(parent, Login.class);
        it.putExtra("mode", 7);
        it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        parent.startActivityForResult(it, 1);
    }
    public static void startLoginMode6(Activity parent) {
        Intent it = new Intent().setClass(parent, Login.class);
        it.putExtra("mode", 6);
        it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        parent.startActivityForResult(it, 1);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // resultCode is not checked, so even a cancelled Login or admin request refreshes the
        // screen from stored state.
        if (requestCode == 1) {
            Preferences_BG.this.loadAccountInfo();
            updateAccountPrefs();
        } else if (requestCode == 8) {
            this.updateDeviceLockPref();
        }
    }
    // Settings that reset puts back to the defaults the code reads them with.
    static final String[] SETTING_KEYS = { "use_web_info", "enable_animation", "enable_auto_scan",
            "enable_update_vdb", "multi_thread", "master_key", "apk_bodyguard_source2", "enable_virbrate",
            "show_system", "enable_apk_auto_scan", "apk_bodyguard_noti2", "app_box_use_cache" };

    // Lets the stored settings take effect: app-lock service, its notification and the scan schedule.
    static void applyPreferences(Context context) {
        SecurityUtils.toggleAppLockService(context);
        SecurityUtils.updateProtectionNotification(context, false);
        SecurityUtils.scheduleScan(context);
    }

    /**
     * Each removed key falls back to its default on the next read. commit finishes writing before
     * applyPreferences runs, so the service, notification and schedule see the reset values.
     */
    static void resetPreferences(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String key : SETTING_KEYS) {
            editor.remove(key);
        }
        editor.commit();
        applyPreferences(context);
    }

    private void loadAccountInfo() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String keys[] = SecurityUtils.loadKeyList();
        // loadKeyList must return at least one element. Element 0 is the PIN hash.
        this.pinKey = keys[0];
        // An empty string when no email was saved, which updateAccountPrefs treats as having no
        // account.
        this.accountEmail = prefs.getString("myemail", "");
    }
}
