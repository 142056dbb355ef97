/*
 * Parses the opening bytes of a SOCKS4 or SOCKS4A request into a version, a command, a big-endian
 * port and a destination. When the first three address bytes are all zero, the request is treated
 * as SOCKS4A and the host name after the user-id is resolved. Otherwise the four address bytes are
 * used directly as an IPv4 address.
 */
package tw.com.mivono.nga.socks;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

class SocksRequest {
    private byte     version;
    private byte     command;
    private int      port;
    private InetAddress address;
    
    public SocksRequest(byte[] rawBytes) {
        version = rawBytes[0];
        command = rawBytes[1];
                
        // The two port bytes go into the low half of a four-byte buffer, so getInt yields 0 to
        // 65535 rather than a negative short. Example: bytes 0x1F and 0x90 give 8080.
        byte[] portbuf = new byte[4];
        portbuf[2] = rawBytes[2];
        portbuf[3] = rawBytes[3];
        
        port = ByteBuffer.wrap(portbuf).getInt();
        int socks4a = 1;
        
        // Only bytes 4 to 6 are tested, so an address of 0.0.0.x marks SOCKS4A whatever x is.
        for (int i = 4; i < 7; i++) {
            if (rawBytes[i] != 0)
                socks4a = 0;
        }
        if (socks4a == 0) {
            byte[] ipv4bytes = new byte[4];
            for (int i = 0; i < 4; i++) {
                ipv4bytes[i] = rawBytes[4 + i];
            }
            try {
                address = InetAddress.getByAddress(ipv4bytes);
            } catch (UnknownHostException e) {
            e.printStackTrace();
            }
        }else {
            // SOCKS4A
            int startPos = 8;
            // Skips the user-id, which starts at byte 8, up to its NUL terminator.
            while (rawBytes[startPos] != 0) {
                startPos++;
            }
            startPos += 1;
            // endPos starts one past startPos, so the name is taken to be at least one byte long.
            int endPos = startPos  + 1;
            // rawBytes must contain a NUL after the name; the session's zero-filled buffer
            // supplies one past the bytes read.
            while (rawBytes[endPos] != 0) {
                endPos++;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = startPos; i < endPos; i++) {
                sb.append((char) rawBytes[i]);
            }
            try {
                // If the lookup fails, address stays null.
                address = InetAddress.getByName(sb.toString());
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        
    }
    
    public byte getCommand() {
        return command;
    }
    
    public int getPort() {
        return port;
    }
    
    public InetAddress getAddress() {
        return address;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("VN: ").append(version).append("\n");
        sb.append("CD: ").append(command).append("\n");
        sb.append("Port: ").append(port).append("\n");
        sb.append("Addr: ").append(address.getHostAddress()).append("\n");
        
        return sb.toString();
    }
}
