/*
 * Serves a SOCKS BIND request entirely within its constructor. It sends the first reply, waits for
 * a single incoming connection on the given server socket, and compares that connection's source
 * address with the address from the request. On a match it sends the reply again and starts two
 * threads that copy bytes in each direction; ClientPipe reads this object's stream fields
 * directly. On a mismatch or an I/O failure it sends status 0x5B and closes the client streams.
 */
package tw.com.mivono.nga.socks;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import tw.com.mivono.nga.IoUtils;

public class BindRelay {
    InputStream socketIn;

    InputStream clientIn;

    OutputStream clientOut;

    OutputStream socketOut;

    public BindRelay(InputStream clientIn, OutputStream clientOut, ServerSocket serverSocket, InetAddress bindIp,
            SocksReply msg) {
        this.clientIn = clientIn;
        this.clientOut = clientOut;

        // first reply: the bound port is ready.
        sendReply(msg);
        try {
            // Blocks the calling thread until a peer connects.
            Socket socket = serverSocket.accept(); // accept only one time
            if (socket.getInetAddress().equals(bindIp)) {
            	// The second reply tells the client that the peer has connected. The same msg
            	// object is reused, so its port and status are unchanged.
            	sendReply(msg);
                this.socketOut = new BufferedOutputStream(socket.getOutputStream()); 
                this.socketIn = new BufferedInputStream(socket.getInputStream());
                this.socketOut.flush();
                
                // socketOut and socketIn must be set before the pipes start, because both threads
                // read these fields.
                pipeServerToClient();
                pipeClientToServer();
            }
            else {
                // if their ip address do not meet, send the reply marked as rejected
                // and close all connections
                msg.setStatus((byte) 0x5B);
                sendReply(msg);
                socket.close();
                clientIn.close();
                clientOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            msg.setStatus((byte) 0x5B);
            sendReply(msg);
            IoUtils.closeQuietly(clientIn);
            IoUtils.closeQuietly(clientOut);
        }

    }

    private void sendReply(SocksReply msg) {
        try {
            clientOut.write(msg.toBytes());
            clientOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void pipeClientToServer() {
        ClientPipe pipe = new ClientPipe(this);
        pipe.start();
    }

    public void pipeServerToClient() {
        ServerPipe pipe = new ServerPipe(this);
        pipe.start();
    }

}
