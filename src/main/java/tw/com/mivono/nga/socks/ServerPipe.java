package tw.com.mivono.nga.socks;

import java.io.IOException;

import tw.com.mivono.nga.IoUtils;

class ServerPipe extends Thread {
    final BindRelay r;

    ServerPipe(BindRelay r) {
        super();
        this.r = r;
    }

    @Override
    public void run() {
        byte[] buf = new byte[4096];
        int len;

        try {
            while ((len = r.socketIn.read(buf)) != -1) {
                r.clientOut.write(buf, 0, len);
                r.clientOut.flush();
            }
            r.clientOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(r.socketIn);
            IoUtils.closeQuietly(r.clientOut);
        }
    }
}
