/*
 * Entry point of the restore step. It runs only when the ./un.tmp marker exists, because opening a
 * missing file throws and the catch skips everything. When the marker is present, it cleans up the
 * program's files and processes and then restores the settings in order.
 */
package tw.com.mivono.nga.uninstall;

import java.io.FileReader;

/**
 * 移除並還原登錄檔及清除.nga資料夾
 */
public class Restore {

	public static void main(String[] args) {
		try {
			// The reader only tests that the marker file exists; nothing is read from it.
			FileReader read = new FileReader("./un.tmp");
			new AppCleaner();// 清除檔案和Kill程式
			RegistryRestorer restorer = new RegistryRestorer();

			restorer.restoreProxySettings();
			restorer.writeNoConnectReg();
			restorer.importRegFiles();
			restorer.restoreFirefoxPrefs();
			read.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}


}
