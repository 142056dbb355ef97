/*
 * Timer task that fetches the remote version number and shows a tray notice when it is numerically
 * above 20160526.
 */
package tw.com.mivono.nga;

import java.util.TimerTask;

import tw.com.mivono.nga.database.BlacklistUpdater;
import tw.com.mivono.nga.tray.TrayManager;

class VersionCheckTask extends TimerTask {
	
	@Override
	public void run() {
		// Any failure, including a null or non-numeric version string, shows the network error
		// notice instead.
		try{			
			String newVersion = new BlacklistUpdater().getRemoteVersion();
			
			if (Integer.parseInt(newVersion) > Integer.parseInt("20160526"))
				TrayManager.getInstance().showNewVersionAvailable(newVersion);	// 發現新版
			
		 }catch(Exception e){
			 // 網路有問題的話每120分鐘跳一次通知
			TrayManager.getInstance().showNetworkError();
		 }
	}	
}
