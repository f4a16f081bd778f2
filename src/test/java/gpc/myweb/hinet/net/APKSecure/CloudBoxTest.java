/*
 * Robolectric tests that drive the CloudBox list, the BoxDetail entry editor and the Picker file
 * chooser against a real ReplacementServer over HTTPS. Before each test, signIn registers a new
 * account and unlocks the list with PIN 1234. The tests seed entries straight through put_box with
 * the post helper, drive the screens, and let await run the main looper while worker threads
 * answer. They then read the account back with get_box and decrypt it with the same key digests.
 * An entry's plain text is newline-separated lines: title first, account second, password third,
 * attachment file name fourth, memo fifth, date sixth and type number seventh.
 */
package gpc.myweb.hinet.net.APKSecure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import obvario.technique.AesCrypto;
import obvario.technique.BoxRecord;
import obvario.technique.HttpPoster;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.ReplacementServer;

/** The cloud box: list (get_box), entry editor (put_box, attachments), deletion (delete_box), Picker. */
@RunWith(RobolectricTestRunner.class)
public class CloudBoxTest {

	/**
	 * Shared by all tests in the class: signIn starts it on first use and stopServer stops it once
	 * at the end.
	 */
	private static ReplacementServer server;
	private static int accounts = 0;
	private Context ctx;
	private String email;

	@AfterClass
	public static void stopServer() {
		// Null when no test reached signIn, so there is nothing to stop.
		if (server != null) server.stop();
	}

	/** A new account on the server for each test, signed in with PIN 1234. */
	@Before
	public void signIn() throws Exception {
		// started inside the test's environment, so that both ends use the TLS provider Robolectric installs
		if (server == null) {
			// Port 0 lets the system choose a free port, which is why the address is read back
			// from baseUrl afterwards.
			server = new ReplacementServer(0, new File("target/cloudbox-test-server"), 600);
			server.start();
		}
		// The client code reads the server address from this property; the cut-off test points it
		// at a relay and then sets it back.
		System.setProperty("apksecure.server", server.baseUrl());
		ctx = RuntimeEnvironment.getApplication();
		email = "box" + (++accounts) + "@example.org";
		// The account the screens act for is the email stored under "myemail" in the default
		// preferences.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("myemail", email).commit();
		assertEquals(1, post("submit_email", "1234").getInt("result"));
		// With CloudBox.pin set, the list loads at once instead of sending the user to Login.
		// BoxDetail.active is reset so that the attachment test can see the picker set it.
		CloudBox.pin = "1234";
		BoxDetail.active = false;
	}

	// ---- jobs ----

