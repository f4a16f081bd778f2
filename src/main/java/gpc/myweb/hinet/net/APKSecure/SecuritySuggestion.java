/*
 * Dialog-themed activity that warns about a dangerous package whose text and package name arrive
 * in the intent extras word and pkg. Square brackets in the text stand for angle brackets and
 * newlines stand for line breaks, and both are turned into HTML before display. The buttons lead
 * to uninstalling the package, to a rescan view unless hide_report is set, or to dismissing. When
 * the text is missing or any error occurs, the activity closes at once.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;

import gpc.myweb.hinet.net.TaskManager.API_LV_11;
import gpc.myweb.hinet.net.TaskManager.API_LV_5;

public class SecuritySuggestion extends Activity {
    String settingsPrefix = "com.android.settings.";
    String changedAction = settingsPrefix + "changed";
    int sdkVersion;
    
    Activity activity = this;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sdkVersion = MyApplication.sdkVersion;
        // The window feature and theme are set before super.onCreate, because a window feature has
        // to be requested before content is added.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The newest available dialog theme is used: device default from SDK 14, Holo from SDK 11,
        // and the plain dialog theme below that.
        if (sdkVersion >= 14)
            setTheme(android.R.style.Theme_DeviceDefault_Dialog);
        else if (sdkVersion >= 11)
            setTheme(android.R.style.Theme_Holo_Dialog);
        else
            setTheme(android.R.style.Theme_Dialog);
        
        // Touching outside the dialog does not close it; this setting is applied only from SDK 11.
        if (sdkVersion >= 11) {
            (new API_LV_11()).setFinishOnTouchOutside(activity, false);
        }
        
        super.onCreate(savedInstanceState);
        
        try {
            Intent intent = getIntent();
            String txt = intent.getStringExtra("word");
            String pkg = intent.getStringExtra("pkg");
            intent.getStringExtra("md5");
            boolean hideReport = intent.getBooleanExtra("hide_report", false);
            if (txt != null && txt.length() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.find_dangerous);
                builder.setIcon(R.drawable.warning1);
                // For example, [b]Risk[/b] becomes <b>Risk</b>, and each newline becomes <br>,
                // before Html.fromHtml parses the text.
                txt = txt.replaceAll("\\[", "\\<").replaceAll("\\]", "\\>");
                txt = txt.replaceAll("\n", "\\<br\\>");
                builder.setMessage(Html.fromHtml(txt));
                // The back key does not dismiss the dialog, so the user leaves through one of the
                // buttons.
                builder.setCancelable(false);
                if (!hideReport)
                    builder.setNeutralButton(R.string.view_detail, new RescanClickListener(SecuritySuggestion.this, pkg));
                builder.setPositiveButton(R.string.uninstall_apk, new UninstallClickListener(SecuritySuggestion.this, pkg));
                builder.setNegativeButton(R.string.ok, new DismissClickListener(SecuritySuggestion.this));
                builder.show();
            } else {
                finish();
                if (sdkVersion >= 5) {
                    (new API_LV_5()).overridePendingTransition(activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            if (sdkVersion >= 5) {
                (new API_LV_5()).overridePendingTransition(activity);
            }
        }
    }
}
