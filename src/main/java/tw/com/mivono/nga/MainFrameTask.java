/*
 * Runnable for the Swing event thread that builds the main login window, shows the tray welcome
 * message and logs how many whole seconds have passed since the given start time.
 */
package tw.com.mivono.nga;

import java.awt.Image;

import javax.swing.JFrame;

import tw.com.mivono.nga.img.Loader;
import tw.com.mivono.nga.tray.TrayManager;
import tw.com.mivono.nga.ui.LoginPanel;

class MainFrameTask implements Runnable {
	
	private final long startTime;	// 開始時間

	MainFrameTask(final long startTime) {
		this.startTime = startTime;
	}

	@Override
	public void run() {
		// 主體
		LoginPanel panel = new LoginPanel();
		
		// 顯示GUI
		Portal.mainFrame = new JFrame("NGA網路守護天使 v.20160526");
		// 設定關閉行為
		Portal.mainFrame.addWindowListener(panel);
		// The LoginPanel acts both as the content pane and as the window listener, so it receives
		// the close events.
		Portal.mainFrame.setContentPane(panel);
		// 讀取圖片
		Image image = Loader.loadImage("logo_nga.png");
		// 調整版面
		Portal.mainFrame.pack();
		// 設定圖示
		Portal.mainFrame.setIconImage(image);
		// 設定大小
		Portal.mainFrame.setSize(500, 500);
		// 設定大小不可調整
		Portal.mainFrame.setResizable(false);
		// 設定置中顯示
		Portal.mainFrame.setLocationRelativeTo(null);
		TrayManager.getInstance().showWelcomeMessage();
		// 計時結束
		final long endTime = System.currentTimeMillis();
		// Integer division truncates, so 2,900 ms logs as 2 seconds.
		Portal.logger.info("花費: " + (endTime - startTime)/1000 + " 秒");
	}
}
