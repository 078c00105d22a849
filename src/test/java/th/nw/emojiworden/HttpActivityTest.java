/*
 * Checks HttpActivity.GetData. With StandInServer up it returns true and posts the Coinstart value
 * as the coin field to the login path. With no server it returns false. The server is started only
 * in the test that needs it, and tearDown stops it either way.
 */
package th.nw.emojiworden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpActivityTest {

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	@Test
	public void reportsTheCoinsToTheLogin() throws Exception {
		StandInServer.start();
		HttpActivity report = new HttpActivity();
		report.Coinstart = "700";

		assertTrue(report.GetData());
		assertEquals("700", StandInServer.posts("/emoji/backend/accounts/login.xml").get(0).form.get("coin"));
	}

	@Test
	public void failsWithoutTheServer() {
		HttpActivity report = new HttpActivity();
		report.Coinstart = "700";

		assertFalse(report.GetData());
	}
}
