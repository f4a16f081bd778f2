package obvario.technique;

import android.util.Patterns;

/** Checks that a text has the form of an e-mail address. */
public class EmailValidator {

	public boolean isValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
