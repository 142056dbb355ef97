/*
 * Turns the machine's network interfaces off and back on through netsh. Each pass lists interfaces
 * with "netsh interface show interface" and copies the output to adapter.log. It parses that table
 * for rows in the wanted admin state into the shared adapterNames list, runs "netsh interface set
 * interface" for each name, and then deletes the log. refresh() owns a one-thread scheduler that
 * runs DisconnectCheckTask every 30 seconds when ServiceManager reports a restriction at refresh
 * time, and it also disposes the countdown window that task creates. checkConnection() decides
 * when to restore: a failed connection re-enables adapters.
 */
package tw.com.mivono.nga.service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import tw.com.mivono.nga.IoUtils;
import tw.com.mivono.nga.Portal;
import tw.com.mivono.nga.ui.ShutdownCountdownWindow;

public class DisconnectService {

    private static Logger log = Logger.getRootLogger();
    /**
     * Shared scratch file for all netsh output, which saveOutput overwrites on every call.
     */
    public static String logPath = Portal.appDataPath + "/log" + "/adapter.log";
    /**
     * Replaced on each refresh(), and null when no restriction was active at the last refresh.
     */
    public static ScheduledExecutorService scheduler = null;
    /**
     * Filled afresh by each parse method and read by the loop right after it; it holds String
     * names in a raw list.
     */
    private static ArrayList adapterNames;
    /**
     * Created and replaced by DisconnectCheckTask, and disposed here on refresh.
     */
    static ShutdownCountdownWindow notifier;

    public static void refresh() {
        if (scheduler != null) {
            // shutdown() lets a check already running finish but starts no further runs.
            scheduler.shutdown();
            scheduler = null;
        }

        if (notifier != null) {
            // The window's timer is stopped before disposal so it cannot fire on a disposed
            // window; a finished countdown has none left.
            if (notifier.getTimer() != null) {
                notifier.getTimer().stop();
            }
            notifier.dispose();
            notifier = null;
        }

        if (ServiceManager.getInstance().isRestricted()) {
            // The first check runs 30 seconds after refresh, then every 30 seconds.
            scheduler = Executors.newScheduledThreadPool(1);
            scheduler.scheduleAtFixedRate(new DisconnectCheckTask(), 30,
                    30, TimeUnit.SECONDS);
        }
    }

    public static void disableAdapters() {
        try {
            queryAdapters();
            File logFile = new File(logPath);
            // The adapter list is read from the listing before the loop, because each
            // disableAdapter call below overwrites this file with its own output.
            parseEnabledAdapters(logFile);
            for (String name : (ArrayList<String>) adapterNames) {
                disableAdapter(name);

            }
            if (logFile.exists()) {
                logFile.delete();
            }
        } catch (Exception ex) {
            log.warn(ex);
        }
    }

    public static void enableAdapters() {
        try {

            queryAdapters();
            File logFile = new File(logPath);
            parseDisabledAdapters(logFile);
            for (String name : (ArrayList<String>) adapterNames) {
                enableAdapter(name);
            }
            if (logFile.exists()) {
                logFile.delete();
            }
        } catch (Exception ex) {
            log.warn(ex);
        }
    }

    private static void queryAdapters() {
        Process process = null;

        try {
            ArrayList command = new ArrayList<String>();
            // netsh interface show interface
            command.add("netsh");
            command.add("interface");
            command.add("show");
            command.add("interface");

            // Error text is merged into the same stream, so it also lands in the log file.
            process = new ProcessBuilder(command).redirectErrorStream(true).
                    start();
            saveOutput(process);
        } catch (IOException ex) {
            log.warn("取得連線內容錯誤", ex);
        } finally {
            if (process != null) {
                process.destroy();
            }
            System.gc();
        }
    }

