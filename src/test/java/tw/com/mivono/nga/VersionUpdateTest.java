/*
 * Runs the update check against a local HTTP server on a free port that answers every path. The
 * version file's second line comes from the static newest field, which is changed between checks.
 * This lets one server serve both the up-to-date case and the new-version case. The notes window
 * opened in the second case must show only the text under the newest version's heading.
 */
package tw.com.mivono.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.InetSocketAddress;

import javax.swing.JTextArea;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import tw.com.mivono.nga.ui.VersionUpdate;

/**
 * The tray's 檢查NGA更新 against a site that serves the newest version and the release notes.
 */
public class VersionUpdateTest {
	/**
	 * The handler reads this on each request, so setting it before a check changes the answer.
	 */
	static String newest;

	/**
	 * Depth-first search for the first JTextArea in the component tree, returning null when there
	 * is none.
	 */
	static JTextArea findNotes(Container c) {
		for (Component child : c.getComponents()) {
			JTextArea found = child instanceof JTextArea ? (JTextArea) child : child instanceof Container ? findNotes((Container) child) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void latestVersionOrWindowWithItsNotes() throws Exception {
		TestSupport.reset();
		// Port 0 lets the system pick a free port, which is read back after start.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String path = ex.getRequestURI().getPath();
				// Every other path gets notes with two version blocks, and only the block for
				// 20170101 should be shown.
				String text = path.equals("/new_nga.txt") ? "20161201\n" + newest + "\n[]\n"
						: "notes\nVer.20170101\nNew rules.\n\nVer.20160526\nFirst release.\n\n";
				byte[] body = text.getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		site.start();
		int port = site.getAddress().getPort();
		Portal.newNgaUrl = "http://127.0.0.1:" + port + "/new_nga.txt";
		// the release notes' host is written in VersionUpdate: the site is reached as the http proxy
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));

		// With newest at 20160526, the check must report that the latest version is installed.
		newest = "20160526";
		VersionUpdate.checkForUpdate();
		assertTrue(TestSupport.sawMessage("您已安裝最新版本"));

		newest = "20170101";
		VersionUpdate.checkForUpdate();
		assertTrue(TestSupport.sawMessage("新版本已經提供下載，請立即更新"));
		VersionUpdate window = null;
		for (Window w : Window.getWindows())
			if (w instanceof VersionUpdate && w.isShowing())
				window = (VersionUpdate) w;
		// Only the text after the Ver.20170101 line, up to the next heading, is shown.
		assertEquals("New rules.\n\n", findNotes(window.getContentPane()).getText());
		window.dispose();
		site.stop(0);
	}
}
