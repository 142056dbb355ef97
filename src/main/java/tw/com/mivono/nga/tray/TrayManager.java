/*
 * Manages the single system-tray icon: getInstance builds it lazily, and init creates the icon,
 * its popup menu and a mouse listener. The show* methods display balloon messages on that icon.
 * Menu clicks reach actionPerformed, which opens the main window, opens a web page or runs an
 * update check.
 */
package tw.com.mivono.nga.tray;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import tw.com.mivono.nga.Portal;
import tw.com.mivono.nga.img.Loader;
import tw.com.mivono.nga.ui.VersionUpdate;

public class TrayManager implements ActionListener {
	/*常駐實作*/
	private SystemTray tray = null;
	private Image icon = null;
	private TrayIcon trayIcon = null;
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static TrayManager instance;
	private PopupMenu popupMenu = null;
	private MenuItem showItem = null;
	private MenuItem browseItem = null;
	private MenuItem updateInfoItem = null;
	private MenuItem checkUpdateItem = null;
	
	public static TrayManager getInstance() {
		if(instance == null) {
			instance = new TrayManager();
		}
		return instance;
	}
	
	private TrayManager() {
		this.init();
	}
	
	private void init() {
		// When the tray is unsupported, init returns early with trayIcon still null, which is why
		// every show* method first checks trayIcon.
		if(!SystemTray.isSupported()) {
			Portal.logger.info("系統不支援常駐");
			JOptionPane.showConfirmDialog(null, "NGA不支援這個Windows版本的常駐列", "警告",JOptionPane.OK_CANCEL_OPTION);
			return;
		}
		this.tray = SystemTray.getSystemTray();
		this.icon = Loader.loadImage("logo_nga.png");
		this.popupMenu = new PopupMenu();
		this.showItem = new MenuItem("顯示 NGA");
		this.showItem.addActionListener(this);
		this.showItem.setFont(new Font("新細明體", Font.BOLD, 14));
		this.checkUpdateItem = new MenuItem("檢查NGA更新 ");
		this.checkUpdateItem.addActionListener(this);
		
		this.browseItem = new MenuItem("瀏覽 NGA 網站");
		this.browseItem.addActionListener(this);
		
		this.updateInfoItem = new MenuItem("NGA改版資訊");
		this.updateInfoItem.addActionListener(this);
		
		this.popupMenu.add(this.showItem);
		this.popupMenu.addSeparator();
		this.popupMenu.add(this.browseItem);		
		this.popupMenu.add(this.checkUpdateItem);
		this.popupMenu.add(this.updateInfoItem);
		this.trayIcon = new TrayIcon(this.icon, "NGA網路守護天使 Ver.20160526", this.popupMenu);
		this.trayIcon.setImageAutoSize(true);
		// If adding the icon fails, trayIcon stays non-null, so messages and the mouse listener
		// are still attached to an icon that is not in the tray.
		try {
			tray.add(this.trayIcon);
		} catch (AWTException e) {
			e.printStackTrace();
			Portal.logger.info("", e);
		}
		attachMouseListener();
	}
	public  void showWelcomeMessage() {
		if(this.trayIcon != null) {
			this.trayIcon.displayMessage("NetworkGuardianAngels網路守護天使", "歡迎使用NGA網路守護天使", TrayIcon.MessageType.INFO);
		}
	}
	
	public void showDbUpdated(String date) {
		if(this.trayIcon != null) {
			this.trayIcon.displayMessage("NetworkGuardianAngels網路守護天使", "資料庫更新至 " + date, TrayIcon.MessageType.INFO);
		}
	}
	
	public void showVersionUpdated(String mivonoVersion) {
		if(this.trayIcon != null) {
			this.trayIcon.displayMessage("NetworkGuardianAngels網路守護天使", "更新至Ver." + mivonoVersion + " 版本", TrayIcon.MessageType.INFO);
		}
	}
	
