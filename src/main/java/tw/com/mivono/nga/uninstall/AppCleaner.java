/*
 * Stops the main program and browser processes, then removes the .nga folder under the user's home
 * directory. The constructor runs these in that order, so the processes are told to exit before
 * their files are deleted.
 */
package tw.com.mivono.nga.uninstall;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 結束NGA.exe及firefox.exe,並刪除使用者目錄下的.nga資料夾
 * <p>
 * 被Restore.java呼叫
 */
public class AppCleaner {
	public AppCleaner() {
		killNga();
		killFirefox();
		this.deleteNgaDirectory();
	}

	private void deleteNgaDirectory() {
		File ngaDir = new File(System.getProperty("user.home"), ".nga");
		if (!ngaDir.exists())
			return;
		// This is a breadth-first walk: currentDirs queues folders still to scan, and finishedDirs
		// records scanned folders in the order they were reached.
		ArrayList<File> currentDirs = new ArrayList<File>();
		ArrayList<File> finishedDirs = new ArrayList<File>();
		currentDirs.add(ngaDir);

		while (currentDirs.size() > 0) {
			File current = currentDirs.get(0);
			// Plain files are deleted as they are found, so only the emptied folders are left for
			// the reverse pass.
			for (File file : current.listFiles()) {
				if (file.isDirectory()) {
					currentDirs.add(file);
				} else {
					file.delete();
				}
			}
			currentDirs.remove(current);
			finishedDirs.add(current);
		}

		// Deepest folders first: each one was listed after its parent.
		for (int i = finishedDirs.size() - 1; i >= 0; i--) {
			finishedDirs.get(i).delete();
		}

		ngaDir.delete();
	}
	
	public void killNga() {
		Runtime runtime = Runtime.getRuntime();
		String strCommand = "taskkill /f /im NGA.exe";
		try {
			// taskkill /f forces the process to end, and exec returns without waiting for it.
			runtime.exec(strCommand);
		} catch (IOException e1) {
			e1.printStackTrace();
		}		
	}
	
	public void killFirefox() {
		Runtime runtime = Runtime.getRuntime();
		String strCommand = "taskkill /f /im firefox.exe";
		try {
			runtime.exec(strCommand);
		} catch (IOException e1) {
			e1.printStackTrace();
		}		
	}
}
