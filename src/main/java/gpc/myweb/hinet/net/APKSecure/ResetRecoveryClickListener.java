/*
 * Turns recovery off: it clears CloudBox.pin, sets result code 8, stores has_recovery as false and
 * closes the login screen.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

final class ResetRecoveryClickListener implements DialogInterface.OnClickListener {
    final Login login;

    ResetRecoveryClickListener(Login login) {
        this.login = login;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        CloudBox.pin = "";
        login.activity.setResult(8);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(login.activity).edit();
        editor.putBoolean("has_recovery", false);
        // commit writes synchronously, so the flag is stored before the screen finishes.
        editor.commit();
        login.hideKeyboard();
        login.finish();
        if (login.sdkVersion >= 5) {
            new API_LV_5().overridePendingTransition(login.activity);
        }
    }
}
