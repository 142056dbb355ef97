/*
 * Periodic task that counts down on the update button and starts the installer when the count runs
 * out.
 */
package tw.com.mivono.nga.ui;

import java.util.Timer;
import java.util.TimerTask;

class UpdateCountdownTask extends TimerTask {

	final VersionUpdate owner;
	private final Timer downloadTimer;

	UpdateCountdownTask(VersionUpdate versionUpdate, Timer t) {
		owner = versionUpdate;
		downloadTimer = t;
	}

	@Override
	public void run() {
		// Stops the countdown once a download is already under way.
		if (owner.downloading) {
			downloadTimer.cancel();
			return;
		}

		// With countdownSeconds at 3, successive runs show 3, 2 and 1, and the fourth run starts
		// the installer.
		if (owner.countdownSeconds > 0) {
			owner.updateButton.setText("立即更新(" + owner.countdownSeconds + ")");
			owner.countdownSeconds--;
		} else {
			owner.updateButton.setText("準備下載...");
			owner.startInstaller();
			downloadTimer.cancel();
		}
	}

}
