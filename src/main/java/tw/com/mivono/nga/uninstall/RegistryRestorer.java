/*
 * Undoes the program's changes to the current user's Windows settings. restoreProxySettings first
 * backs up the dial-up entries through AdslSettingsBackup, then deletes or resets the proxy,
 * startup and connections-tab registry values with reg.exe, and writes ./regedit/uninstall.reg
 * repeating the proxy and startup changes. writeNoConnectReg writes noConnect.reg, importRegFiles
 * silently imports all three .reg files, and restoreFirefoxPrefs copies a backed-up browser prefs
 * file over the live one. Restore calls them in that order, which matters because the .reg files
 * must exist before they are imported.
 */
package tw.com.mivono.nga.uninstall;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;

/**
 * 恢復登錄檔,還原檔案
 * <p>
 * 被Restore.java呼叫
 */
public class RegistryRestorer {

	/**
	 * 更改登錄檔
	 */
	public void restoreProxySettings() {
		// The constructor runs the export and writes ADSL.reg, which blocks for about five
		// seconds.
		new AdslSettingsBackup();
		try {
	          // Removes the proxy server address for the current user.
	          Runtime.getRuntime().exec("reg delete \"HKCU\\software\\microsoft\\windows\\currentversion\\internet settings\" /v ProxyServer /f");
	          // exec starts each reg command without waiting, so these short pauses space them
	          // out.
	          Thread.sleep(100L);
	          Runtime.getRuntime().exec("reg delete \"HKCU\\software\\microsoft\\windows\\currentversion\\internet settings\" /v ProxyOverride /f");
	          Thread.sleep(100L);
	          // Setting ProxyEnable to 0 turns the proxy off even if other proxy values remain.
	          Runtime.getRuntime().exec("reg add \"HKCU\\software\\microsoft\\windows\\currentversion\\internet settings\" /v ProxyEnable /t reg_dword /d 00000000 /f");
	          Thread.sleep(100L);
	          // Removes the NGA entry from the per-user Run key.
	          Runtime.getRuntime().exec("reg delete \"HKCU\\software\\microsoft\\windows\\currentversion\\Run\" /v NGA /f");
	          Thread.sleep(100L);
	          Runtime.getRuntime().exec("reg add \"HKEY_CURRENT_USER\\Software\\Policies\\Microsoft\\Internet Explorer\\Control Panel\" /v ConnectionsTab /t reg_dword /d 00000000 /f");
	          Thread.sleep(100L);
	          // Force-ends any reg.exe still running from the commands above.
	          Runtime.getRuntime().exec("taskkill /f /im reg.exe");
		} catch (IOException e) {
	        e.printStackTrace();
	    } catch (InterruptedException e) {
	        e.printStackTrace();
	    }
	    
		try {
			Writer unRegFile = new FileWriter("./regedit/uninstall.reg");
			unRegFile.write("Windows Registry Editor Version 5.00\r\n");
			unRegFile.write("\r\n");
			unRegFile.write("[HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run]\r\n");
			// In a .reg file, a value followed by =- deletes that value on import.
			unRegFile.write("\"NGA\"=-");
			unRegFile.write("\r\n");
			unRegFile.write("\r\n");
			unRegFile.write("[HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings]\r\n");
			unRegFile.write("\"ProxyEnable\"=dword:00000000\r\n");
			unRegFile.write("\"ProxyServer\"=-\r\n");
			unRegFile.close();
		} catch (IOException ioe1) {
			ioe1.printStackTrace();
		}
	}

	public void writeNoConnectReg() {
		// The file is written only on Windows; elsewhere nothing is written here.
		if (System.getProperty("os.name").contains("Windows")) {
			String header = "Windows Registry Editor Version 5.00\r\n\r\n";
			String subKey = "[HKEY_CURRENT_USER\\Software\\Policies\\Microsoft\\Internet Explorer\\Control Panel]\r\n";
			// This is the same policy value that restoreProxySettings sets through reg add.
			String footer = "\"ConnectionsTab\"=dword:00000000";

			try {
				BufferedWriter bfr = new BufferedWriter(new FileWriter("./regedit/noConnect.reg"));
				bfr.write(header);
				bfr.write(subKey);
				bfr.write(footer);
				bfr.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * 匯入指定的登錄檔檔案
	 */
	public void importRegFiles() {
		try {
			// The /s switch imports without confirmation prompts; the three imports are started
			// one after another without waiting on each other.
			Runtime.getRuntime().exec("regedit /s ./regedit/uninstall.reg");
			Runtime.getRuntime().exec("regedit /s ./regedit/ADSL.reg");
			Runtime.getRuntime().exec("regedit /s ./regedit/noConnect.reg");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void restoreFirefoxPrefs() {
		String user = System.getProperty("user.name");
		String fileLocation = "";
	    // 取得Firefox設定檔目錄
	    String ffPath = "C:/Documents and Settings/" + user +
	      "/Application Data/Mozilla/Firefox/";
		try {
			BufferedInputStream bfis = new BufferedInputStream(new FileInputStream(ffPath
					+ "profiles.ini"));
			BufferedReader bfr = new BufferedReader(new InputStreamReader(bfis));
			String buf = "";
			while ((buf = bfr.readLine()) != null) {
				// The first line containing Path= gives the profile folder relative to ffPath; for
				// example, Path=Profiles/abc.default yields ffPath + "Profiles/abc.default".
				if (buf.contains("Path=")) {
					fileLocation = ffPath + buf.substring(5);
					break;
				}
			}
			bfis.close();
			bfr.close();
			// The live prefs.js is removed only when a backup exists to replace it.
			if (new File(fileLocation + "/backup/prefs.js").exists()) {
				(new File(fileLocation + "/prefs.js")).delete();
			}
			// Without a backup, copyFile throws FileNotFoundException, which the catch below
			// prints.
			copyFile(new File(fileLocation + "/backup/prefs.js"), new File(fileLocation + "/prefs.js"));
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
	}
	
	
	/**
	 * Copies in 1024-byte chunks. A read or write error is printed and the partial copy is kept,
	 * and both streams are closed either way.
	 */
	private void copyFile(File in, File out) throws IOException   { 
        FileInputStream fis  = new FileInputStream(in); 
        FileOutputStream fos = new FileOutputStream(out); 
        try { 
            byte[] buf = new byte[1024]; 
            int i = 0; 
            while ((i = fis.read(buf)) != -1) { 
                fos.write(buf, 0, i); 
            } 
        } 
        catch (Exception e) { 
            e.printStackTrace(); 
        } 
        finally { 
            if (fis != null) fis.close(); 
            if (fos != null) fos.close(); 
        } 
    } 	
	
}
