/*
 * Checks the SOCKS4 request parser and the reply encoder against hand-built byte arrays.
 */
package tw.com.mivono.nga.socks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.InetAddress;

import org.junit.Test;

public class SocksRequestTest {

	/**
	 * Builds a 64-byte SOCKS4 request: version 4, command 1, port 0x1F90 = 8080 big-endian, then
	 * the four address bytes. The user id follows, then a zero terminator left by skipping a byte,
	 * then the host name. Unused bytes stay zero.
	 */
	static byte[] request(int a, int b, int c, int d, String user, String host) {
		byte[] raw = new byte[64];
		byte[] head = { 4, 1, 0x1F, (byte) 0x90, (byte) a, (byte) b, (byte) c, (byte) d };
		System.arraycopy(head, 0, raw, 0, 8);
		int pos = 8;
		for (byte x : user.getBytes())
			raw[pos++] = x;
		pos++;
		for (byte x : host.getBytes())
			raw[pos++] = x;
		return raw;
	}

	@Test
	public void readsSocks4AndSocks4aWithAndWithoutUserId() throws Exception {
		SocksRequest v4 = new SocksRequest(request(127, 0, 0, 1, "", ""));
		assertEquals(1, v4.getCommand());
		assertEquals(8080, v4.getPort());
		assertEquals(InetAddress.getByName("127.0.0.1"), v4.getAddress());
		// SOCKS4a: address 0.0.0.x, host name after the user id
		assertEquals(InetAddress.getByName("127.0.0.1"), new SocksRequest(request(0, 0, 0, 1, "", "127.0.0.1")).getAddress());
		// A non-empty user id pushes the host name further along, and it must still be found.
		assertEquals(InetAddress.getByName("127.0.0.1"), new SocksRequest(request(0, 0, 0, 1, "bob", "127.0.0.1")).getAddress());
	}

	@Test
	public void replyBytes() throws Exception {
		SocksReply reply = new SocksReply();
		reply.setStatus((byte) 0x5A);
		reply.setPort(8080);
		reply.setAddress(InetAddress.getByName("10.1.2.3"));
		// The reply is a zero byte, the status, port 8080 as 0x1F 0x90 and the four address bytes.
		assertArrayEquals(new byte[] { 0, 0x5A, 0x1F, (byte) 0x90, 10, 1, 2, 3 }, reply.toBytes());
		reply.setAddress(null);
		// A null address is written as four zero bytes.
		assertArrayEquals(new byte[] { 0, 0x5A, 0x1F, (byte) 0x90, 0, 0, 0, 0 }, reply.toBytes());
	}
}
