/*
 * Drives the EULA and Help activities under Robolectric and checks what each button leaves behind:
 * stored preferences, whether the activity is finishing, its result code and the next activity it
 * started. Every test builds a fresh activity through setup, clicks views by id, then reads the
 * activity's shadow or the app's default shared preferences, which activities built in the same
 * test share.
 */
package gpc.myweb.hinet.net.APKSecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EulaHelpTest {

	/**
	 * Runs the activity through setup (create, start, resume) with a "file" extra only when one is
	 * given. With a null file the title comes out as the eula string, as the first test checks.
	 */
	private static EULA eula(String file, boolean justView) {
		Intent intent = new Intent();
		if (file != null)
			intent.putExtra("file", file);
		intent.putExtra("just_view", justView);
		return Robolectric.buildActivity(EULA.class, intent).setup().get();
	}

	private static SharedPreferences prefs(Activity a) {
		return PreferenceManager.getDefaultSharedPreferences(a);
	}

	@Test
	public void acceptingTheEulaRecordsItAndOpensMain() {
		EULA e = eula(null, false);
		assertEquals(e.getString(R.string.eula), e.getTitle().toString());
		e.findViewById(R.id.Button01).performClick();
		// Accepting stores eula_value 7. Because 0 is the default read back, a missing key also
		// fails this check.
		assertEquals(7, prefs(e).getInt("eula_value", 0));
		assertTrue(e.isFinishing());
		assertEquals(Main.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void decliningTheEulaAsksToUninstall() {
		EULA e = eula(null, false);
		e.findViewById(R.id.Button02).performClick();
		Intent next = shadowOf(e).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, next.getAction());
		assertEquals("package:" + e.getPackageName(), next.getDataString());
		// Declining must leave no eula_value key at all, which contains checks more strictly than
		// a default-valued read would.
		assertFalse(prefs(e).contains("eula_value"));
		assertTrue(e.isFinishing());
	}

	@Test
	public void onlineTermsAcceptOrDeclineOnlySetTheirOwnKeys() {
		EULA e = eula("tos_online.html", false);
		assertEquals(e.getString(R.string.tos), e.getTitle().toString());
		// On the online terms page the second button writes use_web_info false and tos_online 1
		// and starts nothing. use_web_info is read with default true, so an unwritten key fails.
		e.findViewById(R.id.Button02).performClick();
		assertFalse(prefs(e).getBoolean("use_web_info", true));
		assertEquals(1, prefs(e).getInt("tos_online", 0));
		assertNull(shadowOf(e).getNextStartedActivity());

		// The second activity sees the same preferences; accepting the online terms finishes it
		// and still writes no eula_value.
		EULA e2 = eula("tos_online.html", false);
		e2.findViewById(R.id.Button01).performClick();
		assertFalse(prefs(e2).contains("eula_value"));
		assertTrue(e2.isFinishing());
	}

	@Test
	public void viewOnlyHidesDeclineAndClosesWithoutMain() {
		EULA e = eula("license.html", true);
		assertEquals(e.getString(R.string.license), e.getTitle().toString());
		// With just_view true the decline button is GONE, and the remaining button closes the
		// activity without starting Main.
		assertEquals(View.GONE, e.findViewById(R.id.Button02).getVisibility());
		e.findViewById(R.id.Button01).performClick();
		assertTrue(e.isFinishing());
		assertNull(shadowOf(e).getNextStartedActivity());
	}

	/**
	 * Reads the resource id the dot's drawable was created from, which is how a dot's focused or
	 * unfocused look is told apart.
	 */
	private static int dot(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void helpPagesSwipeAndDotsJump() {
		Help h = Robolectric.buildActivity(Help.class).setup().get();
		// Six pages; index 2 is the third page, so dot3 gets the middle focus drawable and dot1
		// falls back to the small one.
		assertEquals(6, h.pager.getAdapter().getCount());
		h.pager.setCurrentItem(2);
		// Runs the main looper's queued work so the page change is handled before the dots are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.homescreen_menu_page_focus_middle, dot(h.dot3));
		assertEquals(R.drawable.homescreen_menu_page_focus_small, dot(h.dot1));

		// dot6 jumps to index 5, the last page, and the focus moves from dot3 to dot6.
		h.dot6.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, h.pager.getCurrentItem());
		assertEquals(R.drawable.homescreen_menu_page_focus_middle, dot(h.dot6));
		assertEquals(R.drawable.homescreen_menu_page_focus_small, dot(h.dot3));
	}

	@Test
	public void helpDoneAndCreateAccountCloseTheHelp() {
		Help h = Robolectric.buildActivity(Help.class).setup().get();
		// The done button finishes with RESULT_CANCELED and sets disable_help, the same flag
		// MainTest sets to skip the tour.
		h.helpDoneButton.performClick();
		assertTrue(h.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(h).getResultCode());
		assertTrue(prefs(h).getBoolean("disable_help", false));

		Help h2 = Robolectric.buildActivity(Help.class).setup().get();
		h2.createAccountButton.performClick();
		assertTrue(h2.isFinishing());
		// The create-account button finishes with result code 2 instead of RESULT_CANCELED.
		assertEquals(2, shadowOf(h2).getResultCode());
	}
}
