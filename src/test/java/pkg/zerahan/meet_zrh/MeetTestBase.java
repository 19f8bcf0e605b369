/*
 * Each test in a subclass starts with a fresh AppHost and an Act_Main that already holds one meet,
 * and host.backend is stopped after the test.
 */
package pkg.zerahan.meet_zrh;

import org.junit.After;
import org.junit.Before;

/** Tests that begin as the manager of a new meet, 산악회, on a phone with the backend stand-in running. */
public abstract class MeetTestBase {
	protected AppHost host;
	protected Act_Main main;

	@Before
	public void startWithAMeet() throws Exception {
		host = new AppHost("01012345678", "admob:5");
		main = MeetJobsTest.userWithAMeet(host, "산악회");
	}

	@After
	public void stopBackend() {
		host.backend.stop();
	}
}
