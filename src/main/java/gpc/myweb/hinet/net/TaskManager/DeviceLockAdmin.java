package gpc.myweb.hinet.net.TaskManager;

import android.app.admin.DeviceAdminReceiver;

/*
 * Device administrator of the anti-uninstall option (policy force-lock, res/xml/device_admin.xml).
 */
public class DeviceLockAdmin extends DeviceAdminReceiver {
}
