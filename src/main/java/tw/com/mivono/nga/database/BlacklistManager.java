package tw.com.mivono.nga.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

import tw.com.mivono.nga.EncryptedFileIO;
import tw.com.mivono.nga.Portal;

/**
 * Keeps the blacklist and whitelist files under appDataPath/blacklist in step with UrlFilter's
 * lists of the same names.
 */
public class BlacklistManager {
  DigestHolder digester = new DigestHolder("MD5");
  Base64Codec decoder = new Base64Codec();
  ArrayList blacklist = new ArrayList();
  ArrayList whitelist = new ArrayList();

  /**
   * 讀取黑名單
   */
  public void loadBlacklist() {
    // The in-memory list is refilled from the file. A missing file is
    // replaced by an empty one; if the blacklist directory is missing too, the IOException is only
    // printed.
    BufferedReader reader = null;
    blacklist.clear();
    try {
      EncryptedFileIO serializer = new EncryptedFileIO();

      reader = new BufferedReader(new InputStreamReader(serializer.openDecryptingStream(new File(Portal.appDataPath + "/blacklist/blacklist"))));

      String line;

      while (true) {
        if ((line = reader.readLine()) == null) {
          break;
        }

        blacklist.add(line);
      }

    } catch (java.io.FileNotFoundException fe) {
      // 黑名單不存在? 馬上建造一個新的!
      try {
        FileWriter writer = new FileWriter(Portal.appDataPath + "/blacklist/blacklist");
        writer.close();
      } catch (java.io.IOException io) {
        io.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (null != reader)
          reader.close();
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * 讀取白名單
   */
  public void loadWhitelist() {
    // Same rules as loadBlacklist, for the whitelist file and list.
    BufferedReader reader = null;
    whitelist.clear();
    try {
      EncryptedFileIO serializer = new EncryptedFileIO();

      reader = new BufferedReader(new InputStreamReader(serializer.openDecryptingStream(new File(Portal.appDataPath + "/blacklist/whitelist"))));

      String line;

      while (true) {
        if ((line = reader.readLine()) == null) {
          break;
        }

        whitelist.add(line);
      }

    } catch (java.io.FileNotFoundException fe) {
      // 白名單不存在? 馬上建造一個新的!
      try {
        FileWriter writer = new FileWriter(Portal.appDataPath + "/blacklist/whitelist");
        writer.close();
      } catch (java.io.IOException io) {
        io.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (null != reader)
          reader.close();
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * 把網址加入黑名單
   * @param url
   */
  public void addToBlacklist(String url) {

    loadBlacklist();

    boolean blacklisted = true;

    try {
      String cleanUrl = "";

      int slash = url.indexOf("://");
      if (slash < 0)
        cleanUrl = url;
      else
        cleanUrl = url.substring(slash + 3);

      // The first entry is registered with UrlFilter using -1, later ones with 0.
      if (blacklist.size() == 0) {
        UrlFilter.addBlacklist(cleanUrl, -1);
        blacklist.add(cleanUrl);
      } else {
        // A duplicate only shows a dialog; the file is still rewritten below.
        if (blacklist.contains(cleanUrl)) {
          JOptionPane.showMessageDialog(null, "此網址已經存在");
          blacklisted = false;
        }

        if (blacklisted) {
          UrlFilter.addBlacklist(cleanUrl, 0);
          blacklist.add(cleanUrl);
        }
      }

      // 串接後寫入黑名單
      StringBuilder buffer = new StringBuilder();
      // Every entry, the last included, is followed by "\n", and the whole list replaces the
      // encrypted file.
      Iterator i = blacklist.iterator();
      while (i.hasNext())
        buffer.append(i.next() + "\n");
      EncryptedFileIO serializer = new EncryptedFileIO();
      serializer.saveEncryptedUtf8(buffer.toString(), new File(Portal.appDataPath + "/blacklist/blacklist"));

    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 從黑名單中移除網址
   */
  public void removeFromBlacklist(Object[] value) {
    loadBlacklist();

    try {
      // Matching is exact, case-sensitive equality against each value's toString().
      for (int i = 0; i < blacklist.size(); i++) {
        for (int j = 0; j < value.length; j++) {
          if (((String) blacklist.get(i)).equals(value[j].toString())) {
            UrlFilter.removeBlacklist(value[j].toString());
            blacklist.remove(i--);
            break;
          }
        }
      }

      /*
       * 串接後再寫入黑名單
       */
      StringBuilder sBuff = new StringBuilder();
      Iterator i = blacklist.iterator();
      while (i.hasNext())
        sBuff.append(i.next() + "\n");

      EncryptedFileIO serializer = new EncryptedFileIO();
      serializer.saveEncryptedUtf8(sBuff.toString(), new File(Portal.appDataPath + "/blacklist/blacklist"));

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 把網址加入白名單
   * @param url
   */
  public void addToWhitelist(String url) {

    loadWhitelist();

    boolean whitelisted = true;

    try {
      String cleanUrl = "";

      // Same scheme stripping as addToBlacklist; here every new entry is registered with -1.
      int slash = url.indexOf("://");
      if (slash < 0)
        cleanUrl = url;
      else
        cleanUrl = url.substring(slash + 3);

      if (whitelist.size() == 0) {
        UrlFilter.addWhitelist(cleanUrl, -1);
        whitelist.add(cleanUrl);
      } else {
        if (whitelist.contains(cleanUrl)) {
          JOptionPane.showMessageDialog(null, "此網址已經存在");
          whitelisted = false;
        }

        if (whitelisted) {
          UrlFilter.addWhitelist(cleanUrl, -1);
          whitelist.add(cleanUrl);
        }
      }

      // 串接後寫入白名單
      StringBuilder buffer = new StringBuilder();
      Iterator i = whitelist.iterator();
      while (i.hasNext())
        buffer.append(i.next() + "\n");
      EncryptedFileIO serializer = new EncryptedFileIO();
      serializer.saveEncryptedUtf8(buffer.toString(), new File(Portal.appDataPath + "/blacklist/whitelist"));
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 從白名單中移除網址
   */
  public void removeFromWhitelist(Object[] value) {
    loadWhitelist();

    try {
      // Matching is exact, case-sensitive equality against each value's toString().
      for (int i = 0; i < whitelist.size(); i++) {
        for (int j = 0; j < value.length; j++) {
          if (((String) whitelist.get(i)).equals(value[j].toString())) {
            UrlFilter.removeWhitelist(value[j].toString());
            whitelist.remove(i--);
            break;
          }
        }
      }

      /*
       * 串接後再寫入白名單
       */
      StringBuilder sBuff = new StringBuilder();
      Iterator i = whitelist.iterator();
      while (i.hasNext())
        sBuff.append(i.next() + "\n");

      EncryptedFileIO serializer = new EncryptedFileIO();
      serializer.saveEncryptedUtf8(sBuff.toString(), new File(Portal.appDataPath + "/blacklist/whitelist"));

    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
