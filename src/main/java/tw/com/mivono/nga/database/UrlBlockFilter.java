package tw.com.mivono.nga.database;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Scanner;

import javax.swing.JOptionPane;

import tw.com.mivono.nga.EncryptedFileIO;
import tw.com.mivono.nga.IoUtils;
import tw.com.mivono.nga.Portal;
import tw.com.mivono.nga.config.Settings;
import tw.com.mivono.nga.database.model.BlockedLog;
import tw.com.mivono.nga.database.h2.BlacklistItem;
import tw.com.mivono.nga.log.AccessLogger;
import tw.com.mivono.nga.service.RecordService;
import tw.com.mivono.nga.service.ServiceManager;

/**
 * Decides per request whether to block, using the rules loaded into UrlFilter, and records each
 * decision through RecordService.
 */
public class UrlBlockFilter implements RequestFilter {
  private static Base64Codec decoder;
  private String lastUrl; // last blocked url
  private Settings config; // machine config
  private AccessLogger accessLogger;
  private RecordService recorder;
  public Integer blockType;
  private boolean logEnabled = false;
  private boolean blockAll = false;

  /**
   * Settings are read once here; later changes take effect only through the setters. Blacklist
   * files are loaded before whitelist files.
   */
  public UrlBlockFilter() {
    decoder = new Base64Codec();
    recorder = ServiceManager.getInstance().getRecordService();
    config = new Settings();
    config.load();
    logEnabled = config.isUpload();
    blockAll = config.isBlockAll();
    accessLogger = new AccessLogger();
    loadBlacklistFiles();
    loadWhitelistFiles();
  }

