/*
 * Checks TitleActivity's startup: the three-second hand-off to MenuActivity, the colon-separated
 * save file, the daily bonus kept by date in shared preferences, and the login and payment sync
 * with StandInServer. setUp deletes the save, holds AsyncTasks and starts the server. startTitle
 * builds the screen and runs one round of tasks, so the sync is done before a test reads the file.
 */
package th.nw.emojiworden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {

	private static final File SAVE = new File("/sdcard/EmojiWordEN", "EmojiS1");
	private static final String LOGIN = "/emoji/backend/accounts/login.xml";
	private static final String CHECK = "/emoji/backend/accounts/check_payment.xml";

	@Before
	public void setUp() throws Exception {
		SAVE.delete();
		Background.hold();
		StandInServer.start();
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	private TitleActivity startTitle() throws Exception {
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		Background.finish();
		return title;
	}

	private static void writeSave(String data) throws Exception {
		SAVE.getParentFile().mkdirs();
		Files.write(SAVE.toPath(), data.getBytes(StandardCharsets.UTF_8));
	}

	private static String readSave() throws Exception {
		return new String(Files.readAllBytes(SAVE.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void opensTheMenuAfterThreeSecondsAndCloses() throws Exception {
		TitleActivity title = startTitle();
		// At 2900 ms nothing has started. The next 100 ms reaches 3000 ms, when the menu opens and
		// the title finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(null, shadowOf(title).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(title).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(title.isFinishing());
	}

	@Test
	public void makesTheSaveFileAndUpgradesAnOldOne() throws Exception {
		startTitle();
		// A missing file is written with four fields, "0:0:0:500".
		assertEquals("0:0:0:500", readSave());

		writeSave("4:5:350");
		startTitle();
		// A three-field save is upgraded by inserting 0 as the third field: "4:5:350" becomes
		// "4:5:0:350".
		assertEquals("4:5:0:350", readSave());

		writeSave("");
		startTitle();
		// An empty file is treated like a missing one.
		assertEquals("0:0:0:500", readSave());
	}

	@Test
	public void addsTheDailyBonusOnceADay() throws Exception {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		RuntimeEnvironment.getApplication().getSharedPreferences("TitleActivity", Context.MODE_PRIVATE).edit()
				.putString("date_game", new SimpleDateFormat("dd-MMM-yyyy").format(yesterday.getTime())).commit();
		writeSave("1:2:3:100");

		startTitle();
		// The bonus raises the last field from 100 to 300. A second start on the same day leaves
		// it there.
		assertEquals("1:2:3:300", readSave());
		startTitle();
		assertEquals("1:2:3:300", readSave());
	}

	@Test
	public void syncsTheLoginAndAddsAPurchaseOnce() throws Exception {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("player@example.com", "com.google"));
		// The server reports this purchase on the next payment check only, then forgets it.
		StandInServer.recordPurchase("player@example.com", 2);

		startTitle();
		Map<String, String> login = StandInServer.posts(LOGIN).get(0).form;
		Map<String, String> check = StandInServer.posts(CHECK).get(0).form;
		assertEquals("player@example.com", login.get("email"));
		assertEquals("Emoji", login.get("app"));
		assertEquals("player@example.com", check.get("email"));
		assertEquals("Emoji", check.get("app"));
		// A new save's 500 becomes 1500 after a purchase count of 2.
		assertEquals("0:0:0:1500", readSave());

		startTitle();
		// The second start still checks, so there are two check posts, but the purchase is gone
		// and the save is unchanged.
		assertEquals(2, StandInServer.posts(CHECK).size());
		assertEquals("0:0:0:1500", readSave());
	}

	@Test
	public void startsOfflineWithoutSaveOrSync() throws Exception {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// With no active network, startup writes no save and sends nothing to the server.
		shadowOf(cm).setActiveNetworkInfo(null);

		startTitle();
		assertFalse(SAVE.exists());
		assertTrue(StandInServer.posts(LOGIN).isEmpty());
		assertTrue(StandInServer.posts(CHECK).isEmpty());
	}
}
