/*
 * Downloads the installer from owner.downloadUrl to owner.installerPath. Progress is shared
 * through owner.totalBytes and downloadedBytes for the scheduled progressTask. When the download
 * finishes, it launches the installer with /SILENT and exits the application. A cancel (closable
 * false) or an IO error ends the run, and the partial file is deleted.
 */
package tw.com.mivono.nga.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

import javax.swing.JOptionPane;

import tw.com.mivono.nga.IoUtils;
import tw.com.mivono.nga.Portal;

class UpdateDownloadTask implements Runnable {
	final VersionUpdate owner;

	UpdateDownloadTask(VersionUpdate versionUpdate) {
		owner = versionUpdate;
	}

	@Override
	public void run() {
		File installerFile = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			URL url = new URL(owner.downloadUrl);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();

			connection.setRequestProperty("User-Agent",
					"NetFox");

			connection.connect();

			in = connection.getInputStream();

			// Read after connect; the progress task divides by this value.
			owner.totalBytes = connection.getContentLength();

			installerFile = new File(owner.installerPath);

			if (installerFile.exists()) {
				installerFile.delete();
			}

			out = new FileOutputStream(installerFile);
			Timer downloadTimer = new Timer();

			owner.downloading = true;
			// progressTask updates the button percentage every second, starting 100 ms after the
			// download begins.
			downloadTimer.schedule(owner.progressTask, 100, 1000);

			byte[] b = new byte[2048];
			int length;

			Portal.logger.info("更新下載中");

			// closable is checked before each 2048-byte read, so confirming the close stops the
			// copy within one chunk.
			while (owner.closable && (length = in.read(b)) != -1) {
				out.write(b, 0, length);
				owner.downloadedBytes += length;
			}

			out.close();
			in.close();
			connection.disconnect();

			// System.exit does not return, so on this path the finally block never runs and the
			// downloaded installer stays on disk for the launched process.
			if (owner.closable) {

				Portal.logger.info("手動更新安裝");

				downloadTimer.cancel();

				owner.updateButton.setText("下載完成");

				// 開啟安裝程式
				Runtime.getRuntime().exec(
						"\"" + installerFile.getAbsolutePath() + "\""
								+ " /SILENT");

				// 結束進行安裝
				System.exit(0);

			}
		} catch (IOException ex) {

			JOptionPane.showMessageDialog(null, "檔案下載失敗，請至官網下載", "錯誤",
					JOptionPane.ERROR_MESSAGE);
			return;

		} finally {
			IoUtils.closeQuietly(out);
			IoUtils.closeQuietly(in);

			// Reached after a cancel or an IO failure, and removes the incomplete installer.
			if (installerFile != null && installerFile.exists()) {
				installerFile.delete();
			}
		}
	}
}
