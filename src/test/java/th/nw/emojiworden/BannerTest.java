/*
 * Checks the banner flows against StandInServer: the popup banner and splash banner reached from
 * the menu, and PopUpMainActivity's own requests. AsyncTasks are held, so each step shows up only
 * at a Background.finish call: the first delivers the banner reply and the next runs the image
 * download that reply queued. The image width tells the two states apart, 240 before the download
 * and 320 after it.
 */
package th.nw.emojiworden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.dorvitor.bannerpopup.PopUpMainActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	@Before
	public void setUp() throws Exception {
		Background.hold();
		StandInServer.start();
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	/**
	 * Fails with a ClassCastException if the view holds anything other than a BitmapDrawable.
	 */
	private static int imageWidth(ImageView image) {
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void popupBannerShowsOnTheMenuAndReportsItsClick() throws Exception {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("player@example.com", "com.google"));
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		// The menu shows this loading dialog as it is created. Because tasks are held, it is still
		// open here.
		ProgressDialog loading = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Loading...", shadowOf(loading).getMessage().toString());
		assertTrue(loading.isShowing());

		// Runs the banner request and its reply: loading closes and exactly one request for app
		// 53, type 1 has reached the server.
		Background.finish();
		assertFalse(loading.isShowing());
		assertEquals(1, StandInServer.posts("/banners/api_getbanner/53/1").size());
		AlertDialog banner = ShadowAlertDialog.getLatestAlertDialog();
		// The popup's image view is found inside the alert's custom view by its tag, which equals
		// its image URL.
		ImageView image = (ImageView) banner.findViewById(android.R.id.custom).findViewWithTag(
				"http://www.banners.example/banners/image/53.png");
		assertEquals(240, imageWidth(image));
		// The first finish only queued the download. This call runs it and sets the 320-wide
		// picture.
		Background.finish();
		assertEquals(320, imageWidth(image));

		image.performClick();
		Intent view = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.banners.example/apps/53", view.getDataString());
		// The click report goes out on a background task, so it must run before the stat post can
		// be read.
		Background.finish();
		Map<String, String> click = StandInServer.posts("/banners/stat/53").get(0).form;
		assertEquals("53", click.get("app_id"));
		assertEquals("1.0", click.get("app_version"));
		assertEquals(null, click.get("account"));

		banner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dismissal posted to the main looper take effect before checking the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(banner.isShowing());
	}

	@Test
	public void popupBannerAsksForItsOwnApp() throws Exception {
		// Started directly, this screen asks with app id 50, unlike the menu's 53.
		Robolectric.setupActivity(PopUpMainActivity.class);
		Background.finish();
		assertEquals(1, StandInServer.posts("/banners/api_getbanner/50/1").size());
	}

	@Test
	public void popupBannerClosesLoadingWithoutServer() throws Exception {
		// Stopping the server before the activity starts makes the banner request fail.
		StandInServer.stop();
		Robolectric.setupActivity(PopUpMainActivity.class);
		Background.finish();
		// The loading dialog is the only one ever shown, and the failed request still closes it.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
	}

	@Test
	public void splashBannerShowsAndOpensItsUrl() throws Exception {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		Background.finish();
		Dialog splash = null;
		// Picks the dialog whose layout has banner_iv, which is SplashBanner's. If several match,
		// the last one wins.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(com.torsavia.splashbanner2s.R.id.banner_iv) != null)
				splash = dialog;
		}
		assertNotNull(splash);
		// The splash banner asks with app id 33.
		assertEquals(1, StandInServer.posts("/banners/api_getbanner/33/1").size());
		ImageView image = (ImageView) splash.findViewById(com.torsavia.splashbanner2s.R.id.banner_iv);
		assertEquals(240, imageWidth(image));
		Background.finish();
		assertEquals(320, imageWidth(image));

		splash.findViewById(com.torsavia.splashbanner2s.R.id.banner_btn_download).performClick();
		Intent view = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.banners.example/apps/33", view.getDataString());

		splash.findViewById(com.torsavia.splashbanner2s.R.id.banner_btn_close).performClick();
		assertFalse(splash.isShowing());
	}
}
