/*
 * Timer task whose every run triggers the registry status check; Portal.startHeartbeat schedules
 * it once a minute.
 */
package tw.com.mivono.nga;

import java.util.TimerTask;

import tw.com.mivono.nga.settings.registry.RegistryStore;

class ConnectionCheckTask extends TimerTask {

	@Override
	public void run() {
		//檢查註冊表狀態
		RegistryStore.check();
	}
}