	public void showNewVersionAvailable(String newVersion) {
		if(this.trayIcon != null) {
			this.trayIcon.displayMessage("NetworkGuardianAngels網路守護天使", String.format("NGA 已經有最新版本Ver.%s ，請立即更新", newVersion), TrayIcon.MessageType.INFO);
		}
	}
	
	public void showNetworkError() {
		if(this.trayIcon != null) {
			this.trayIcon.displayMessage("NetworkGuardianAngels網路守護天使", "網路連線發生問題，請檢查網路連線", TrayIcon.MessageType.ERROR);
		}
	}
	
	public void showDisconnectWarning(String minutes) {
		// The minutes text must parse as an int, or parseInt throws NumberFormatException; "0" or
		// a negative value shows nothing, while "5" shows "再 5 分鐘，網路即將斷線".
		if(Integer.parseInt(minutes) <= 0) {
			return;
		}
		
		if(this.trayIcon != null) {
			this.trayIcon.displayMessage("NetworkGuardianAngels網路守護天使", "再 " + minutes + " 分鐘，網路即將斷線", TrayIcon.MessageType.INFO);
		}
	}
	
	public void showTimeWindowNotice(int minutesRemain) {
		if(minutesRemain <= 0) {
			return;
		}
		Date d = new Date();
		// "a" prints the AM/PM marker of the default locale before the 24-hour time.
		SimpleDateFormat sdf = new SimpleDateFormat("a  HH:mm ");
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		
		StringBuffer buffer = new StringBuffer("現在時間: ");
		buffer.append(sdf.format(d));
		// Calendar numbers the days 1 = Sunday to 7 = Saturday, so case 4 appends Wednesday; each
		// case ends the first message line with a newline before the countdown text.
		switch(cal.get(Calendar.DAY_OF_WEEK)) {
			case 1:
				buffer.append(" 星期日");
				buffer.append("\n");
				break;
			case 2:
				buffer.append(" 星期一");
				buffer.append("\n");
				break;
			case 3:
				buffer.append(" 星期二");
				buffer.append("\n");
				break;
			case 4:
				buffer.append(" 星期三");
				buffer.append("\n");
				break;
			case 5:
				buffer.append(" 星期四");
				buffer.append("\n");
				break;
			case 6:
				buffer.append(" 星期五");
				buffer.append("\n");
				break;
			case 7:
				buffer.append(" 星期六");
				buffer.append("\n");
				break;
		}		
		buffer.append("再過 " + minutesRemain + " 分鐘，將進入停止上網時段");

		if(this.trayIcon != null) {
			this.trayIcon.displayMessage("NetworkGuardianAngels網路守護天使", buffer.toString(), TrayIcon.MessageType.INFO);
		}
	}
	
	private void attachMouseListener() {
		// The listener receives this manager so that it can call back into it.
		TrayMouseListener l = new TrayMouseListener(this);
		this.trayIcon.addMouseListener(l);
	}
	
	final void showMainWindow() {

		try {
			// invokeLater only queues the opener and returns, so the frame is built later on the
			// event thread, not on the caller's thread.
			SwingUtilities.invokeLater(new MainWindowOpener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void actionPerformed(ActionEvent e) {		
		// Compares the source by identity with the stored menu items; a source that matches none
		// of them is ignored.
		Object src = e.getSource();
		if(src == this.showItem) {
			this.showMainWindow();
		} else if(src == this.browseItem) {
			openBrowser(Portal.baseUrl);			
		} else if(src == this.checkUpdateItem) {
			VersionUpdate.checkForUpdate();
		} else if(src == this.updateInfoItem) {
			openBrowser("http://updates.example/2016/nga_update_info.txt");
		}
	}
	
	private void openBrowser(String url) {
		boolean desktopSupported = Desktop.isDesktopSupported();
		
		// The only log message is for a missing Desktop; a Desktop without BROWSE support does
		// nothing, and browse or URI errors are only printed.
		if(desktopSupported) {
			if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			    try {
					Desktop.getDesktop().browse(new URI(url));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		} else {
			Portal.logger.info("電腦不支援開啟網頁");
		}		
	}
	
}
