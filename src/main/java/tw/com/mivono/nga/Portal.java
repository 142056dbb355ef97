/*
 * Application entry point. main reads the registry version key, handles a first run or a version
 * change, and checks for the conf and secu files. It then sets up the proxy, applies the domain
 * override, loads services, starts the local proxy server on port 17920, schedules three timers
 * and builds the window on the Swing thread. The URL fields are shared static state derived from
 * domain, and they keep the default domain until loadDomainConfig rebuilds them. Each early exit
 * (null key, first-run return, missing files, server failure) happens before any timer starts.
 */
package tw.com.mivono.nga;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.Timer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import tw.com.mivono.nga.config.Settings;
import tw.com.mivono.nga.database.BlacklistUpdater;
import tw.com.mivono.nga.license.LoginManager;
import tw.com.mivono.nga.service.ConfigLoader;
import tw.com.mivono.nga.service.DisconnectService;
import tw.com.mivono.nga.service.ServiceManager;
import tw.com.mivono.nga.settings.Bootstrap;
import tw.com.mivono.nga.settings.registry.RegistryStore;
import tw.com.mivono.nga.socks.ProxyServer;
import tw.com.mivono.nga.tray.TrayManager;
import tw.com.mivono.nga.ui.InputPassword;

public class Portal {

	/**
	 * APPDATA is read from the environment; if it is unset, the path begins with the text "null".
	 */
	public static final String appDataPath = System.getenv("APPDATA")+File.separator+"mivono";
	public static final String userHomePath = System.getProperty("user.home")+File.separator+"mivono";
	public static final String regeditPath = System.getProperty("user.dir")+File.separator+"config"+File.separator+"regedit";
	
	public static String domain = "http://nga.example";
	public static String downloadUrl = domain+"/2016/download.html";
	public static String baseUrl = domain+"/2016/";
	public static String newNgaUrl = domain+"/new_nga.txt";
	public static String newsUrl = domain+"/news.php";
	public static String complainUrl = domain+"/complain.php";
    public static Logger logger = Logger.getRootLogger();
    private static ProxyServer proxyServer;
    public static JFrame mainFrame;
    
