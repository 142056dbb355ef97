/*
 * Periodic task that downloads the blacklist database and, for a returned status other than "1" or
 * "3", stores that status as the database version in EncryptedProperties and shows a tray notice
 * about it.
 */
package tw.com.mivono.nga;

import java.util.TimerTask;

import tw.com.mivono.nga.database.BlacklistUpdater;
import tw.com.mivono.nga.license.EncryptedProperties;
import tw.com.mivono.nga.service.ServiceManager;
import tw.com.mivono.nga.tray.TrayManager;

class DbUpdateTask extends TimerTask {

	private final BlacklistUpdater dbService;

	DbUpdateTask(final BlacklistUpdater dbService) {
		this.dbService = dbService;
	}

	@Override
	public void run() {
		final ServiceManager serviceManager = ServiceManager.getInstance();
		// Skips the whole run, download included, while a schedule or break is active.
		if (serviceManager.isScheduleActive() || serviceManager.isBreakActive())
			return;

		Portal.logger.info("檢查更新資料庫");

		String status = dbService.downloadDatabase();
		// Any status except "1" and "3" is treated as a version string and saved under dbversion.
		if (!status.equals("1") && !status.equals("3")) {
			EncryptedProperties db = new EncryptedProperties();
			db.save("dbversion", status);
			TrayManager.getInstance().showDbUpdated(status);
		}
		// A garbage collection is requested only on runs that were not skipped above.
		System.gc();
	}
}
