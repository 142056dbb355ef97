/*
 * Overwrites the system proxy with another value and checks that a single run of the connection
 * check task writes the local SOCKS proxy back.
 */
package tw.com.mivono.nga;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import tw.com.mivono.nga.settings.Bootstrap;

public class RegistryTest {

	@Test
	public void heartbeatPutsProxyBack() throws Exception {
		TestSupport.reset();
		Bootstrap.init();
		new ProcessBuilder("reg", "add", TestSupport.INTERNET_SETTINGS, "/v", "ProxyServer", "/t", "REG_SZ", "/d", "other:80", "/f").start().waitFor();
		new ConnectionCheckTask().run();
		assertEquals("socks=127.0.0.1:17920", TestSupport.readRegistry(TestSupport.INTERNET_SETTINGS, "ProxyServer"));
	}
}
