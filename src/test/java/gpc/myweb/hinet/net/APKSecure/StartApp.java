package gpc.myweb.hinet.net.APKSecure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import server.ReplacementServer;

/**
 * The README's start command (./start): starts the replacement server from stubs/, then the app the
 * way Android does, through MyApplication and the manifest's launcher activity. Each argument is the
 * text (or description) of a view to tap next, "side:Text" for the icon beside a row's text,
 * "menu:Title" for an options menu item, "type:text" to type into the focused (or first) text field,
 * or "back" for the Back key. A row below the screen is reached by scrolling the screen's list down.
 * Time passes on the main looper's clock while it waits, so delayed posts arrive. It prints the texts on the screen and what it hands on to other apps, writes target/screen.png and stops what it started. Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp")
public class StartApp {
	private final Deque<Activity> stack = new ArrayDeque<Activity>();

	@Test
	public void start() throws Exception {
		ReplacementServer server = new ReplacementServer(0, new File("target/server"), 30 * 60);
		server.start();
		System.setProperty("apksecure.server", server.baseUrl());
		try {
			// The device's Play store: its billing service, which answers unpaid.
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
					new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
					new ComponentName("com.android.vending", "InAppBillingService"), new Binder());
			// The device's Wi-Fi: one access point in range, the place that the safe zone detects.
			WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
			wifi.setWifiEnabled(true);
			shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "", -40, 2412)));
			// The device's SD card: one document, for the cloud box's attachment picker.
			File report = new File(Environment.getExternalStorageDirectory(), "Documents/report.docx");
			report.getParentFile().mkdirs();
			Files.write(report.toPath(), "A report".getBytes());
			String pkg = RuntimeEnvironment.getApplication().getPackageName();
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
			open(launch);
			String taps = System.getProperty("start.taps", "");
			for (String text : taps.isEmpty() ? new String[0] : taps.split("\\|")) {
				System.out.println("== tap \"" + text + "\"");
				Dialog dialog = ShadowDialog.getLatestDialog();
				View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
						: stack.peek().getWindow().getDecorView();
				if (text.equals("back")) {
					stack.peek().onBackPressed();
				} else if (text.startsWith("menu:")) {
					Menu menu = new RoboMenu(stack.peek());
					stack.peek().onCreateOptionsMenu(menu);
					stack.peek().onPrepareOptionsMenu(menu);
					for (int i = 0; i < menu.size(); i++) {
						if (menu.getItem(i).getTitle().toString().equals(text.substring(5))) {
							shadowOf(stack.peek()).clickMenuItem(menu.getItem(i).getItemId());
						}
					}
				} else if (text.startsWith("type:")) {
					View field = root.findFocus() instanceof EditText ? root.findFocus() : firstShown(root, EditText.class);
					((EditText) field).setText(text.substring(5));
				} else if (!tap(root, text.replaceFirst("^side:", ""), text.startsWith("side:"))
						&& !scrollAndTap((AbsListView) firstShown(root, AbsListView.class), text.replaceFirst("^side:", ""), text.startsWith("side:"))) {
					System.out.println("no view shows \"" + text + "\"");
					break;
				}
				settle();
				handOn();
			}
			Activity activity = stack.peek();
			Dialog dialog = ShadowDialog.getLatestDialog();
			View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
					: activity.getWindow().getDecorView();
			System.out.println("== " + activity.getClass().getSimpleName() + (screen != activity.getWindow().getDecorView() ? " (dialog)" : ""));
			print(screen);
			screenshot(screen, new File("target/screen.png"));
		} finally {
			server.stop();
		}
	}

	/** Starts the activity the intent names on top of the back stack, and what it starts in turn. */
	private void open(Intent intent) throws Exception {
		stack.removeIf(Activity::isFinishing);
		stack.push(Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get());
		settle();
		handOn();
	}

	/** Opens the app's activity the top one started, or goes back past those that finished, with their results. */
	private void handOn() throws Exception {
		Activity top = stack.peek();
		Intent next = shadowOf(top).getNextStartedActivity();
		if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(top.getPackageName())) {
			open(next);
			return;
		}
		if (next != null) System.out.println("== for another app: " + next);
		if (top.isFinishing() && stack.size() > 1) {
			stack.pop();
			try {
				shadowOf(stack.peek()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
			} catch (RuntimeException notForResult) {
			}
			settle();
			handOn();
		}
	}

	/** Lets the app's threads run and its handlers answer, with the main looper's clock going on as on a device. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < Integer.getInteger("start.wait", 30); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean tap(View view, String text, boolean side) {
		if (view.getVisibility() != View.VISIBLE) return false;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
				|| text.equals(String.valueOf(view.getContentDescription()))) {
			View row = view;
			while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
				if (row.isClickable()) break;
				row = (View) row.getParent();
			}
			if (side) {
				View icon = clickableImage(row);
				if (icon == null) return false;
				icon.performClick();
			} else if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			} else {
				row.performClick();
			}
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (tap(group.getChildAt(i), text, side)) return true;
			}
		}
		return false;
	}

	/** Scrolls the list down, part of a screen at a time, until a row shows the text, and taps it. */
	private static boolean scrollAndTap(AbsListView list, String text, boolean side) {
		while (list != null && list.canScrollList(1)) {
			list.scrollListBy(list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (tap(list, text, side)) return true;
		}
		return false;
	}

	private static View firstShown(View view, Class<? extends View> type) {
		if (type.isInstance(view) && view.isShown()) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = firstShown(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/** The icon beside a row's text, such as a toggle. */
	private static View clickableImage(View view) {
		if (view instanceof ImageView && view.isShown() && view.isClickable()) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = clickableImage(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
		}
	}

	private static void screenshot(View view, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.jumpDrawablesToCurrentState();
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file.getPath());
	}
}
