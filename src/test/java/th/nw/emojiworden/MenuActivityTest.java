/*
 * Checks MenuActivity: each game button opens MainActivity with its number and finishes the menu,
 * the back key asks before exiting, and the screen's start and stop reach the analytics stubs.
 * Tests here neither hold AsyncTasks nor start StandInServer.
 */
package th.nw.emojiworden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	@Before
	public void setUp() {
		// offline, so that no banner comes between the menu and the test
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void eachGameOpensMainActivityWithItsChoice() {
		// Button i maps to choice i + 1. For example, game_2 sends "2", and MainActivity then
		// reads "Game 2".
		int[] buttons = { R.id.game_1, R.id.game_2, R.id.game_3 };
		for (int i = 0; i < buttons.length; i++) {
			// A fresh menu is needed on each pass, because each click finishes the one before.
			MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
			menu.findViewById(buttons[i]).performClick();

			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(String.valueOf(i + 1), next.getStringExtra("myChoice"));
			assertTrue(menu.isFinishing());

			// Built from the started intent, so MainActivity receives the same myChoice extra.
			MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			assertEquals("Game " + (i + 1), ((TextView) game.findViewById(R.id.game_choice)).getText().toString());
		}
	}

	@Test
	public void backAsksBeforeExiting() {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(ask).getMessage().toString());

		// The positive button only closes the question and the menu stays. The negative button,
		// below, finishes the menu.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dismissal is posted to the main looper and takes effect only once it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(menu.isFinishing());

		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void handsScreenStartAndStopToAnalytics() {
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		// Stopping the menu is what produces the activityStop log line.
		menu.stop();

		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker"))
			logged.add(item.msg);
		// Order matters because whole lists are compared. The two sendView lines, carrying the
		// tracker id MenuActivity passes, come before EasyTracker's activityStart, and
		// activityStop comes last.
		assertEquals(Arrays.asList("UA-XXXXXXXX-X sendView MenuActivity", "UA-XXXXXXXX-X sendView MenuActivity",
				"activityStart MenuActivity", "activityStop MenuActivity"), logged);
	}
}
