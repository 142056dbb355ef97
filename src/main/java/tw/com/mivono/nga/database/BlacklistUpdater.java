/*
 * Downloads the blacklist database from Portal.newNgaUrl and checks whether the local encrypted
 * copy is already current. If it is not, stores the new version and data and triggers reloads. The
 * remote file is read as three lines: a version, a check line and a data line. updateDatabase
 * wraps downloadDatabase with a progress dialog, shown and hidden through ShowDialogTask and
 * HideDialogTask, then reports the result code to the user. loadBlockEntries separately refills a
 * static list shared by all instances, and getUpdateLogDate reads a date from an encrypted log
 * file.
 */
package tw.com.mivono.nga.database;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import tw.com.mivono.nga.EncryptedFileIO;
import tw.com.mivono.nga.IoUtils;
import tw.com.mivono.nga.Portal;
import tw.com.mivono.nga.database.h2.BlacklistItem;
import tw.com.mivono.nga.license.BlacklistReloader;
import tw.com.mivono.nga.license.EncryptedProperties;
import tw.com.mivono.nga.tray.TrayManager;
import tw.com.mivono.nga.ui.DatabaseUpdateDialog;

public class BlacklistUpdater {

    private Logger logger;
    /**
     * Told to reload with true after every new download, once the URL filter files have been
     * reloaded.
     */
    BlacklistReloader reloader = new BlacklistReloader();
    /**
     * Raw list of BlacklistItem shared by all instances; loadBlockEntries clears and refills this
     * same list object.
     */
    private static ArrayList blockEntries = new ArrayList();
    /**
     * Encrypted local copy: the first line is the version and the second the data line, as written
     * by downloadDatabase.
     */
    public static String blockDbPath = Portal.appDataPath + "/blacklist/blockdb";
    /**
     * Created lazily by updateDatabase and then reused; the show and hide tasks reach it through
     * this package-visible field.
     */
    DatabaseUpdateDialog dialog;

    public BlacklistUpdater() {
        logger = Logger.getRootLogger();
    }

    public void updateDatabase() {
        String version;

        if (dialog == null) {
            dialog = new DatabaseUpdateDialog();
        }
        // Showing and hiding are queued to the Swing event thread, while the download itself runs
        // on the calling thread between them.
        SwingUtilities.invokeLater(new ShowDialogTask(this));

        version = downloadDatabase();

        SwingUtilities.invokeLater(new HideDialogTask(this));

        // Result codes from downloadDatabase: "1" means the local copy is current, "3" means a
        // failure, and any other value is the version just stored.
        if (version.equals("1")) {
            JOptionPane.showMessageDialog(null, "資料庫版本為最新版");
        } else if (version.equals("3")) {
            JOptionPane.showMessageDialog(null, "資料庫連線失敗，請檢查連線是否正常");
        } else {
            TrayManager.getInstance().showDbUpdated(version);

            JOptionPane.showMessageDialog(null, "資料庫更新完成");
        }

    }

    public String getLocalVersion() {
        EncryptedProperties crypto = new EncryptedProperties();
        Properties p = crypto.load();
        return p.getProperty("dbversion");
    }

    /**
     * Returns "1", "3" or the new version string; when the copy is stale, it saves the version and
     * the file before the filter and reloader are refreshed.
     */
    public String downloadDatabase() {

        EncryptedProperties crypto = new EncryptedProperties();
        Properties p = crypto.load();
        BufferedReader br = null;
        File outFile = new File(blockDbPath);

        try {
            br = new BufferedReader(new InputStreamReader(new URL(Portal.newNgaUrl).openStream()));
            String version = br.readLine();
            String datachk = br.readLine();
            String data = br.readLine();
            // Drains the remaining lines; only the first three are used.
            while (br.readLine() != null) {
            }

            // 檢查本地檔案與伺服器資料是否為最新版
            EncryptedFileIO eio = new EncryptedFileIO();
            // outset is the summed length of the three remote lines; it is compared with the count
            // EncryptedFileIO gives for the local file and the check line.
            int outset = version.length() + datachk.length() + data.length();
            int outnew = eio.countDecryptedChars(outFile, datachk);

            // The download is skipped only when all three checks agree: the stored property
            // version, the file's first line and the length comparison.
            if (version.equals(p.getProperty("dbversion")) && this.isLocalVersionCurrent(eio, version) && outset == outnew) {
                return "1";
            } else {

                // The folder must exist before saveEncrypted writes blockDbPath inside it.
                File blacklistFolder = new File(Portal.appDataPath, "/blacklist");
                if (!blacklistFolder.exists()) {
                    blacklistFolder.mkdirs();
                }

                // The file holds version and data on two lines, so isLocalVersionCurrent can later
                // read the version back from its first line.
                crypto.save("dbversion", version);
                eio.saveEncrypted(version + "\n" + data, outFile);

                UrlBlockFilter.loadBlacklistFiles();

                reloader.reload(true);
                Portal.logger.info("已下載資料庫 " + version);
                return version;
            }

        } catch (Exception ex) {
            // Any failure ends here with code "3", including a missing remote line, since a null
            // from readLine makes the length sum throw.
            TrayManager.getInstance().showNetworkError();
            logger.warn("更新資料庫失敗", ex);
            return "3";
        } finally {
            IoUtils.closeQuietly(br);
        }
    }

