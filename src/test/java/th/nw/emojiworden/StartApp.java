/*
 * Walks the launch flow and prints what appears instead of asserting. It starts the launcher
 * activity from the package's launch intent, runs its tasks, and advances the main looper three
 * seconds so the title can hand over. It then starts whatever the title started, runs two rounds
 * of tasks, and lists every dialog shown and whether it is still open. show builds each screen
 * through setup and prints every text view in it, walking the view tree depth first.
 */
package th.nw.emojiworden;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/**
 * Starts the app as Android would, under Robolectric, with the stand-in server running: not a test
 * (surefire leaves it out by its name), run by the README's start command with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Background.hold();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity title = show(launch);
		Background.finish();
		// Three seconds is the delay after which TitleActivityTest expects the title to open the
		// menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println("title finished: " + title.isFinishing());

		show(shadowOf(title).getNextStartedActivity());
		Background.finish();
		// The first round delivers the banner replies. The second runs the image downloads those
		// replies queued.
		Background.finish();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			System.out.println("dialog: " + dialog.getClass().getSimpleName() + (dialog.isShowing() ? ", showing" : ", closed"));
	}

	private static Activity show(Intent intent) throws Exception {
		// The class named in the intent must extend Activity, or asSubclass throws.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		System.out.println("screen: " + screen.getSimpleName());
		printTexts(activity.getWindow().getDecorView().findViewById(android.R.id.content));
		return activity;
	}

	private static void printTexts(View view) {
		// Buttons are TextViews too, so their labels print as well.
		if (view instanceof TextView)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
