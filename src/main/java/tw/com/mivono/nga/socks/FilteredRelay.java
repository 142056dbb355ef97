/*
 * Copies a client's bytes to the remote server and checks each chunk it reads against a shared
 * RequestFilter. When a chunk is blocked, the filter's redirect response goes to the client and
 * the relay ends. On Windows XP only, an active schedule or break sends a blocked or paused HTML
 * page instead and returns without relaying. RemoteToClientPipe handles the opposite direction;
 * the early exits here close remoteIn so that a pipe reading it stops too.
 */
package tw.com.mivono.nga.socks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.log4j.Logger;

import tw.com.mivono.nga.IoUtils;
import tw.com.mivono.nga.database.FilterHolder;
import tw.com.mivono.nga.database.RequestFilter;
import tw.com.mivono.nga.service.ServiceManager;

/**
 * 將Client之請求中繼到遠端伺服器。 依據過濾器攔截封包。
 */
public class FilteredRelay implements Runnable {
    private InputStream clientIn;
    private InputStream remoteIn;
    private OutputStream clientOut;
    private OutputStream remoteOut;
    private static Logger logger = Logger.getRootLogger();
    /**
     * Static and filled lazily on the first run, then shared by every relay.
     */
    private static RequestFilter filter;

    /**
     * 建立FilteredRelay。
     * 
     * @param clientIn
     *            目標Client之InputStream。
     * @param remoteOut
     *            目標伺服器之OutputStream。
     * @param clientOut
     *            目標Client之OutputStream。
     * @param remoteIn
     *            目標伺服器之InputStream。
     */
    public FilteredRelay(InputStream clientIn, OutputStream remoteOut, OutputStream clientOut, InputStream remoteIn) {
        this.clientIn = clientIn;
        this.remoteIn = remoteIn;
        this.clientOut = clientOut;
        this.remoteOut = remoteOut;
    }

    @Override
    public void run() {
        ServiceManager sm = ServiceManager.getInstance();
        // The property must equal this exact text; any other system skips both time checks.
        if (System.getProperty("os.name").equals("Windows XP")) {
            // The schedule is checked before the break, so when both are active the client gets
            // the blocked page.
            if (sm.isScheduleActive()) {
                logger.warn("目前為禁止時段");
                try {
                    clientOut.write(ServiceManager.getBlockedPageHtml().getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    logger.debug("", e);
                } catch (IOException e) {
                    logger.debug("", e);
                } finally {
                    IoUtils.closeQuietly(clientOut);
                    IoUtils.closeQuietly(remoteIn);
                }
                return;

            }

            if (sm.isBreakActive()) {
                logger.warn("目前為停歇時間");
                try {
                    clientOut.write(ServiceManager.getPausedPageHtml().getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    logger.debug("", e);
                } catch (IOException e) {
                    logger.debug("", e);
                } finally {
                    IoUtils.closeQuietly(clientOut);
                    IoUtils.closeQuietly(remoteIn);
                }
                return;
            }
        }
        if (filter == null) {
            filter = FilterHolder.getFilter();
        }

        byte[] buf = new byte[4096];
        int len;
        try {
            // The test is ">= 0", so a zero-length read simply loops again; only -1 ends the
            // relay.
            while ((len = clientIn.read(buf)) >= 0) {
                // Arrays.copyOf trims the buffer to the bytes actually read, so leftover bytes
                // from a longer earlier read are not checked.
                if (filter.isBlocked(Arrays.copyOf(buf, len))) {
                    String redirect = filter.getRedirectResponse();
                    clientOut.write(redirect.getBytes("utf-8"));
                    IoUtils.closeQuietly(clientOut);
                    IoUtils.closeQuietly(remoteIn);
                    break;
                }
                // A chunk is forwarded only after it passes the filter.
                remoteOut.write(buf, 0, len);
                remoteOut.flush();
            }

        } catch (IOException e) {
           logger.debug("", e);
        } finally {
            // Runs on every exit from the loop, including after a block, so the client input and
            // the server output are always released.
            IoUtils.closeQuietly(clientIn);
            IoUtils.closeQuietly(remoteOut);
        }
    }
}
