package tw.com.mivono.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import tw.com.mivono.nga.settings.registry.RegistryStore;

public class RegistryTest {

	@Test
	public void heartbeatPutsProxyBack() throws Exception {
		TestSupport.reset();
		assertNull(RegistryStore.read());
		RegistryStore.write("20160526");
		assertEquals("20160526", RegistryStore.read());
		RegistryStore.init();
		assertEquals("socks=127.0.0.1:17920", FirstRunTest.readProxyServer());
		new ProcessBuilder("reg", "add", "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", "/v", "ProxyServer", "/t", "REG_SZ", "/d", "other:80", "/f").start().waitFor();
		assertEquals("other:80", FirstRunTest.readProxyServer());
		RegistryStore.check();
		assertEquals("socks=127.0.0.1:17920", FirstRunTest.readProxyServer());
	}
}
