/*
 * Drives Login through its modes by clicking keypad buttons, then checks the mode field, the
 * stored key, dialog texts and result codes. Cloud-account steps talk to one ReplacementServer,
 * started in the first test and stopped after the class; its address reaches the app through the
 * apksecure.server system property. Server replies arrive from a worker thread, so awaitDialog
 * polls the main looper for the next shown dialog. reset clears the static unlock, CloudBox PIN,
 * TaskWatcher and purchase state before each test and leaves each test to store its own key.
 */
package gpc.myweb.hinet.net.APKSecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obvario.technique.AesCrypto;
import obvario.technique.HttpPoster;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ReplacementServer;

/** Login's modes: PIN set-up, unlock, cloud account, PIN change, recovery, account info. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Index i holds the keypad button for digit i, so type maps a character c to DIGITS[c - '0'];
	 * Button10 is digit 0.
	 */
	private static final int[] DIGITS = { R.id.Button10, R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4,
			R.id.Button5, R.id.Button6, R.id.Button7, R.id.Button8, R.id.Button9 };
	/**
	 * Shared by every test in the class: accounts created in one test stay on it, and the tests
	 * use distinct e-mail addresses.
	 */
	private static ReplacementServer server;

	@AfterClass
	public static void stopServer() {
		if (server != null) server.stop();
	}

	/** The server starts inside the first test, once Robolectric has set up its TLS provider. */
	@Before
	public void reset() throws Exception {
		if (server == null) {
			// Passes port 0; baseUrl gives the address actually in use.
			server = new ReplacementServer(0, new File("target/login-test-server"), 600);
			server.start();
		}
		// Set again before every test because errorPathsShowTheirDialogs points it elsewhere.
		System.setProperty("apksecure.server", server.baseUrl());
		Login.unlocked = false;
		CloudBox.pin = "";
		// locking starts true so the unlock test can see it turn false.
		TaskWatcher.locking = true;
		TaskWatcher.whitelistedPackage = "";
		Main.app1Bought = false;
		// Emptied so activatePaid finds no purchase.
		Main.purchases.clear();
	}

	// ---- jobs ----

	@Test
	public void setPinWithoutEmail() {
		Login login = open(6, null);
		// Mode 6 with no key opens as 11, the e-mail choice step.
		assertEquals(11, login.mode);
		((RadioButton) login.findViewById(R.id.radioButton3)).setChecked(true);
		login.findViewById(R.id.button_mail_ok).performClick();
		clickOk(); // "set the PIN without an e-mail address?"
		assertEquals(13, login.mode);
		enter(login, "1234");
		// Two different entries show password_is_not_match and stay in 13. Two equal ones store
		// hashWithSalt(pin, "") and show password_is_set_ok.
		enter(login, "9999");
		assertEquals(text(R.string.password_is_not_match), dialogText());
		assertEquals(13, login.mode);
		enter(login, "1234");
		enter(login, "1234");
		assertEquals(text(R.string.password_is_set_ok), dialogText());
		assertEquals(SecurityUtils.hashWithSalt("1234", ""), SecurityUtils.loadKeyList()[0]);
		clickOk();
		assertTrue(login.isFinishing());
		// After OK the activity finishes with result code 8.
		assertEquals(8, shadowOf(login).getResultCode());
	}

	@Test
	public void unlockModesLetTheRightPinThrough() {
		SecurityUtils.saveKeyList(SecurityUtils.hashWithSalt("1234", ""));
		Login lockScreen = open(0, "com.example.locked");
		// In mode 0 four digits are checked without a confirm key. A wrong entry keeps the screen
		// open; after clearing, "1234" finishes it, whitelists the package and turns locking off.
		type(lockScreen, "1111");
		assertFalse(lockScreen.isFinishing());
		clear(lockScreen);
		type(lockScreen, "1234");
		assertTrue(lockScreen.isFinishing());
		assertEquals("com.example.locked", TaskWatcher.whitelistedPackage);
		assertFalse(TaskWatcher.locking);

		// Mode 3 starts Lock after the PIN. Mode 2 starts CloudBox and leaves the plain PIN in the
		// static CloudBox.pin.
		Login lockList = open(3, null);
		type(lockList, "1234");
		assertEquals(Lock.class.getName(), shadowOf(lockList).getNextStartedActivity().getComponent().getClassName());

		Login box = open(2, null);
		type(box, "1234");
		assertEquals(CloudBox.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1234", CloudBox.pin);
	}

	@Test
	public void keypadAndKeyboardEntry() {
		SecurityUtils.saveKeyList(SecurityUtils.hashWithSalt("1234", ""));
		Login login = open(0, "com.example.locked");
		EditText field = (EditText) login.findViewById(R.id.password);
		type(login, "12");
		// Button12 after two digits deletes one, leaving one mask character, U+25CF, in the field;
		// a long press clears pin to "".
		login.findViewById(R.id.Button12).performClick();
		assertEquals("\u25cf", field.getText().toString());
		clear(login);
		assertEquals("", login.pin);

		// keyboard_switch hides the keypad table. Text set in the field is checked once the looper
		// has run 500 ms, and the screen finishes.
		login.findViewById(R.id.keyboard_switch).performClick();
		assertTrue(login.keyboardMode);
		assertEquals(View.GONE, login.findViewById(R.id.tableLayout1).getVisibility());
		field.setText("1234");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(login.isFinishing());
	}

	@Test
	public void createAccountAndRefuseAnExistingEmail() throws Exception {
		// A new address answers submit_email_ok_need_activate, is stored as myemail, and becomes
		// the salt of the stored key hash.
		assertEquals(text(R.string.submit_email_ok_need_activate), createAccount("new@example.org", "1234"));
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("new@example.org", PreferenceManager.getDefaultSharedPreferences(ctx).getString("myemail", ""));
		assertEquals(SecurityUtils.hashWithSalt("1234", "new@example.org"), SecurityUtils.loadKeyList()[0]);
		clickOk();

		// The key is emptied before the second set-up, and the server refuses the same address
		// with submit_email_exist_fail.
		SecurityUtils.saveKeyList("");
		assertEquals(text(R.string.submit_email_exist_fail), createAccount("new@example.org", "5555"));
	}

	@Test
	public void signInToAnExistingAccount() throws Exception {
		createAccount("old@example.org", "2468");
		clickOk();
		SecurityUtils.saveKeyList("");
		// A wrong PIN for the account gives submit_email_pwd_fail; the right one stores
		// hashWithSalt(pin, email).
		assertEquals(text(R.string.submit_email_pwd_fail), signIn("old@example.org", "1357"));
		SecurityUtils.saveKeyList("");
		assertEquals(text(R.string.submit_email_ok), signIn("old@example.org", "2468"));
		assertEquals(SecurityUtils.hashWithSalt("2468", "old@example.org"), SecurityUtils.loadKeyList()[0]);
	}

	@Test
	public void changePinReencryptsTheBoxes() throws Exception {
		String email = "change@example.org";
		createAccount(email, "1234");
		clickOk();
		Context ctx = RuntimeEnvironment.getApplication();
		// The AES bytes of "card\n1" under the key derived from 1234 are turned into a string by
		// decryptToString, and the check below reverses that with encryptString before decrypting.
		String content = SecurityUtils.decryptToString(AesCrypto.encrypt("card\n1".getBytes(), SecurityUtils.bKeyDigest(ctx, "1234")));
		// Uploads it as box id 0; a positive result means the server took it.
		assertTrue(post("put_box", email, "1234", "content", content, "id", "0").getInt("result") > 0);

		Login login = open(7, null);
		// With an account, mode 7 opens as 12.
		assertEquals(12, login.mode); // with an account the server checks the old PIN
		// The old PIN entered as the new one shows no_new_password. A new PIN typed twice reaches
		// 15, where button_mail_ok submits the change.
		enter(login, "1234");
		enter(login, "1234");
		assertEquals(text(R.string.no_new_password), dialogText());
		enter(login, "5678");
		enter(login, "5678");
		assertEquals(15, login.mode);
		login.findViewById(R.id.button_mail_ok).performClick();
		assertEquals(text(R.string.submit_email_ok), awaitDialog());

		// The stored key now uses 5678, and the server's box decrypts with the 5678 key back to
		// the same text, so the change re-encrypted the box.
		assertEquals(SecurityUtils.hashWithSalt("5678", email), SecurityUtils.loadKeyList()[0]);
		JSONObject box = post("get_box", email, "5678").getJSONArray("box").getJSONObject(0);
		byte[] plain = AesCrypto.decrypt(SecurityUtils.encryptString(box.getString("content")), SecurityUtils.bKeyDigest(ctx, "5678"));
		assertEquals("card\n1", new String(plain));
	}

	@Test
	public void forgottenPinIsRecoveredByEmail() throws Exception {
		createAccount("lost@example.org", "8642");
		clickOk();
		Login login = open(0, "com.example.locked");
		// Button11 on the lock screen starts recovery: mode 16 with the stored e-mail in the
		// field.
		login.findViewById(R.id.Button11).performClick();
		assertEquals(16, login.mode);
		assertEquals("lost@example.org", ((TextView) login.findViewById(R.id.password)).getText().toString());
		login.findViewById(R.id.button_mail_ok).performClick();
		assertEquals(text(R.string.make_recovery_ok), awaitDialog());
		clickOk();
		// After confirming, the screen is back in mode 0.
		assertEquals(0, login.mode);

		// Takes the last mail in the server outbox and reads the code after "code: ". Its dashes
		// are removed before it is typed as digits, which finishes the screen.
		Matcher code = Pattern.compile("code: ([0-9-]+)").matcher(server.outbox().get(server.outbox().size() - 1));
		assertTrue(code.find());
		type(login, code.group(1).replace("-", ""));
		assertTrue(login.isFinishing());
	}

	@Test
	public void accountInfoShowsTheAccountAndPaidActivationIsRefused() throws Exception {
		createAccount("info@example.org", "1122");
		clickOk();
		CloudBox.pin = "";
		Login login = open(8, null);
		// Mode 8 asks for the PIN first, then shows the account: e-mail, Free, Not activated, the
		// expired text and "0 / 5".
		type(login, "1122");
		String info = awaitDialog();
		assertTrue(info, info.contains("info@example.org") && info.contains("Free") && info.contains("Not activated")
				&& info.contains(text(R.string.expired)) && info.contains("0 / 5"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown()); // no purchase: no activation offer

		login.activatePaid(1); // what the offer's confirmation runs; the purchase it needs is missing
		// With no purchase the activation ends in activate_as_paid_fail.
		assertEquals(text(R.string.activate_as_paid_fail), awaitDialog());
	}

	// ---- rules ----

	@Test
	public void recoveryDigitsUnlockOnlyTheLockScreens() {
		// Digits from the stored hash: mode 3 does not accept them, mode 5 does and sets
		// Login.unlocked.
		String key = SecurityUtils.hashWithSalt("1234", "");
		SecurityUtils.saveKeyList(key);
		String digits = SecurityUtils.extractDigits(key);
		Login lockList = open(3, null);
		type(lockList, digits);
		assertFalse(lockList.isFinishing());
		Login lockScreen = open(5, "com.example.locked");
		type(lockScreen, digits);
		assertTrue(lockScreen.isFinishing());
		assertTrue(Login.unlocked);
	}

	@Test
	public void errorPathsShowTheirDialogs() throws Exception {
		SecurityUtils.saveKeyList(SecurityUtils.hashWithSalt("1234", ""));
		Login login = open(0, "com.example.locked");
		// With no e-mail stored, Button11 shows no_recovery and keeps mode 0.
		login.findViewById(R.id.Button11).performClick();
		assertEquals(text(R.string.no_recovery), dialogText());
		assertEquals(0, login.mode);

		SecurityUtils.saveKeyList("");
		System.setProperty("apksecure.server", "https://127.0.0.1:1/");
		assertEquals(text(R.string.submit_email_fail), createAccount("down@example.org", "1234"));
	}

	// ---- helpers ----

	private Login open(int mode, String pkg) {
		// Explicit intent with a mode extra and, when given, a pkg extra, run through setup.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login.class).putExtra("mode", mode);
		if (pkg != null) intent.putExtra("pkg", pkg);
		return Robolectric.buildActivity(Login.class, intent).setup().get();
	}

	private static void type(Login login, String digits) {
		// Accepts digits only: any other character gives an index outside DIGITS, e.g. '-' gives
		// -3.
		for (char c : digits.toCharArray()) login.findViewById(DIGITS[c - '0']).performClick();
	}

	private static void enter(Login login, String digits) {
		type(login, digits);
		// Button13 confirms the typed entry.
		login.findViewById(R.id.Button13).performClick();
	}

	private static void clear(Login login) {
		// A long press on Button12 clears the entry; a single click deletes one digit.
		login.findViewById(R.id.Button12).performLongClick();
	}

	/** Set-up with a new cloud account: mode 6 → 11 (new account) → 13 → 14 → 15 (terms) → submit_email. */
	private String createAccount(String email, String pin) throws Exception {
		// radioButton1 picks a new account. The PIN is entered twice and must reach mode 15 before
		// submitting.
		Login login = mailSetup(R.id.radioButton1, email);
		enter(login, pin);
		enter(login, pin);
		assertEquals(15, login.mode);
		login.findViewById(R.id.button_mail_ok).performClick();
		return awaitDialog();
	}

	/** Set-up with an existing account: mode 6 → 11 (existing) → 12 → 15 → submit_email. */
	private String signIn(String email, String pin) throws Exception {
		Login login = mailSetup(R.id.radioButton2, email);
		assertEquals(12, login.mode);
		enter(login, pin);
		login.findViewById(R.id.button_mail_ok).performClick();
		return awaitDialog();
	}

	private Login mailSetup(int option, String email) {
		Login login = open(6, null);
		assertEquals(11, login.mode);
		((RadioButton) login.findViewById(option)).setChecked(true);
		((EditText) login.findViewById(R.id.password)).setText(email);
		login.findViewById(R.id.button_mail_ok).performClick();
		return login;
	}

	/**
	 * Posts to the server directly with action, email and main_pin from hashMainPin, plus more
	 * read in name/value pairs; e.g. "content", c, "id", "0" adds two. An odd count throws on
	 * more[i + 1].
	 */
	private static JSONObject post(String action, String email, String pin, String... more) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", action));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("main_pin", SecurityUtils.hashMainPin(email, pin)));
		for (int i = 0; i < more.length; i += 2) params.add(new BasicNameValuePair(more[i], more[i + 1]));
		return new JSONObject(HttpPoster.post(params));
	}

	private static String text(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	private static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// null when no dialog has been shown.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	private static void clickOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the looper so the button's handler has run before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the worker thread's answer: the first dialog after the progress dialog. */
	private static String awaitDialog() throws InterruptedException {
		// Remembers the current dialog so it is not taken for the answer. Then it tries 200 rounds
		// of 50 ms, about 10 s, skipping progress and hidden dialogs, and returns null on timeout.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog != before && !(dialog instanceof ProgressDialog) && dialog.isShowing())
				return shadowOf(dialog).getMessage().toString();
			Thread.sleep(50);
		}
		return null;
	}
}
