/*
 * hold must run before the screen under test starts its tasks, and before finish, whose executor
 * field is otherwise null. A task started from onPostExecute, such as the banner image download,
 * waits until the next finish call.
 */
package th.nw.emojiworden;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Holds the app's AsyncTasks until a test lets them run, then runs what they handed to the main thread. */
final class Background {

	private static PausedExecutorService sTasks;

	static void hold() {
		sTasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(sTasks);
	}

	static void finish() {
		sTasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
