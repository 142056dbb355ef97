/*
 * Copies bytes from the remote server's stream to the client in 4096-byte chunks, flushing after
 * each one so data reaches the client without delay, until end of stream or an I/O error. Both
 * streams are then closed, which for socket streams closes the client connection that
 * FilteredRelay is reading.
 */
package tw.com.mivono.nga.socks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

import tw.com.mivono.nga.IoUtils;

/**
 * 將遠端伺服器之封包中繼到Client。
 */
public class RemoteToClientPipe implements Runnable {

    private InputStream input;
    private OutputStream output;
    private Logger logger = Logger.getRootLogger();

    /**
     * 建立在一對串流之間執行中繼之新的物件。
     * 
     * @param out
     *            將發送封包到位置之目標Outputstream。
     * @param in
     *            獲取發送給此端點的封包之Inputstream。
     */
    public RemoteToClientPipe(OutputStream out, InputStream in) {
        this.output = out;
        this.input = in;
    }

    @Override
    public void run() {
        byte[] buf = new byte[4096];

        int len;

        try {
            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
                output.flush();

            }
            output.flush();
        } catch (IOException e) {
            // Logged only at debug level, since a closed connection is the normal way this loop
            // ends.
            logger.debug("", e);
        } finally {
            IoUtils.closeQuietly(input);
            IoUtils.closeQuietly(output);
        }

    }

}
