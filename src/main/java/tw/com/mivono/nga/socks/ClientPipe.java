/*
 * A thread that copies bytes from a BindRelay's client input to its peer socket output in
 * 4096-byte chunks, flushing after each one, until end of stream or an error. It then closes both
 * streams.
 */
package tw.com.mivono.nga.socks;

import java.io.IOException;

import tw.com.mivono.nga.IoUtils;

class ClientPipe extends Thread {
    final BindRelay r;

    ClientPipe(BindRelay r) {
        super();
        this.r = r;
    }

    @Override
    public void run() {
        byte[] buf = new byte[4096];
        int len;

        try {
            while ((len = r.clientIn.read(buf)) != -1) {
                r.socketOut.write(buf, 0, len);
                r.socketOut.flush();

            }
            r.socketOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(r.clientIn);
            IoUtils.closeQuietly(r.socketOut);
        }
    }
}
