/*
 * Queries and uses device admin rights for the DeviceLockAdmin component. Each method builds the
 * component name and gets a DevicePolicyManager through a new DeviceLockAdmin, then checks whether
 * that admin is active, locks the screen only when it is, or removes it. No state is kept, so the
 * methods can be called in any order.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

public class DeviceLockTool {

	/*
	 * 傳回目前apk的ComponentName
	 */
	public ComponentName get(Context ctx) {
		ComponentName mAdminName = null;
		mAdminName = new ComponentName(ctx, DeviceLockAdmin.class);
		return mAdminName;
	}

	/*
	 * 回傳目前是否有【注冊裝置管理員】？
	 */
	public boolean isLock(Context ctx) {
		boolean r = false;
		ComponentName mAdminName = null;
		DevicePolicyManager mDPM = null;

		mAdminName = new ComponentName(ctx, DeviceLockAdmin.class);
		// The admin is matched by the ComponentName built just above; the manager comes from
		// DeviceLockAdmin's getManager.
		mDPM = new DeviceLockAdmin().getManager(ctx);

		r = mDPM.isAdminActive(mAdminName);
		return r;
	}

	/*
	 * 若是有註冊裝置 就直接鎖定,並傳回真
	 */
	public boolean lock(Context ctx) {
		boolean r = false;
		ComponentName mAdminName = null;
		DevicePolicyManager mDPM = null;

		mAdminName = new ComponentName(ctx, DeviceLockAdmin.class);
		mDPM = new DeviceLockAdmin().getManager(ctx);

		// lockNow is only reached when the admin is active, since the device policy manager
		// refuses it otherwise; false tells the caller nothing was locked.
		if (mDPM.isAdminActive(mAdminName)) {
			mDPM.lockNow();
			r = true;
		} else {
			r = false;
		}
		return r;
	}

	/*
	 * 若是有註冊就移除
	 */
	public void remove(Context ctx) {
		// Any exception from building the component or removing the admin is swallowed, so this
		// call never throws to the caller.
		try {
			ComponentName mAdminName = new ComponentName(ctx, DeviceLockAdmin.class);
			DevicePolicyManager mDPM = new DeviceLockAdmin().getManager(ctx);
			mDPM.removeActiveAdmin(mAdminName);
		} catch (Exception e) {

		}
	}
}
