/*
 * Handles one accepted SOCKS connection. It reads the request, then acts on the command. Command 1
 * connects to the destination and starts two relay tasks on the shared executor. Command 2 opens a
 * listening port and hands off to BindRelay. Any other command gets a 0x5B reply, and the
 * connection is closed. Every reply is a SocksReply with version 0 and status 0x5A when granted or
 * 0x5B when rejected.
 */
package tw.com.mivono.nga.socks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.Executor;

import org.apache.log4j.Logger;

import tw.com.mivono.nga.IoUtils;

class SocksSession implements Runnable {
    private InputStream  clientIn;
    private OutputStream clientOut;

    private Executor     executor;
    private Logger logger = Logger.getRootLogger();

    /*
     * The Socks request starts with eight bytes: Field 1: VN the socks
     * protocol version number. Field 2: CD the command code, 0x01 for
     * establishing a connection and 0x02 for establishing a port binding.
     * Field 3-4: PORT the destination port. Field 5-8: IP the destination IP
     * addr. A NUL-terminated user-id follows.
     */

    public SocksSession(Executor executor, Socket socket) {
        this.executor = executor;
        try {
            this.clientIn = socket.getInputStream();
            this.clientOut = socket.getOutputStream();
        } catch (IOException e) {
            logger.warn("", e);
        }

    }

    @Override
    public void run() {
        byte[] b = new byte[8192];

        try {
            // A single read is assumed to hold the whole request. Bytes beyond it stay zero, and
            // SocksRequest relies on that to find its NUL terminators. End of stream before any
            // byte ends the session through the catch below.
            if (clientIn.read(b) == -1)
                throw new IOException();
            SocksRequest req = new SocksRequest(b);
            if (req.getCommand() == 1) {
              handleConnect(req);
            }
            else if (req.getCommand() == 2) {
              handleBind(req);
            }
            else {
                // unsupported command
                SocksReply msg = new SocksReply();
                msg.setVersion((byte) 0);
                msg.setStatus((byte) 0x5B); // 91, request rejected or failed.
                msg.setPort(req.getPort());
                msg.setAddress(req.getAddress());
                sendReply(msg);
                IoUtils.closeQuietly(clientOut);
            }
        } catch (IOException e) {
            logger.debug("", e);
            IoUtils.closeQuietly(clientOut);
        }

    }

    private void handleConnect(SocksRequest r) {
        SocksReply msg = new SocksReply();

        msg.setVersion((byte) 0);
        msg.setStatus((byte) 0x5A); // 90
        msg.setPort(r.getPort());
        msg.setAddress(r.getAddress());

        try {
            // The reply is sent only after the socket to the destination opens, so a failed
            // connect produces 0x5B rather than an early 0x5A.
            Socket socket = new Socket(r.getAddress(), r.getPort());
            OutputStream remoteOut = socket.getOutputStream();
            InputStream remoteIn = socket.getInputStream();
            sendReply(msg);

            // The two tasks run at the same time: RemoteToClientPipe copies server to client, and
            // FilteredRelay copies client to server through the filter. Neither one blocks this
            // method.
            executor.execute(new RemoteToClientPipe(clientOut, remoteIn));
            executor.execute(new FilteredRelay(clientIn, remoteOut, clientOut, remoteIn));
        } catch (Exception e) {
            logger.debug("", e);
            msg.setStatus((byte) 0x5B); // 91
            sendReply(msg);
            IoUtils.closeQuietly(clientOut);
        }
    }

    private void handleBind(final SocksRequest r) {
        SocksReply msg = new SocksReply();
        msg.setVersion((byte) 0);
        msg.setStatus((byte) 0x5A); // 90

        // A null address makes toBytes fill the four address bytes with zeros.
        msg.setAddress(null);
        ServerSocket bindSocket = null;
        try {
            // Port 0 lets the system pick a free port; it goes into the reply so the client knows
            // where the peer should connect.
            bindSocket = new ServerSocket(0); // BIND to any local port
            msg.setPort(bindSocket.getLocalPort());

            // BindRelay does all its work in its constructor, so this call blocks the pool thread
            // until a peer connects and the pipes start.
            new BindRelay(clientIn, clientOut, bindSocket, r.getAddress(), msg);

        } catch (IOException e) {
          logger.debug("", e);
          msg.setStatus((byte) 0x5B); // 91
          sendReply(msg);
        } 
    }

    private void sendReply(SocksReply msg) {
        try {
            clientOut.write(msg.toBytes());
            clientOut.flush();
        } catch (SocketException e) {
          // SocketException is a subclass of IOException, so it must be caught first. A reset
          // client connection is expected, so it is logged only at debug level.
          logger.debug("",e);
        }
        catch (IOException e) {
            logger.warn("", e);
        }
    }
}
