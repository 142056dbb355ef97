/*
 * Entry point of the uninstall step. The first handleUninstall call opens the password dialog, and
 * the dialog's callbacks call it again after setting the shared static flags. When the result is
 * confirmed, that second call writes ./un.tmp, the marker Restore checks for.
 */
package tw.com.mivono.nga.uninstall;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * 移除
 */
public class Uninstall {
	public static boolean confirmed = false;
	public static boolean uninstalling = false;

	/**
	 * 尚未處理時開啟密碼視窗,確認移除後寫入un.tmp標記檔
	 */
	public void handleUninstall() {
		// uninstalling decides between asking for the password and finishing the uninstall.
		if (!uninstalling) {
			new PasswordDialog();
		} else {
			if (confirmed) {
				try {

					Writer fileWriter = new FileWriter("./un.tmp");
					// Only the file's existence matters, since Restore never reads its content.
					fileWriter.write("tmp");
					fileWriter.close();
				} catch (IOException ioe1) {
					ioe1.printStackTrace();
				}
			}
		}
	}

	public static void main(String[] args) {
		new Uninstall().handleUninstall();
	}
}
