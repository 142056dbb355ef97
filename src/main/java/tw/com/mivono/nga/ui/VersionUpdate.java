/*
 * Checks a remote version number against a fixed local build number and, when the remote one is
 * newer, opens one update window showing that version and its release notes. checkForUpdate
 * creates the window only while the static instance is null. The constructor lays out the window
 * on absolute bounds, fetches the notes over HTTP and starts a one-second timer task. The button
 * listener, close listener and download thread are each handed this frame and share its fields.
 */
package tw.com.mivono.nga.ui;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import tw.com.mivono.nga.Portal;
import tw.com.mivono.nga.database.BlacklistUpdater;
import tw.com.mivono.nga.img.Loader;

public class VersionUpdate extends JFrame{
	String downloadUrl="http://updates.example/2016/download.php?f=a1";
	int totalBytes=0;
	int downloadedBytes=0;
	JButton updateButton;
	/**
	 * Built from the user's home folder with backslash separators, so it forms a Windows-style
	 * path into the Downloads folder.
	 */
	String installerPath=System.getProperty("user.home")+"\\Downloads\\NGA_SetupUpdate.exe";
	TimerTask progressTask;
	
	public static void main(String arg[]){
		EventQueue.invokeLater(new UpdateCheckRunnable());
	}
	static VersionUpdate instance=null;
	/**
	 * Returns at once while a window already exists, and a null or failed remote lookup shows an
	 * error dialog and stops. Both sides are compared as integers: a remote 20160601 is larger
	 * than the local 20160526, so the notice is shown and the window opened; a remote 20160526
	 * counts as up to date.
	 */
	public  static void checkForUpdate(){
		String result=null;
		if(instance!=null)
			return;
		try {
			result = new BlacklistUpdater().getRemoteVersion();
			if(result==null) throw new Exception();
		} catch (Exception e) {e.printStackTrace();JOptionPane.showMessageDialog(null, "初始化更新下載失敗，請至官網下載", "錯誤",JOptionPane.ERROR_MESSAGE);return;}
		
		if(Integer.parseInt("20160526")>=Integer.parseInt(result)){
			  JOptionPane.showMessageDialog(null, "您已安裝最新版本", "版本更新", JOptionPane.PLAIN_MESSAGE);
			  Portal.logger.info("手動檢查更新:"+"最新版本不需更新");
			  return;
		  }
			  
		JOptionPane.showMessageDialog(null, "新版本已經提供下載，請立即更新", "版本更新", JOptionPane.PLAIN_MESSAGE);
		Portal.logger.info("手動檢查更新:"+"版本過舊立即更新");
		 
		if(instance==null)
			 instance =new VersionUpdate(result);
		instance.setVisible(true);
	}
	
	public VersionUpdate(String newVersionNumber) {
		selfFrame=this;
		setBounds(100, 100, 300, 297);
		this.setLocationRelativeTo(null);
		setBackground(Color.gray);
		setTitle("NGA版本更新");
		setIconImage(Loader.loadImage("logo_nga.png"));
		// Clicking close does nothing by itself; only the listener registered next reacts to it.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new UpdateCloseListener(this));
		setAlwaysOnTop(true);
		setResizable(false);
		getContentPane().setLayout(null);
		final Timer timer = new Timer();
	{
		
			
			{
				updateButton = new JButton(); 
				updateButton.setBounds(76, 231, 134, 28);
				getContentPane().add(updateButton);
				updateButton.addActionListener(new DownloadNowListener(this,timer));			
				updateButton.setText("立即更新");
				updateButton.setEnabled(true);
			}
		

	}
	
	{
		  // Runs immediately and then every 1000 ms on the timer's own thread; the same timer is
		  // also given to the update button's listener.
		  timer.schedule(new UpdateCountdownTask(this,timer), 0, 1000);
	}
	
		JLabel versionLabel = new JLabel("");
		versionLabel.setBounds(23, 30, 111, 23);
		versionLabel.setText("Ver."+newVersionNumber);
		versionLabel.setFont(new Font("新細明體", Font.BOLD, 16));
		versionLabel.setBackground(Color.GRAY);
		getContentPane().add(versionLabel);
		
		JTextArea notes=new JTextArea();
		notes.setBounds(10, 173, 274, 57);
		String news=getNews(newVersionNumber);
		notes.setText(news);
		notes.setBackground(Color.WHITE);
		notes.setEditable(false);
		JScrollPane scrollPane=new JScrollPane(notes);
		scrollPane.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		scrollPane.setBackground(Color.WHITE);
		scrollPane.setBounds(23, 69, 245, 152);
		getContentPane().add(scrollPane);
		
		JLabel headingLabel = new JLabel("有新版的NGA:");
		headingLabel.setBounds(23, 5, 100, 15);
		getContentPane().add(headingLabel);
		progressTask=new DownloadProgressTask(this);
	}
	/**
	 * The first line read is discarded, so matching starts on the second line. After a line equal
	 * to "Ver." plus the version, each following line up to the next empty one is appended with a
	 * blank line after it. A read error keeps whatever was gathered so far; no match or no text
	 * yields "----".
	 */
	private String getNews(String version) {
		
		 BufferedReader br=null;
		 StringBuffer sb=null; 
		try {
			br = new BufferedReader(new InputStreamReader(new URL("http://updates.example/2016/nga_update_info.txt").openStream(),"UTF-8"));
			 sb = new StringBuffer();
			 String line=br.readLine();
			 while( (line=br.readLine())!=null){
				 if(line.equals("Ver."+version)){
					 while(!(line=br.readLine()).equals("")){
						 sb.append(line+"\n"+"\n");
					 }
				 }
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(br!=null)
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb==null||sb.toString().equals("")?"----":sb.toString();
	}

	int countdownSeconds = 10;
	/**
	 * Field initializers run before the constructor body, so this null does not overwrite the
	 * selfFrame assigned in the constructor.
	 */
	JFrame selfFrame = null;// self
	boolean downloading = false;
	volatile boolean closable = true;
	

	
	final void startInstaller() {
		new Thread(new UpdateDownloadTask(this)).start();
	}
	
}