    private static void saveOutput(Process process) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = process.getInputStream();
            outputStream = new FileOutputStream(logPath);
            byte[] buffer = new byte[1024];
            int length = 0;
            // read blocks until the process writes or closes its output, so the copy waits for the
            // command to finish; a return of 0 or -1 ends the loop.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.close();
            inputStream.close();

        } catch (FileNotFoundException ex) {
            log.warn("", ex);
        } catch (IOException ex) {
            log.warn("", ex);
        } finally {
            IoUtils.closeQuietly(outputStream);
            IoUtils.closeQuietly(inputStream);
            System.gc();
        }
    }

    private static void parseEnabledAdapters(File logFile) throws IOException {
        boolean pastHeader = false;
        adapterNames = new ArrayList<String>();
        // The platform's native encoding is used to decode the saved console bytes.
        String fileEncoding = System.getProperty("sun.jnu.encoding");
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile), fileEncoding));
        String line = reader.readLine();

        while (line != null) {
            if (pastHeader) {
                // Columns are split on runs of five or more whitespace characters, so "A     B
                // C     D" gives four parts; any row that does not split into exactly four parts
                // is ignored.
                String[] columns = line.split("\\s{5,}");
                // The first column must equal this fixed Traditional Chinese text exactly, so a
                // listing in any other language yields no names and nothing is disabled.
                if (columns.length == 4 && columns[ 0].trim().equals("已啟用")) {
                    adapterNames.add(columns[ 3]);
                }
            }

            // The flag is set after the row check, so the dashed separator itself and every line
            // above it are never parsed.
            if (line.startsWith("----")) {
                pastHeader = true;
            }

            line = reader.readLine();
        }
        reader.close();
    }

    private static void parseDisabledAdapters(File logFile) throws IOException {
        boolean pastHeader = false;
        adapterNames = new ArrayList();
        String fileEncoding = System.getProperty("sun.jnu.encoding");
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile), fileEncoding));
        String line = reader.readLine();

        while (line != null) {
            if (pastHeader) {
                String[] columns = line.split("\\s{5,}");
                // Same parsing as parseEnabledAdapters, except rows are kept when the first column
                // carries the other fixed label.
                if (columns.length == 4 && columns[ 0].trim().equals("已停用")) {
                    adapterNames.add(columns[ 3]);
                }

            }

            if (line.startsWith("----")) {
                pastHeader = true;
            }

            line = reader.readLine();
        }
        reader.close();
    }

    private static void disableAdapter(String adapterName) {
        //netsh interface set interface name="無線網路" admin=disable
        Process process = null;
        try {
            // The name is put inside double quotes within one command string; the output goes to
            // the log file, and a failure to start is only logged.
            process = Runtime.getRuntime().exec("netsh interface set interface name=\"" + adapterName + "\" admin=disable");
            saveOutput(process);
        } catch (IOException ex) {
            log.warn("停用網卡失敗", ex);
        } finally {
            if (process != null) {
                process.destroy();
            }
            System.gc();
        }
    }

    private static void enableAdapter(String adapterName) {
        //netsh interface set interface name="無線網路" admin=enable
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("netsh interface set interface name=\"" + adapterName + "\" admin=enable");
            saveOutput(process);
        } catch (IOException ex) {
            log.warn("啟用網卡失敗", ex);
        } finally {
            if (process != null) {
                process.destroy();
            }
            System.gc();
        }
    }

    public static void checkConnection() {
        try {
            // 10 second timeout
            Socket socket = new Socket();
            // A TCP connect to port 80 with a 10,000 ms timeout serves as the connectivity test,
            // and success returns without touching any adapter.
            socket.connect(new InetSocketAddress("www.google.com", 80),
                    10000);
            socket.close();
            return;
        }// connected
        catch (IOException ex) {
            // Any connect failure, including an unresolved host or a timeout, re-enables every
            // adapter listed as disabled.
            enableAdapters();
        }// not connected
    }

    /**
     * Running the class directly disables adapters once.
     */
    public static void main(String[] args) {
        disableAdapters();
    }

}
