/*
 * Broadcast receiver whose only work is updating the protection notification with the flag false
 * and logging that it ran.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TaskReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("appshield", "Do Nothing, just make the RTC register");
        SecurityUtils.updateProtectionNotification(context, false);
    }
}