    /**
     * Compares the first decrypted line of the local file with remoteVersion; a missing file, an
     * IOException or any other exception (such as an empty file) gives false.
     */
    private boolean isLocalVersionCurrent(EncryptedFileIO eio, String remoteVersion) {
        boolean sameVersion = false;
        File outFile = new File(blockDbPath);
        BufferedReader br = null;
        if (outFile.exists()) {
            try {
                br = new BufferedReader(new InputStreamReader(eio.openDecryptingStream(outFile)));
                sameVersion = br.readLine().equals(remoteVersion);
            } catch (IOException ex) {
                ex.printStackTrace();
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ex1) {
                        ex1.printStackTrace();
                    }
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            IoUtils.closeQuietly(br);
        }
        return sameVersion;
    }

    /**
     * Returns the second remote line, the one downloadDatabase reads as datachk.
     */
    public String getRemoteVersion() {
        try {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(new URL(Portal.newNgaUrl).openStream()));
                br.readLine();
                return br.readLine();
            } catch (Exception ex) {
                logger.warn("讀取版本資訊錯誤", ex);
                // The cause is logged here; the caller gets a new Exception with no message, which
                // sneakyThrow rethrows without a throws clause.
                throw new Exception();
            } finally {
                IoUtils.closeQuietly(br);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static ArrayList getBlockEntries() {
        return blockEntries;
    }

    /**
     * Each JSON row is [encrypted URL, code]. An exception stops the loop, and the rows added
     * before it stay in the list.
     */
    public static void loadBlockEntries(EncryptedFileIO eio, String aryTxt) {
        if (blockEntries.size() > 0) {
            blockEntries.clear();
        }

        Gson gson = new Gson();
        String[][] data = gson.fromJson(aryTxt, String[][].class);

        // 填充快取陣列（無 GUI 操作）
        try {
            for (int j = 0; j < data.length; j++) {
                int i = 0;
                BlacklistItem item = new BlacklistItem();
                String temp = eio.decryptString(data[j][i++]);
                int pos = temp.indexOf("://");
                if (pos >= 0) {
                    temp = temp.substring(pos + 3);
                }
                item.setUrl(temp);
                item.setCode(data[j][i++]);
                blockEntries.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the first decrypted line of log/update.log. Any error, including a missing file or
     * an empty first line, gives today's date instead.
     */
    public String getUpdateLogDate() {
        String lastupdate = "";
        File updateFolder = new File(Portal.appDataPath, "/log");
        if (!updateFolder.exists()) {
            updateFolder.mkdirs();
        }
        BufferedReader br = null;
        try {
            EncryptedFileIO eio = new EncryptedFileIO();
            br = new BufferedReader(new InputStreamReader(eio.openDecryptingStream(new File(updateFolder, "/update.log"))));
            lastupdate = br.readLine();
            // A yyyy-MM-dd date is exactly 10 characters, so shorter text is replaced with today's
            // date.
            if (lastupdate.length() < 10) {
                lastupdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            }
        } catch (Exception e) {
            lastupdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return lastupdate;

    }

    // 不宣告 throws 而拋出受檢例外
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown unchanged,
        // and callers can write throw sneakyThrow(x) to satisfy the compiler.
        throw (T) thrown;
    }
}
