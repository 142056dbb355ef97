/*
 * Calls VersionUpdate.checkForUpdate and prints any exception's stack trace instead of letting it
 * propagate.
 */
package tw.com.mivono.nga.ui;

class UpdateCheckRunnable implements Runnable {
	@Override
	public void run() {
		try {
			VersionUpdate.checkForUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
