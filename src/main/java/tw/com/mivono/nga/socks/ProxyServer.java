/*
 * Accepts client connections on a loopback-only port and hands each one to a SocksSession run on a
 * cached thread pool; the session also uses that pool for its relay tasks. The constructor binds
 * the socket and starts a daemon accept thread, so the server does not keep the JVM alive. Binding
 * failures are rethrown unchanged through sneakyThrow.
 */
package tw.com.mivono.nga.socks;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * 代理伺服器偵聽指定連接埠以接受Client之連接，並為每個連接建立會話以與遠端伺服器連接。
 */
public class ProxyServer implements Runnable {

    private ServerSocket serverSocket;
    private Executor executor;
    private boolean running;
    private Thread thread;
    private Logger logger = Logger.getRootLogger();

    /**
     * 在本地機器上利用指定的連接埠號碼啟動代理伺服器。
     * 
     * @param port
     *            將代理伺服器繫結到的連接埠號碼。
     */
    public ProxyServer(int port) {

        try {
            executor = Executors.newCachedThreadPool();
            // A backlog of 0 selects the implementation default. Binding to the loopback address
            // keeps other hosts from connecting.
            serverSocket = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
            thread = new Thread(this);
            thread.setName("NGA ProxyServer");
            thread.setDaemon(true);
            thread.start();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

    }

    @Override
    public void run() {
        Socket clientSocket = null;
        running = true;
        while (running) {
            try {
                clientSocket = serverSocket.accept();
                SocksSession session = new SocksSession(executor, clientSocket);
                executor.execute(session);
            } catch (Exception e) {
                logger.warn("", e);
            }
        }
    }

    // rethrows the original exception unchanged, even a checked one
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
