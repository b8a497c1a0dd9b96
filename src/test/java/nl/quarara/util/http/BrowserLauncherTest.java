/*
 * Runs both BrowserLauncher variants against a stub that logs each URL it is given, and checks
 * that two calls each exit with 0 and are logged in order.
 */
package nl.quarara.util.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Both launchers, with stubs/netscape first on PATH (see the pom). */
class BrowserLauncherTest {

	interface Launcher {
		Process displayURL(String url) throws Exception;
	}

	private static void opensTwoPages(Launcher launcher) throws Exception {
		// NETSCAPE_LOG names the file the stub appends to; it must be set, or Paths.get gets null
		// and fails.
		Path log = Paths.get(System.getenv("NETSCAPE_LOG"));
		// Clears anything left by the other test so the log holds only these two URLs.
		Files.deleteIfExists(log);
		assertEquals(0, launcher.displayURL("http://localhost/a").waitFor());
		assertEquals(0, launcher.displayURL("http://localhost/b").waitFor());
		assertEquals(List.of("http://localhost/a", "http://localhost/b"), Files.readAllLines(log));
	}

	@Test
	void httpLauncherOpensPages() throws Exception {
		opensTwoPages(BrowserLauncher::displayURL);
	}

	@Test
	void requestDispatcherLauncherOpensPages() throws Exception {
		opensTwoPages(nl.quarara.util.socket.requestdispatcher.BrowserLauncher::displayURL);
	}
}
