/*
 * Updates the local blacklist database, then shows its last update date and version. The update
 * button is disabled while this runs.
 */
package tw.com.mivono.nga.ui;

import tw.com.mivono.nga.database.BlacklistUpdater;

class RefreshInfoTask implements Runnable {

	final MainPanel panel;

	RefreshInfoTask(MainPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		panel.updateButton.setEnabled(false);
		BlacklistUpdater updater = new BlacklistUpdater();
		updater.updateDatabase();
		panel.lastUpdateLabel.setText("上次更新日期 : "
				+ updater.getUpdateLogDate().substring(0, 10));
		panel.versionLabel.setText("資料庫版本 : " + updater.getLocalVersion());
		panel.updateButton.setEnabled(true);
	}
}