	@Test
	public void listShowsNormalAndStrongEntriesAndAsksForTheKeyOfAnOther() throws Exception {
		// The three entries are a normal one (aKeyDigest), a strong one under the current PIN, and
		// a strong one under another PIN that the list cannot open on its own.
		putBox(SecurityUtils.aKeyDigest(ctx), "Mail\nme\npw\n\n\n\n1\n0");
		putBox(SecurityUtils.bKeyDigest(ctx, "1234"), "Bank\nacc\npw\n\nnote\n\n6\n0");
		putBox(SecurityUtils.bKeyDigest(ctx, "9999"), "Old\nacc\npw\n\n\n\n4\n0");
		CloudBox box = openList();
		assertEquals(3, box.listView.getAdapter().getCount());
		assertEquals("Mail", row(box, 0).title);
		assertFalse(row(box, 0).strong);
		assertEquals("Bank", row(box, 1).title);
		assertTrue(row(box, 1).strong);
		// An entry the list cannot decrypt shows the has_encrypted text with type 0 until the user
		// supplies its key.
		assertEquals(text(R.string.has_encrypted), row(box, 2).title);
		assertEquals(0, row(box, 2).type);

		// Tapping the unreadable row asks for a PIN. Entering 9999 decrypts it in place, so row 2
		// becomes "Old" with type 4.
		box.listView.performItemClick(null, 2, 2);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		find(ask.getWindow().getDecorView(), EditText.class).setText("9999");
		click(ask, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Old", row(box, 2).title);
		assertEquals(4, row(box, 2).type);
	}

	@Test
	public void newEntryOfEachTypeWithGeneratedPasswordAndMonthYear() throws Exception {
		CloudBox box = openList();
		shadowOf(box).clickMenuItem(R.id.item01);
		// ID 0 in the intent is how the editor is told to create a new entry.
		Intent add = shadowOf(box).getNextStartedActivityForResult().intent;
		assertEquals(0, add.getIntExtra("ID", 0));
		BoxDetail detail = Robolectric.buildActivity(BoxDetail.class, add).setup().get();
		assertEquals(View.GONE, detail.deleteButton.getVisibility()); // nothing to delete yet

		// the 9 types, each with its form: 1 account/password, 2-3 memo/attachment, 5 with a date
		for (int type = 1; type <= 9; type++) {
			detail.typeButton.performClick();
			AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(9, chooser.getListView().getAdapter().getCount());
			// The chooser lists the types in order, so list position type − 1 picks that type.
			shadowOf(chooser).clickOnItem(type - 1);
			assertEquals(type, detail.boxType);
			assertEquals(type == 2 || type == 3, shown(detail, R.id.panel_account) == false);
			assertEquals(type == 1, shown(detail, R.id.panel_memo) == false);
			assertEquals(type == 5, shown(detail, R.id.panel_date));
		}
		detail.typeButton.performClick();
		// Position 4 is type 5, the only type that shows the date panel.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4); // credit card

		detail.titleEdit.setText("Card");
		detail.generatePasswordButton.performClick();
		String password = detail.passwordEdit.getText().toString();
		assertEquals(16, password.length());
		detail.generatePasswordButton.performClick(); // a filled field asks first
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// After the user confirms the overwrite, the second generation must replace the first
		// 16-character password.
		assertFalse(password.equals(detail.passwordEdit.getText().toString()));

		detail.findViewById(R.id.dummy5).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 8 is September. The field keeps only month
		// and two-digit year: 2027, 8 gives "09/27".
		picker.updateDate(2027, 8, 1);
		click(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("09/27", detail.dateEdit.getText().toString());

		String[] lines = save(detail, false);
		assertEquals("Card", lines[0]);
		assertEquals(detail.passwordEdit.getText().toString(), lines[2]);
		assertEquals("09/27", lines[5]);
		assertEquals("5", lines[6]);
	}

	@Test
	public void attachmentComesBackFromTheServerDecrypted() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "docs/secret.txt");
		file.getParentFile().mkdirs();
		byte[] bytes = "the attached text".getBytes();
		Files.write(file.toPath(), bytes);

		CloudBox box = openList();
		shadowOf(box).clickMenuItem(R.id.item01);
		Intent add = shadowOf(box).getNextStartedActivityForResult().intent;
		ActivityController<BoxDetail> controller = Robolectric.buildActivity(BoxDetail.class, add).setup();
		BoxDetail detail = controller.get();
		detail.typeButton.performClick();
		// Position 1 is type 2, a note that can carry an attachment.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // note with attachment
		detail.titleEdit.setText("With file");

		// Picker lists the file; choosing it returns its Uri to BoxDetail (request 7)
		detail.pickPictureButton.performClick();
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertTrue(BoxDetail.active);
		Picker picker = Robolectric.buildActivity(Picker.class, pick).setup().get();
		// Picker fills its list on a worker thread, so the adapter is null until the scan has
		// finished.
		await(() -> picker.listView.getAdapter() != null);
		// Stays -1 if no row is titled secret.txt, and the click below would then hit no row.
		int row = -1;
		for (int i = 0; i < picker.fileAdapter.getCount(); i++)
			if (((AppItem) picker.fileAdapter.getItem(i)).title.equals("secret.txt")) row = i;
		picker.listView.performItemClick(null, row, row);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The activities are built separately, so the picker's result intent is handed to the
		// editor by hand. It carries the file Uri, and the editor shows the absolute path.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals(file.getAbsolutePath(), detail.pathText.getText().toString());

		// saved; "delete the local copy?" No keeps the file, also after the screen closes
		String[] lines = save(detail, false);
		// The stored entry keeps only the file name, not the full path.
		assertEquals("secret.txt", lines[3]);
		controller.destroy();
		assertTrue(file.exists());

		// open it again from the list and tap the attachment: CacheWorker fetches and decrypts it
		shadowOf(box).receiveResult(add, 333, null);
		await(() -> !box.loading);
		box.listView.performItemClick(null, 0, 0);
		BoxDetail again = Robolectric.buildActivity(BoxDetail.class,
				shadowOf(box).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("secret.txt", again.pathText.getText().toString());
		again.pathText.performClick();
		await(() -> !again.busy);
		// The attachment is fetched, decrypted to cacheFilePath and shown, with its MIME type kept
		// as the preview view's tag.
		assertArrayEquals(bytes, Files.readAllBytes(new File(again.cacheFilePath).toPath()));
		assertEquals(View.VISIBLE, again.pictureView.getVisibility());
		assertEquals("text/plain", again.pictureView.getTag());
	}

	@Test
	public void editSaveAndDeleteFromTheDetailAndFromTheList() throws Exception {
		// Stored strong first, so list position 0 is the strong entry and the editor opens it with
		// useStrongEncrypt set.
		putBox(SecurityUtils.bKeyDigest(ctx, "1234"), "Web\nme\npw\n\n\n\n1\n0");
		putBox(SecurityUtils.aKeyDigest(ctx), "Memo\n\n\n\ntext\n\n2\n0");
		CloudBox box = openList();

		box.listView.performItemClick(null, 0, 0);
		Intent open = shadowOf(box).getNextStartedActivityForResult().intent;
		BoxDetail detail = Robolectric.buildActivity(BoxDetail.class, open).setup().get();
		assertTrue(detail.useStrongEncrypt);
		detail.titleEdit.setText("Web mail");
		String[] lines = save(detail, true);
		assertEquals("Web mail", lines[0]);
		// Saving an edited entry replaces it on the server, so the count stays at two.
		assertEquals(2, boxes().length());

		// Built again from the same intent, the editor reopens the saved entry, which now has a
		// delete button.
		detail = Robolectric.buildActivity(BoxDetail.class, open).setup().get();
		assertEquals(View.VISIBLE, detail.deleteButton.getVisibility());
		detail.deleteButton.performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// Deletion runs on a worker thread. The editor finishes with 333 only after the server has
		// answered.
		await(detail::isFinishing);
		assertEquals(333, shadowOf(detail).getResultCode());
		assertEquals(1, boxes().length());

		shadowOf(box).receiveResult(open, 333, null);
		await(() -> !box.loading);
		assertEquals(1, box.listView.getAdapter().getCount());
		// The list is not laid out, so the row view is made through the adapter to reach its
		// delete icon, imageView0.
		View delete = box.adapter.getView(0, null, box.listView).findViewById(R.id.imageView0);
		delete.performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// The delete from the list reloads it, so the test waits until loading has ended and the
		// count reaches 0.
		await(() -> !box.loading && box.listView.getAdapter() != null && box.listView.getAdapter().getCount() == 0);
		assertEquals(0, boxes().length());
		assertEquals(View.VISIBLE, box.emptyView.getVisibility());
	}

	// ---- rules and error paths ----

	@Test
	public void anAttachmentCutOffHalfWayIsFetchedAgainOnTheNextTap() throws Exception {
		// 300000 zero bytes, well past the relay's 64 KB cut-off, so the first download is broken
		// off part way.
		byte[] bytes = new byte[300000];
		putBox(SecurityUtils.aKeyDigest(ctx), "Big\n\n\nbig.bin\n\n\n3\n0");
		int id = boxes().getJSONObject(0).getInt("id");
		// No upload is done: the encrypted attachment is written straight into the server's
		// aes_storage folder, named by sha1Hex of the entry id followed by the email.
		Files.write(new File("target/cloudbox-test-server/aes_storage/" + SecurityUtils.sha1Hex(id + email)).toPath(),
				AesCrypto.encrypt(bytes, SecurityUtils.aKeyDigest(ctx)));
		CloudBox box = openList();
		box.listView.performItemClick(null, 0, 0);
		BoxDetail detail = Robolectric.buildActivity(BoxDetail.class,
				shadowOf(box).getNextStartedActivityForResult().intent).setup().get();
		// the first tap goes through a relay that resets the connection after 64 KB of the answer
		try (ServerSocket relay = new ServerSocket(0)) {
			// A one-shot relay: one thread copies the app's request to the server while this
			// thread forwards the reply. The reply is forwarded only until at least 65536 bytes
			// are through, then the relay waits 500 ms.
			new Thread(() -> {
				try (Socket app = relay.accept(); Socket srv = new Socket("127.0.0.1", server.getPort())) {
					new Thread(() -> { try { app.getInputStream().transferTo(srv.getOutputStream()); } catch (Exception e) { } }).start();
					byte[] buf = new byte[4096];
					// With full 4096-byte reads the loop stops after 16 reads (65536 bytes); it
					// also stops if the server closes first.
					for (int n, sent = 0; sent < 65536 && (n = srv.getInputStream().read(buf)) > 0; sent += n)
						app.getOutputStream().write(buf, 0, n);
					Thread.sleep(500);
					// Lingering with a zero timeout makes the close at the end of the try send a
					// reset instead of a normal end of stream.
					app.setSoLinger(true, 0);
				} catch (Exception e) { }
			}).start();
			// The relay only copies bytes, so TLS runs end to end between the app and the server
			// through it.
			System.setProperty("apksecure.server", "https://127.0.0.1:" + relay.getLocalPort() + "/");
			detail.pathText.performClick();
			await(() -> !detail.busy);
		}
		System.setProperty("apksecure.server", server.baseUrl());
		// The second tap goes straight to the server and must fetch the whole file again, not
		// reuse the broken part, for the bytes to match.
		detail.pathText.performClick();
		await(() -> !detail.busy);
		assertArrayEquals(bytes, Files.readAllBytes(new File(detail.cacheFilePath).toPath()));
	}

	@Test
	public void wrongPinAndNoNetworkShowTheirDialogsAndClose() throws Exception {
		// The account was registered with PIN 1234, so the server refuses 4321. The list shows
		// box_email_error, clears CloudBox.pin and closes.
		CloudBox.pin = "4321";
		CloudBox box = openList();
		assertEquals(text(R.string.box_email_error), message());
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("", CloudBox.pin);
		assertTrue(box.isFinishing());

		// without a PIN the list sends the user to Login mode 2 first
		CloudBox locked = Robolectric.buildActivity(CloudBox.class).setup().get();
		Intent login = shadowOf(locked).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals(2, login.getIntExtra("mode", 0));
		assertTrue(locked.isFinishing());

		CloudBox.pin = "1234";
		// Every network the shadow connectivity service reports is marked disconnected, so the
		// list stops at no_network.
		for (NetworkInfo network : ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		box = openList();
		assertEquals(text(R.string.no_network), message());
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(box.isFinishing());
	}

	@Test
	public void saveRefusesAnEmptyFormABigFileAndAFullAccount() throws Exception {
		// With five entries already stored, the save at the end is refused with box_save_fail3 and
		// the count stays at five.
		for (int i = 0; i < 5; i++) putBox(SecurityUtils.aKeyDigest(ctx), "Full " + i + "\na\n\n\n\n\n1\n0");
		// No ID extra, so this is a new entry.
		BoxDetail detail = Robolectric.buildActivity(BoxDetail.class, new Intent(ctx, BoxDetail.class)).setup().get();
		detail.titleEdit.setText("Only a title");
		// A title alone does not pass the form check: box_save_fail, before anything reaches the
		// server.
		shadowOf(detail).clickMenuItem(R.id.item01);
		assertEquals(text(R.string.box_save_fail), message());

		File big = new File(Environment.getExternalStorageDirectory(), "big.bin");
		try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
			// 6291457 is 6 × 1024 × 1024 + 1, one byte over 6 MB, so picking it gives box_max_size
			// and leaves the path empty.
			raf.setLength(6291457L);
		}
		detail.pickPictureButton.performClick();
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
		assertEquals(text(R.string.box_max_size), message());
		assertEquals("", detail.pathText.getText().toString());

		// Title plus password passes the form check, so this save does reach the server.
		detail.passwordEdit.setText("secret");
		shadowOf(detail).clickMenuItem(R.id.item01);
		// The refusal comes from a worker after the progress dialog, so the test waits for the
		// next non-progress dialog.
		assertEquals(text(R.string.box_save_fail3), awaitDialog());
		assertFalse(detail.isFinishing());
		assertEquals(5, boxes().length());
	}

	// ---- helpers ----

	private CloudBox openList() throws Exception {
		// setup runs the list's load; loading goes false once the worker's answer has been handled
		// on the main looper.
		CloudBox box = Robolectric.buildActivity(CloudBox.class).setup().get();
		await(() -> !box.loading);
		return box;
	}

	private static BoxRecord row(CloudBox box, int i) {
		return (BoxRecord) box.listView.getAdapter().getItem(i);
	}

	private static boolean shown(BoxDetail detail, int id) {
		return detail.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Saves through the menu (normal or strong key) and returns the entry as the server holds it. */
	private String[] save(BoxDetail detail, boolean strong) throws Exception {
		// item02 opens the key chooser (0 normal, 1 strong) and item01 saves.
		shadowOf(detail).clickMenuItem(R.id.item02);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(strong ? 1 : 0);
		assertEquals(strong, detail.useStrongEncrypt);
		shadowOf(detail).clickMenuItem(R.id.item01);
		// Without an attachment the editor finishes at once. With one, the progress dialog closes
		// and the editor asks whether to delete the local copy.
		await(() -> detail.isFinishing() || detail.progressDialog == null);
		if (!detail.isFinishing()) { // an uploaded file: "delete the local copy?" No
			assertEquals(text(R.string.are_you_sure_to_delete_from_local), message());
			click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		}
		assertEquals(333, shadowOf(detail).getResultCode());
		// A new entry is taken to be the last one get_box returns. An edited one (boxId above 0)
		// is found by its id instead.
		JSONArray list = boxes();
		String content = list.getJSONObject(list.length() - 1).getString("content");
		if (detail.boxId > 0)
			for (int i = 0; i < list.length(); i++)
				if (list.getJSONObject(i).getInt("id") == detail.boxId) content = list.getJSONObject(i).getString("content");
		byte[] key = strong ? SecurityUtils.bKeyDigest(ctx, "1234") : SecurityUtils.aKeyDigest(ctx);
		// Content travels as a string: putBox makes it with decryptToString and this turns it back
		// with encryptString. A null result means the key was wrong.
		byte[] plain = AesCrypto.decrypt(SecurityUtils.encryptString(content), key);
		assertNotNull(plain);
		return new String(plain).split("\n");
	}

	private void putBox(byte[] key, String lines) throws Exception {
		String content = SecurityUtils.decryptToString(AesCrypto.encrypt(lines.getBytes(), key));
		// Id 0 asks the server for a new entry. A result above 0 means it was stored.
		assertTrue(post("put_box", "1234", "content", content, "id", "0").getInt("result") > 0);
	}

	private JSONArray boxes() throws Exception {
		return post("get_box", "1234").getJSONArray("box");
	}

	private JSONObject post(String action, String pin, String... more) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", action));
		params.add(new BasicNameValuePair("email", email));
		// The server gets hashMainPin of email and PIN, never the PIN itself.
		params.add(new BasicNameValuePair("main_pin", SecurityUtils.hashMainPin(email, pin)));
		// more holds name/value pairs in turn, so it needs an even length.
		for (int i = 0; i < more.length; i += 2) params.add(new BasicNameValuePair(more[i], more[i + 1]));
		return new JSONObject(HttpPoster.post(params));
	}

	/**
	 * Depth-first search in child order. It returns the first view of the class, or null when
	 * there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs what the click posted to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Runs the main looper until the worker threads have answered. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds of 20 ms, about 6 seconds. Each round first runs what the worker
		// threads posted, then checks the condition.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				// One more idle, so callbacks queued by the step that met the condition also run
				// before the test goes on.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The first dialog after the progress dialog. */
	private static String awaitDialog() throws InterruptedException {
		// The dialog showing when the wait starts is remembered, so an older dialog cannot satisfy
		// the wait.
		Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != before && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return message();
	}
}
