/*
 * Runs on the Swing event thread, queued by TrayManager.showMainWindow, to show the shared
 * Portal.mainFrame. On the first run it builds the frame around a LoginPanel, which also receives
 * its window events, and shows it. Later runs only make the existing frame visible again.
 */
package tw.com.mivono.nga.tray;

import java.awt.Image;

import javax.swing.JFrame;

import tw.com.mivono.nga.Portal;
import tw.com.mivono.nga.img.Loader;
import tw.com.mivono.nga.ui.LoginPanel;

class MainWindowOpener implements Runnable {
	final TrayManager owner;

	MainWindowOpener(TrayManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (Portal.mainFrame == null) {
			Portal.logger.info("垃圾收集");
			LoginPanel loginPanel = new LoginPanel();	//建立視窗
			
			Portal.mainFrame = new JFrame("NGA網路守護天使 v.20160526");
			Portal.mainFrame.addWindowListener(loginPanel); 	// 設定視窗的事件處理
			Portal.mainFrame.setContentPane(loginPanel);			// 設定視窗內容
			
			/*載入常駐列圖示*/
			Image appIcon = Loader.loadImage("logo_nga.png");
			Portal.mainFrame.pack();
			Portal.mainFrame.setIconImage(appIcon);
			// Called after pack, so the fixed 500×500 size replaces the packed size.
			Portal.mainFrame.setSize(500, 500);
			Portal.mainFrame.setResizable(false);
			// Null centres the frame on the screen.
			Portal.mainFrame.setLocationRelativeTo(null);
			Portal.mainFrame.setVisible(true);
		} else {
			Portal.mainFrame.setVisible(true);
		}

	}
}
