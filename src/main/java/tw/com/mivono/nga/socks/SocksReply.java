package tw.com.mivono.nga.socks;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * The Socks reply is eight bytes:
 * Byte 1: version of the reply code, which should be 0
 * Byte 2: status of the reply, 90 for success and 91 for rejected or failed.
 * Bytes 3-4: destination port, high-order byte first.
 * Bytes 5-8: four bytes of destination IP, all zero when no IPv4 address is set.
 */
public class SocksReply {
	private byte version;
	private byte status;
	private int port;
	private InetAddress address;

	public void setVersion(byte version) {
		this.version = version;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setAddress(InetAddress address) {
		this.address = address;
	}

	public byte[] toBytes() {
		byte[] reply = new byte[8];

		reply[0] = version;
		reply[1] = status;
		ByteBuffer.wrap(reply, 2, 2).putShort((short) port);
		
		if (address instanceof Inet4Address) {
			byte[] ipbytes = ((Inet4Address) address).getAddress();
			for (int i = 0; i < ipbytes.length; i++) {
				reply[4 + i] = ipbytes[i];
			}
			return reply;
		}

		for (int i = 0; i < 4; i++)
			reply[4 + i] = 0;

		return reply;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("VN: ").append(version).append("\n");
		sb.append("CD: ").append(status).append("\n");
		sb.append("Port: ").append(port).append("\n");
		if (address == null)
			sb.append("Addr: 0.0.0.0\n");
		else
			sb.append("Addr: ").append(address.getHostAddress()).append("\n");

		return sb.toString();
	}
}
