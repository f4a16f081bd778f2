package gpc.myweb.hinet.net.APKSecure;

import android.widget.CompoundButton;

import gpc.myweb.hinet.net.TaskManager.API_LV_5;

final class DisableCheckListener implements CompoundButton.OnCheckedChangeListener {
	final Login owner;

	DisableCheckListener(Login login) {
		owner = login;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (owner.noMailOption.isChecked()) {
			// disable password
			owner.passwordField.setText(R.string.disabled);
		} else {
			String str = owner.passwordField.getText().toString();
			if (owner.sdkVersion >= 5 && (str.length() == 0 || str.equals(owner.activity.getString(R.string.disabled)))) {
				API_LV_5 api_lv_5 = new API_LV_5();
				owner.passwordField.setText(api_lv_5.acc(owner.activity));
			}
		}
		owner.passwordField.setEnabled(!owner.noMailOption.isChecked());
	}

}