	/**
	 * Reads the domain key from web.properties under appDataPath and rebuilds every derived URL;
	 * without the file the defaults stay. If the key is absent, domain becomes null and each URL
	 * starts with "null".
	 */
	private static void loadDomainConfig(){
		File confFile = new File(Portal.appDataPath, "/config/web.properties");
		if(confFile.exists()){
			Properties prop = new Properties();
			try {
				FileInputStream in = new FileInputStream(confFile);
				prop.load(in);
				in.close();
				domain = prop.getProperty("domain");
				downloadUrl = domain+"/2016/download.html";
				baseUrl = domain+"/2016/";
				newNgaUrl = domain+"/new_nga.txt";
				newsUrl = domain+"/news.php";
				complainUrl = domain+"/complain.php";
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public static void startDatabaseUpdates(){
		// 每三分鐘進行資料庫下載檢查
		BlacklistUpdater dbService= new BlacklistUpdater();
		Timer updater = new Timer();
		// A plain Timer has a non-daemon thread, so this schedule keeps the JVM running after main
		// returns.
		updater.schedule(new DbUpdateTask(dbService), 1000, 3*60*1000);
		logger.info("啟動更新資料庫");
	}
	public static void startVersionChecks(){
		// 版本更新檢查-每2小時執行一次
		Timer versionCheckTimer = new Timer(true);
		// This timer is a daemon, unlike the other two; the period 120*60*1000 is 7,200,000 ms.
		versionCheckTimer.schedule(new VersionCheckTask(), 1*1000, 120*60*1000);
		logger.info("啟動新版本檢查");
	}
	public static void startHeartbeat(){
		// Non-daemon timer; the registry check first runs after 1 second and then every 60,000 ms.
		Timer heartbeat = new Timer();	
		// 設定HeartBeat : 時間單位毫秒
		heartbeat.schedule(new ConnectionCheckTask(), 1000, 60*1000);
	}
	
	public static void main(String[] args) {
    	PropertyConfigurator.configure(System.getProperty("user.dir")+"/config/log4j.properties");
    	logger.info("Start NGA");
    	
    	// 計時開始
    	final long startTime = System.currentTimeMillis();
		
		// 檢查conf, secu file
		final File confFile = new File(Portal.appDataPath, "/config/conf");
		// secu is looked up under user.home, while conf is under APPDATA.
		final File secuFile = new File(Portal.userHomePath, "/config/secu");
		
		// 注入appDataPath
		System.setProperty("nga.root", new File(Portal.appDataPath).getAbsolutePath());
		new ConfigLoader().loadConfig(null);
		// 讀取註冊版號
		String keyword = RegistryStore.read();
		
		// 注入Settings
		new Settings().load();
		// 若註冊版號為空則結束程式
		if(keyword == null){
			// A null registry value shows this warning and exits with status 0.
			JOptionPane.showMessageDialog(null, "啟動NGA失敗\n請將NGA移除後使用系統管理員重新安裝\n如有問題請連絡網路守護天使客服：00-0000000", "注意", JOptionPane.WARNING_MESSAGE);
			logger.info("機碼為空值");
			System.exit(0);
		}
		
		
		// 版本更新檢查，開放密碼登入
		if(keyword.equals("FirstNGA")){
			// Without a secu file, the version is recorded only if the password dialog returns
			// true, and main then returns in either case without starting the proxy or timers.
			// With a secu file, the version is recorded, migrateSecu runs and startup continues.
			LoginManager licenseManager = new LoginManager();
			if(!licenseManager.hasSecuFile()){
				InputPassword inputPwd = new InputPassword();
	    		if(inputPwd.runDialog()){
					RegistryStore.write("20160526");
	    		}
				return;
			}else{
				RegistryStore.write("20160526");
				licenseManager.migrateSecu();
			}			
		}else{
			// 註冊版號不等於目前的版號-更新註冊版號
			if(!RegistryStore.read().equals("20160526")){
				// The registry is read again rather than reusing keyword; any stored value other
				// than the current build number is overwritten and announced.
				RegistryStore.write("20160526");
				// 發送更新訊息
				TrayManager.getInstance().showVersionUpdated("20160526");
			}
			// 檢查是否有conf和secu file
			if(!confFile.exists() || !secuFile.exists()){
				// On runs other than the first, both files must exist, or the app exits.
				JOptionPane.showMessageDialog(null, "程式無法正常啟動，請連絡網路守護天使客服：00-0000000", "注意", JOptionPane.WARNING_MESSAGE);
				System.exit(0);
			}
			logger.info("通過使用者檢查");
		}

		// 設定 Proxy
		Bootstrap.init();
		logger.info("設定 : Proxy 成功");
		// 修改網站 domain
		loadDomainConfig();
	
		// 載入並初始化所有 services
		ServiceManager.getInstance();
		logger.info("載入 : 服務器 成功");
		
		// If the proxy server fails to start, a warning is logged and main returns, so no timers
		// or window start.
		try{
			// 啟動 proxy server
			proxyServer = new ProxyServer(17920);
			logger.info("啟動 : proxy server 成功");
		}catch(Exception e){
			logger.warn("啟動server失敗", e);
			return;
		}
				
		// 排程 1.資料庫檢查 2.註冊表檢查 3.版本檢查
		startDatabaseUpdates();
		startHeartbeat();
		startVersionChecks();
		
		// os.name is compared exactly, so only the exact name "Windows XP" skips the refresh.
		if(!System.getProperty("os.name").equals("Windows XP")){
    		DisconnectService.refresh();				
		}

    	// 設定畫面
    	try {
    	// If the look and feel cannot be set, the failure is ignored and the default look stays.
    	UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
    	} catch(Exception e){}
    	
		// The window is built on the event dispatch thread only after services and timers are
		// running.
		SwingUtilities.invokeLater(new MainFrameTask(startTime));
	}
}
