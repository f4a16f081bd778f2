/*
 * Keeps the Login address field in step with the no-mail checkbox: checking it fills and locks the
 * field, and unchecking it unlocks the field.
 */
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
			// no mail: the address field shows "disabled"
			owner.passwordField.setText(R.string.disabled);
		} else {
			String text = owner.passwordField.getText().toString();
			// Prefills an account name only on SDK 5 or later, and only when the field is empty or
			// still shows the disabled text, so a typed address is kept.
			if (owner.sdkVersion >= 5 && (text.length() == 0 || text.equals(owner.activity.getString(R.string.disabled)))) {
				owner.passwordField.setText(new API_LV_5().acc(owner.activity));
			}
		}
		owner.passwordField.setEnabled(!owner.noMailOption.isChecked());
	}

}