  /**
   * 讀取黑名單
   */
  public static void loadBlacklistFiles() {

    // Creates appDataPath/blacklist when missing. The UrlFilter blacklist is cleared before
    // refilling, so a reload drops entries no longer in the files.
    File file = new File(Portal.appDataPath + "/blacklist");

    if (!file.exists()) {
      file.mkdirs();
    }

    // 先全部刪除黑名單清單, 再重新放入
    UrlFilter.clearBlacklist();

    Closeable closeable = null;
    try {
      File blacklist = new File(file, "blacklist");
      BufferedReader reader = null;

      EncryptedFileIO serializer = new EncryptedFileIO();

      // 先試著讀User自訂黑名單
      if (blacklist.exists()) {
        try {
          reader = new BufferedReader(new InputStreamReader(serializer.openDecryptingStream(blacklist)));

          String line;

          while (true) {
            if ((line = reader.readLine()) == null) {
              break;
            }
            int slash = line.indexOf("://");
            if (slash < 0)
              UrlFilter.addBlacklist(line, -1);
            else
              UrlFilter.addBlacklist(line.substring(slash + 3), -1);
          }
          reader.close();
        } catch (IOException io) {
          // A user file that fails to read is deleted, so the next load starts without it.
          io.printStackTrace();
          IoUtils.closeQuietly(reader);
          blacklist.delete();
        }
      }

      // 再去從黑名單更新模組載我們的黑名單
      File blockDb = new File(BlacklistUpdater.blockDbPath);

      if (!blockDb.exists()) {
        // With no local block database it is downloaded instead of read, and no rules from it are
        // added in this call; state "3" is reported as a connection failure.
        String state = new BlacklistUpdater().downloadDatabase();
        if ("3".equals(state)) {
          JOptionPane.showMessageDialog(null, "連線失敗，請確定是否連上網路。", "更新", JOptionPane.WARNING_MESSAGE);
        }
      } else if (blockDb.exists()) {
        // The first line is skipped and only the second is parsed; a file with fewer lines adds no
        // rules.
        InputStream inputStream = serializer.openDecryptingStream(blockDb);

        BufferedReader blockDbReader = new BufferedReader(new InputStreamReader(inputStream));
        closeable = blockDbReader;
        // 跳過第一行
        blockDbReader.readLine();
        // 第二行是資料
        String content = blockDbReader.readLine();

        if (content != null) {
          BlacklistUpdater.loadBlockEntries(serializer, content);

          ArrayList<BlacklistItem> list = BlacklistUpdater.getBlockEntries();
          for (BlacklistItem item : list) {
            // A non-numeric code throws, is caught below, and stops adding the remaining entries.
            UrlFilter.addRule(item.getUrl(), Integer.parseInt(item.getCode()));
          }
        }
        blockDbReader.close();

      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      IoUtils.closeQuietly(closeable);
    }

  }

  /**
   * 讀取白名單
   */
  public static void loadWhitelistFiles() {
    File file = new File(Portal.appDataPath + "/blacklist");
    if (!file.exists()) {
      file.mkdirs();
    }

    try {
      File whitelist = new File(file, "whitelist");
      BufferedReader reader = null;

      if (whitelist.exists()) {
        try {
          EncryptedFileIO serializer = new EncryptedFileIO();

          reader = new BufferedReader(new InputStreamReader(serializer.openDecryptingStream(whitelist)));

          String line;

          while (true) {
            if ((line = reader.readLine()) == null) {
              break;
            }
            int slash = line.indexOf("://");
            if (slash < 0)
              UrlFilter.addWhitelist(line, -1);
            else
              UrlFilter.addWhitelist(line.substring(slash + 3), -1);
          }
          reader.close();
        } catch (IOException io) {
          io.printStackTrace();
          IoUtils.closeQuietly(reader);
          whitelist.delete();
        }
      }
      // 增加一筆自己當白名單
      UrlFilter.addWhitelist("guard.example/", -1);
      UrlFilter.addWhitelist("guard-backup.example/", -1);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Host and path are joined, e.g. "a.com" + "/x" gives "a.com/x", and checked against UrlFilter's
   * whitelist.
   */
  public boolean isWhitelisted(String domain, String url) {
    return UrlFilter.matchesWhitelist(domain + url);
  }

  /**
   * Resets blockType and, when blocking, sets lastUrl; getRedirectResponse reads both afterwards.
   * Any exception while parsing blocks the request.
   */
  @Override
  public synchronized boolean isBlocked(byte[] headers) {
    try {
      // Tokens are split on whitespace, so the first is the method and the second the request
      // target.
      Scanner parser = new Scanner(new ByteArrayInputStream(headers));

      String method = null; // first line, typically GET
      String url = null; // second part of first line
      String domain = null; // Host: header value

      blockType = 0;

      if (parser.hasNext())
        method = parser.next();

      // Requests other than GET and POST, including an empty one, are let through.
      if (!"GET".equals(method) && !"POST".equals(method))
        return false; // not GET or POST

      url = parser.next(); // get the location

      while (parser.hasNext()) {
        // Only an exact "Host:" token counts; any other casing leaves domain null and the request
        // is blocked.
        if (parser.next().equals("Host:")) {
          domain = parser.next();
          break;
        }
      }

      if (domain == null)
        return true; // no header value, block
      String cUrl = domain + url;

      BlockedLog log = new BlockedLog();

      // A match here allows the request at once and skips the block checks, but it is still
      // recorded.
      if (isWhitelisted(domain, url)) {
        log.setUrl(domain + url);

        // 後端儲存紀錄
        recorder.saveRecord(log);
        return false;
      }

      boolean blocked = false;

      // In this mode every request not matched by isWhitelisted is blocked.
      if (blockAll) {
        blocked = true; // "Block all sites not in whitelist" mode
      } else {
        // e.g. "a.com/x/y" gives "a.com/"; a blocked domain blocks every path under it. When cUrl
        // is only the domain, it is checked once.
        String domainUrl = cUrl.substring(0, cUrl.indexOf("/") + 1); // The domain of url

        if (!cUrl.equals(domainUrl)) { // if cUrl is not only a domain
          if (UrlFilter.isBlocked(domainUrl)) {
            // If Domain is blocked, then the URL is blocked
            blocked = true;
          } else {
            blocked = UrlFilter.isBlocked(cUrl);
          }
        } else {
          blocked = UrlFilter.isBlocked(cUrl);
        }
      }

      log.setUrl(cUrl);

      if (blocked) {
        this.lastUrl = cUrl;
        // Takes the type UrlFilter left from the checks above.
        blockType = UrlFilter.matchedType;
        log.setType(String.valueOf(blockType));
        log.setBlocked(true);
      }

      // 這邊是更新Log的地方
      if (!cUrl.startsWith("guard.example/denied.php") && isPageRequest(url)) {
        if (logEnabled)
          accessLogger.logAccess(blocked, domain, url, config.getUserId(), config.getSuperCode(), blockType);
        // 後端儲存紀錄
        recorder.saveRecord(log);
      }

      return blocked;

    } catch (Exception e) {
      e.printStackTrace();
      return true;
    }
  }

  private boolean isPageRequest(String url) {

    // filter resource request
    // eg. .js .css .jpg .png .PNG .gif etc.

    String path = url.toLowerCase();

    // A path ending in a dot and 1 to 4 non-space characters counts as a file: "/app.js" is a
    // resource, "/index.php" a page, and "/" or "/news" a page. The .html/.htm/.php/.asp test
    // looks anywhere in the path.
    if (path.matches(".*\\.\\S{1,4}")) {
      if (path.contains(".html") || path.contains(".htm") || path.contains(".php") || path.contains(".asp")) {
        return true;
      } else {
        return false;
      }
    }
    return true;
  }

  @Override
  public String getRedirectResponse() {
    String ip = getLocalAddress();
    String url = "http://guard.example/denied.php?ip=" + ip + "&url=" + lastUrl + "&type=" + blockType;
    // Only the status line and Location header are returned, each ending in CRLF.
    StringBuilder response = new StringBuilder();
    response.append("HTTP/1.1 301 Moved Permanently").append("\r\n");
    response.append("Location: " + url).append("\r\n");
    return response.toString();
  }

  /**
   * 獲得本機IP, 要拿最後一個網卡
   */
  public String getLocalAddress() {
    // Collects every address of every interface and returns the last in enumeration order; with
    // none, get(-1) throws and "" is returned.
    ArrayList nic = new ArrayList();
    String ip = "";
    try {
      Enumeration enumeration = NetworkInterface.getNetworkInterfaces();

      while (enumeration.hasMoreElements()) {
        NetworkInterface networkInterface = (NetworkInterface) enumeration.nextElement();

        Enumeration addr = networkInterface.getInetAddresses();

        while (addr.hasMoreElements()) {
          InetAddress inetAddress = (InetAddress) addr.nextElement();

          nic.add(inetAddress.getHostAddress());
        }
      }
      // nic 取最後一個
      ip = (String) nic.get(nic.size() - 1);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return ip;
  }

  public void setLogEnabled(boolean logEnabled) {
    this.logEnabled = logEnabled;
  }

  public void setBlockAll(boolean blockAll) {
    this.blockAll = blockAll;
  }
}
