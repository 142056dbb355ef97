/*
 * Runs the program's filtering end to end against a local HTTP server, which serves the block
 * database at /new_nga.txt and a fixed page body at every other path. serve swaps the database
 * text the server returns, blocked feeds a minimal HTTP request to the current UrlBlockFilter, and
 * throughProxy talks SOCKS4 to a ProxyServer. The tests share the server, the filter held by
 * FilterHolder, the stored lists and the saved settings.
 */
package tw.com.mivono.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import tw.com.mivono.nga.database.BlacklistManager;
import tw.com.mivono.nga.database.BlacklistUpdater;
import tw.com.mivono.nga.database.FilterHolder;
import tw.com.mivono.nga.database.UrlBlockFilter;
import tw.com.mivono.nga.database.UrlFilter;
import tw.com.mivono.nga.database.model.BlockedLog;
import tw.com.mivono.nga.service.ServiceManager;
import tw.com.mivono.nga.socks.ProxyServer;
import tw.com.mivono.nga.ui.BlockerPanel;
import tw.com.mivono.nga.ui.TimeSetPanel;

/**
 * The block database from the site, the block and trust lists, the categories and the SOCKS proxy,
 * as the program joins them.
 */
public class FilteringTest {
	static HttpServer site;
	/**
	 * The handler reads this on every request, so a call to serve takes effect at the next
	 * download.
	 */
	static String database;

