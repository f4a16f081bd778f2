/*
 * Fetches the account's details from the server on a background thread. It posts a get_info
 * request, reads trial end, slot counts, type and enabled flag from the JSON reply, and may set
 * Main.app0Bought and the stored license timestamp. In the finally block it always sends message 3
 * to LoginHandler with the success flag, slot_all and the HTML summary.
 */
package gpc.myweb.hinet.net.APKSecure;

import android.os.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import obvario.technique.HttpPoster;
import org.json.JSONObject;

final class AccountInfoThread extends Thread {
	final Login login;

	AccountInfoThread(Login login) {
		this.login = login;
	}

	@Override
	public final void run() {
		// Stays 0 unless the reply is fully parsed and formatted, so an empty reply or any
		// exception is reported as failure.
		int result = 0;
		int slot = 0;
		String content = "";
		try {
			List params = new ArrayList();
			params.add(new BasicNameValuePair("action", "get_info"));
			params.add(new BasicNameValuePair("main_pin", SecurityUtils.hashMainPin(login.email, login.pin)));
			params.add(new BasicNameValuePair("email", login.email));
			String s = HttpPoster.post(params);
			if (s != null && s.length() > 0) {
				JSONObject jobj = new JSONObject(s);
				int time_trial = 0, slot_now = 0, slot_all = 0, paid_type = 0, enabled = 0;
				if (jobj.has("trial_datetime"))
					time_trial = jobj.getInt("trial_datetime");
				if (jobj.has("slot_now"))
					slot_now = jobj.getInt("slot_now");
				if (jobj.has("slot_all"))
					slot_all = jobj.getInt("slot_all");
				slot = slot_all;
				if (jobj.has("type"))
					paid_type = jobj.getInt("type");
				if (jobj.has("enabled"))
					enabled = jobj.getInt("enabled");
				// paid_type must index into the account_type array, as enabled must for
				// enable_type below; an out-of-range value throws and the report goes out as
				// failure.
				String account_type = login.activity.getResources().getStringArray(R.array.account_type)[paid_type];
				Calendar calendar = Calendar.getInstance();
				long now = calendar.getTimeInMillis() / 1000;
				String end_date = login.activity.getString(R.string.expired);
				// Both values are in seconds; a trial_datetime still ahead of now is shown as a
				// local date, while a past or zero value keeps the expired text.
				if (time_trial > 0 && now <= time_trial) {
					calendar.setTimeInMillis((long) time_trial * 1000L);
					end_date = calendar.getTime().toLocaleString();
					if (enabled == 1 && !Main.app1Bought) {
						// Message 475, a toast, is sent only while the stored timestamp is still
						// 0, before it is overwritten below.
						if (SecurityUtils.loadLicenseTimestamp() == 0)
							login.handler.sendEmptyMessage(475);
						Main.app0Bought = true;
					}
				}
				if (enabled == 1)
					SecurityUtils.saveLicenseTimestamp(time_trial);
				String enabled_type = login.activity.getResources().getStringArray(R.array.enable_type)[enabled];
				content = String.format(login.activity.getString(R.string.get_info), login.email, account_type, enabled_type,
						end_date, Integer.valueOf(slot_now), Integer.valueOf(slot_all));
				// Resource text writes tags with square brackets, so "[b]Pro[/b]" plus a line
				// break becomes "<b>Pro</b><br>" for Html.fromHtml in the handler.
				content = content.replaceAll("\n", "<br>").replaceAll("\\]", ">").replaceAll("\\[", "<");
				result = 1;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			Message msg = login.handler.obtainMessage(3);
			msg.arg1 = result;
			msg.arg2 = slot;
			msg.obj = content;
			login.handler.sendMessage(msg);
		}
	}
}
