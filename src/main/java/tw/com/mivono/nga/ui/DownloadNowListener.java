/*
 * Lets the user start the update download at once instead of waiting for the countdown.
 */
package tw.com.mivono.nga.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;

class DownloadNowListener implements ActionListener {

	final VersionUpdate owner;
	private final Timer downloadTimer;

	DownloadNowListener(VersionUpdate versionUpdate, Timer timer) {
		owner = versionUpdate;
		downloadTimer = timer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!owner.downloading) {//還沒下載前啟動
			owner.startInstaller();
			owner.updateButton.setText("準備下載...");
			// Cancels the timer that was handed in, so no task scheduled on it runs again once the
			// download has started.
			downloadTimer.cancel();
		}
	}

}