	@BeforeClass
	public static void setUp() throws Exception {
		TestSupport.reset();
		// Port 0 lets the system pick a free port, which is read back to build Portal.newNgaUrl.
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] body = ex.getRequestURI().getPath().equals("/new_nga.txt") ? database.getBytes("UTF-8") : "page body".getBytes();
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		site.start();
		Portal.newNgaUrl = "http://127.0.0.1:" + site.getAddress().getPort() + "/new_nga.txt";
		serve("20161201", "adult.example 1", "game.example 5");
	}

	static void serve(String version, String... entries) throws Exception {
		StringBuilder json = new StringBuilder("[");
		for (String e : entries) {
			String[] p = e.split(" ");
			// Each entry "host code" becomes ["<encrypted host>","code"]; the first gets no
			// leading comma because the builder then holds only "[".
			json.append(json.length() > 1 ? "," : "").append("[\"").append(TestSupport.encryptUrl(p[0])).append("\",\"").append(p[1]).append("\"]");
		}
		// The layout is a version line, a second fixed line, then the JSON array of entries.
		database = version + "\n20160526\n" + json + "]\n";
	}

	static boolean blocked(String host) {
		// The filter gets the raw bytes a browser would send: the request line, the Host header
		// and the blank line that ends the headers.
		return ((UrlBlockFilter) FilterHolder.getFilter()).isBlocked(("GET /index.html HTTP/1.1\r\nHost: " + host + "\r\n\r\n").getBytes());
	}

	@Test
	public void blockDatabaseDownloadAndRules() throws Exception {
		assertTrue(blocked("adult.example"));
		assertFalse(blocked("fine.example"));
		// The served version equals the one already loaded, and downloadDatabase returns "1"
		// instead of a version.
		assertEquals("1", new BlacklistUpdater().downloadDatabase());

		// The entries are out of prefix order, with zzz.example first; the asserts below need all
		// four rules to be found.
		serve("20161202", "zzz.example 2", "adult.example 1", "game.example 5", "new.example 3");
		assertEquals("20161202", new BlacklistUpdater().downloadDatabase());
		assertEquals(4, UrlFilter.ruleList.size());
		assertTrue(blocked("new.example"));
		assertTrue(blocked("zzz.example"));
		assertTrue(blocked("game.example"));

		// Nothing accepts connections on port 1; downloadDatabase then returns "3", and the
		// working URL is put back for the other tests.
		Portal.newNgaUrl = "http://127.0.0.1:1/new_nga.txt";
		assertEquals("3", new BlacklistUpdater().downloadDatabase());
		Portal.newNgaUrl = "http://127.0.0.1:" + site.getAddress().getPort() + "/new_nga.txt";
	}

	@Test
	public void categoriesSavedInBlockerPanel() throws Exception {
		FilterHolder.getFilter();
		TimeSetPanel breakTab = new TimeSetPanel(); // 功能設定 builds both tabs at once
		BlockerPanel panel = new BlockerPanel();
		((JCheckBox) TestSupport.get(panel, "gameCheck")).setSelected(false);
		// The save runs as the button's action event; TestSupport.get reads the panel's private
		// fields.
		panel.actionPerformed(new ActionEvent(TestSupport.get(panel, "saveButton"), 0, ""));
		assertTrue(TestSupport.sawMessage("設定儲存成功"));
		// Turning the game category off unblocks game.example at once, while category 1 stays
		// blocked.
		assertFalse(blocked("game.example"));
		assertTrue(blocked("adult.example"));
		((JCheckBox) TestSupport.get(breakTab, "cutoffBox")).setSelected(true);
		((JSpinner) TestSupport.get(breakTab, "cutoffSpinner")).setValue(5);
		breakTab.actionPerformed(new ActionEvent(TestSupport.get(breakTab, "saveButton"), 0, ""));
		assertEquals(5, ((JSpinner) TestSupport.get(new TimeSetPanel(), "cutoffSpinner")).getValue());
		// Saving the break tab must not undo the category change: a new BlockerPanel still leaves
		// game.example unblocked.
		panel = new BlockerPanel();
		assertFalse(blocked("game.example"));
		((JCheckBox) TestSupport.get(panel, "gameCheck")).setSelected(true);
		panel.actionPerformed(new ActionEvent(TestSupport.get(panel, "saveButton"), 0, ""));
		assertTrue(blocked("game.example"));
	}

	@Test
	public void blockAndTrustLists() throws Exception {
		FilterHolder.getFilter();
		BlacklistManager lists = new BlacklistManager();
		lists.addToBlacklist("http://mine.example/bad");
		assertTrue(blocked("mine.example/bad"));
		new BlacklistManager().addToBlacklist("mine.example/bad");
		assertTrue(TestSupport.sawMessage("此網址已經存在"));
		new BlacklistManager().removeFromBlacklist(new Object[] { "mine.example/bad" });
		assertFalse(blocked("mine.example/bad"));
		// Reloading the list files shows the removal was written out as well as made in memory.
		UrlBlockFilter.loadBlacklistFiles();
		assertFalse(blocked("mine.example/bad"));

		new BlacklistManager().addToWhitelist("https://adult.example");
		// A trust-list entry overrides the category rule that blocks adult.example.
		assertFalse(blocked("adult.example"));
		((UrlBlockFilter) FilterHolder.getFilter()).setBlockAll(true);
		// With block-all on, any host not on the trust list is blocked, such as fine.example,
		// while the trusted adult.example still passes.
		assertFalse(blocked("adult.example"));
		assertTrue(blocked("fine.example"));
		((UrlBlockFilter) FilterHolder.getFilter()).setBlockAll(false);
		new BlacklistManager().removeFromWhitelist(new Object[] { "adult.example" });
		assertTrue(blocked("adult.example"));
	}

	@Test
	public void oneManagerEditsTwiceAndRemovesSeveral() throws Exception {
		FilterHolder.getFilter();
		BlacklistManager lists = new BlacklistManager();
		lists.addToBlacklist("one.example");
		lists.addToBlacklist("two.example");
		lists.addToWhitelist("one.example");
		lists.addToWhitelist("two.example");
		lists.loadBlacklist();
		// One manager keeps working after several edits: its loaded block list holds exactly the
		// two additions.
		assertEquals(2, ((List) TestSupport.get(lists, "blacklist")).size());
		// Removing several entries at once, in an order other than the insertion order, must leave
		// both lists empty when a fresh manager reads them back.
		lists.removeFromBlacklist(new Object[] { "two.example", "one.example" });
		lists.removeFromWhitelist(new Object[] { "two.example", "one.example" });
		BlacklistManager fresh = new BlacklistManager();
		fresh.loadBlacklist();
		fresh.loadWhitelist();
		assertTrue(((List) TestSupport.get(fresh, "blacklist")).isEmpty());
		assertTrue(((List) TestSupport.get(fresh, "whitelist")).isEmpty());
	}

	static String throughProxy(int proxyPort, String host) throws Exception {
		Socket socket = new Socket("127.0.0.1", proxyPort);
		OutputStream out = socket.getOutputStream();
		int port = site.getAddress().getPort();
		out.write(new byte[] { 4, 1, (byte) (port >> 8), (byte) port, 127, 0, 0, 1, 0 });
		InputStream in = socket.getInputStream();
		byte[] reply = new byte[8];
		assertEquals(8, in.read(reply));
		// 0x5A in the reply's second byte means the request was granted.
		assertEquals(0x5A, reply[1]);
		out.write(("GET /index.html HTTP/1.1\r\nHost: " + host + "\r\nConnection: close\r\n\r\n").getBytes());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Reads until the connection closes, which the Connection: close header asks the server to
		// do.
		while ((n = in.read(buf)) > 0)
			body.write(buf, 0, n);
		socket.close();
		return body.toString("UTF-8");
	}

	@Test
	public void socksProxyRelaysBlocksAndRecords() throws Exception {
		// Binding port 0 and closing the socket again yields a free port number for the proxy.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		new ProxyServer(port);
		assertTrue(throughProxy(port, "fine.example").contains("page body"));
		String denied = throughProxy(port, "adult.example");
		// A blocked page is answered with a 301 redirect whose target names the denied page and
		// the category, type=1 for adult.example.
		assertTrue(denied.startsWith("HTTP/1.1 301"));
		assertTrue(denied.contains("guard.example/denied.php") && denied.contains("type=1"));

		// Records come from today's log database, which BlockedLogDao.insert picks by the time of
		// saving.
		List records = ServiceManager.getInstance().getRecordService().queryRecords(new Date());
		boolean sawBlocked = false, sawFine = false;
		for (Object o : records) {
			BlockedLog log = (BlockedLog) o;
			// The stored url is host plus path without a scheme, for blocked and passed pages
			// alike.
			sawBlocked |= log.getUrl().equals("adult.example/index.html") && log.isBlocked();
			sawFine |= log.getUrl().equals("fine.example/index.html") && !log.isBlocked();
		}
		assertTrue(sawBlocked && sawFine);
	}
}
