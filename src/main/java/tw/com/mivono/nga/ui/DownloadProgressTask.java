/*
 * Periodic task that shows the download percentage on the update button.
 */
package tw.com.mivono.nga.ui;

import java.util.TimerTask;

class DownloadProgressTask extends TimerTask {

	final VersionUpdate owner;

	DownloadProgressTask(VersionUpdate versionUpdate) {
		owner = versionUpdate;

	}

	@Override
	public void run() {
		// The float division keeps the fraction from truncating to zero: 512000 of 2048000 bytes
		// gives 0.25, shown as "25 %".
		int percent = (int) (((float) owner.downloadedBytes / owner.totalBytes) * 100);
		owner.updateButton.setText(percent + " %");
	}

}
