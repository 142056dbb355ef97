/*
 * Panel for viewing local log records (time, status, URL) by day and status, with a consent
 * checkbox and a button that opens an online log page in the browser. The date list comes from the
 * file names in the log directory, and its last entry is replaced by today's date. Each query
 * parses the chosen date and passes it, with the status index, to a LogLoadWorker along with the
 * text area and count label. The constructors must run refreshDateList before initUi and query
 * only after initUi, since the query reads both combo boxes.
 */
package tw.com.mivono.nga.ui;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import tw.com.mivono.nga.log.ActionLogger;
import tw.com.mivono.nga.config.Settings;
import tw.com.mivono.nga.database.LogDatabase;
import tw.com.mivono.nga.img.Loader;
import tw.com.mivono.nga.ntp.NtpClock;
import tw.com.mivono.nga.service.RecordService;
import tw.com.mivono.nga.service.ServiceManager;

public class LogPanel extends JPanel implements ActionListener{

	Settings userConfig;
	private JScrollPane scrollPane;
	private JTextArea logArea;
	private JLabel titleLabel;
	private JLabel urlLabel;
	private JLabel statusLabel;
	private JLabel timeLabel;
	private JLabel idLabel;
	JButton queryButton;
	private JComboBox statusCombo;
	private JComboBox dateCombo;
	JCheckBox consentCheckBox;
	private JLabel consentLabel;
	private JLabel countLabel;
	/**
	 * File names from the log directory, in File.list order, which is not guaranteed to be sorted.
	 * The list stays null if the directory cannot be listed.
	 */
	private List logFiles;
	/**
	 * Used only by queryLogs to turn the selected combo entry back into a Date. An entry not in
	 * yyyy-MM-dd form fails to parse, and no query runs.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Obtained during field initialisation, so it is ready before either constructor body runs.
	 */
	private RecordService logService = ServiceManager.getInstance().getRecordService();
	private LogLoadWorker queryWorker;

	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(new LogPanel());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	public LogPanel() {
		// This constructor loads its own Settings. The other constructor takes the caller's
		// Settings and also records an action through ActionLogger.
		userConfig = new Settings();
		userConfig.load();
		// Called before initUi so logFiles is filled when the date combo is built. dateCombo is
		// still null here, so only the file list is read.
		refreshDateList();
		initUi();
		// The first load happens here explicitly, because the date combo's listener is attached
		// only after its initial selection is set.
		queryLogs(statusCombo.getSelectedIndex());
	}
	
	public LogPanel(Settings userConfig){
		this.userConfig = userConfig;
		refreshDateList();
		initUi();
		new ActionLogger().logAction(userConfig.getUserId(), userConfig.getSuperCode());
		queryLogs(statusCombo.getSelectedIndex());
	}

	private void initUi() {
		try {						
			this.setSize(new Dimension(434, 329));
			this.setBackground(Color.white);
			this.setPreferredSize(new Dimension(400,300));
			this.setLayout(null);

			ImageIcon titleIcon = Loader.loadIcon("title_log.png");
			titleLabel = new JLabel(titleIcon);
			this.add(titleLabel);
			titleLabel.setBounds(0, 0, 399, 42);

			consentCheckBox = new JCheckBox();
			
			LogEnableListener enableListener = new LogEnableListener(this);
			consentCheckBox.addItemListener(enableListener);

			this.add(consentCheckBox);
			consentCheckBox.setBounds(7, 50, 20, 20);

			consentLabel = new JLabel();
			this.add(consentLabel);
			consentLabel.setText("同意授權上傳瀏覽紀錄");
			consentLabel.setBounds(37, 50, 140, 21);
			consentLabel.setFont(new Font("新細明體", Font.PLAIN, 12));
			
			queryButton = new JButton();
			queryButton.setFont(new Font("新細明體", Font.PLAIN, 12));
			queryButton.setText("線上查詢");
			queryButton.setBounds(200, 50, 80, 21);
			// Read before the saved consent is applied at the end of initUi, so the button starts
			// disabled.
			queryButton.setEnabled(consentCheckBox.isSelected());
			
			queryButton.addActionListener(this);
			this.add(queryButton);
			
			idLabel = new JLabel();
			idLabel.setForeground(Color.BLUE);
			idLabel.setFont(new Font("新細明體", Font.PLAIN, 14));
			idLabel.setText("(ID："+userConfig.getUserId()+")");
			idLabel.setBounds(290, 50, 100, 21);
			this.add(idLabel);
			
			ImageIcon lineIcon = Loader.loadIcon("line.png");
			JLabel lineLabel = new JLabel(lineIcon);
			lineLabel.setBounds(0, 81, 399, 14);
			this.add(lineLabel);

			scrollPane = new JScrollPane();
			this.add(scrollPane);
			scrollPane.setBounds(0, 148, 399, 149);

			logArea = new JTextArea("");
			scrollPane.setViewportView(logArea);
			logArea.setEditable(false);
			
			timeLabel = new JLabel();
			this.add(timeLabel);
			timeLabel.setText("時間");
			timeLabel.setBounds(35, 134, 49, 14);
			timeLabel.setHorizontalAlignment(SwingConstants.CENTER);
			
			statusLabel = new JLabel();
			this.add(statusLabel);
			statusLabel.setText("狀態");
			statusLabel.setBounds(112, 134, 63, 14);
			statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
			
			urlLabel = new JLabel();
			this.add(urlLabel);
			urlLabel.setText("網址");
			urlLabel.setBounds(189, 134, 168, 14);
			urlLabel.setHorizontalAlignment(SwingConstants.CENTER);
			
			JLabel localLabel = new JLabel("本機紀錄");
			localLabel.setForeground(Color.BLUE);
			localLabel.setFont(new Font("新細明體", Font.PLAIN, 14));
			this.add(localLabel);
			localLabel.setBounds(7, 106, 80, 21);

			String today = NtpClock.formatLocalTime();
			String[] items = null;
			
			// Each log file name becomes one entry, and the last entry is overwritten with the
			// first ten characters of the current local time. With no listable files, today's date
			// is the only entry. For example, three files give three entries, the third of them
			// today's date.
			if(logFiles != null && logFiles.size() > 0){
				items = new String[logFiles.size()];
				for(int i=0;i<logFiles.size();i++){
					items[i] = (String) logFiles.get(i);
				}
				if(today != null){
					items[logFiles.size() - 1] = today.substring(0,10);
				}
			}else{
				items = new String[1];
				items[0] = today.substring(0,10);
			}
			
			DefaultComboBoxModel dateModel = new DefaultComboBoxModel(items);

			dateCombo = new JComboBox();
			dateCombo.setMaximumRowCount(10);
			this.add(dateCombo);
			dateCombo.setModel(dateModel);
			dateCombo.setBounds(77, 106, 101, 21);
			
			if(today != null){
				dateCombo.setSelectedItem(today.substring(0,10));		
			}
			// Added after the initial selection, so building the combo triggers no query.
			dateCombo.addActionListener(this);

			// Indexes 0, 1 and 2 (all, normal, not normal) are passed unchanged to LogLoadWorker
			// as the status filter.
			DefaultComboBoxModel statusModel = new DefaultComboBoxModel(new String[] {
					"全部", "正常", "不正常" });
			statusCombo = new JComboBox();
			statusCombo.setModel(statusModel);
			statusCombo.setBounds(187, 106, 70, 21);
			statusCombo.addActionListener(this);
			this.add(statusCombo);
			
			countLabel = new JLabel("");
			countLabel.setForeground(Color.BLUE);
			countLabel.setFont(new Font("新細明體", Font.PLAIN, 12));
			this.add(countLabel);
			countLabel.setBounds(270, 106, 130, 21);
			
			// 依使用者設定勾選是否同意上傳
			consentCheckBox.setSelected(userConfig.isUpload());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void refreshDateList() {
		File logDir = new File(LogDatabase.logDir);
		String[] files = logDir.list();
		if(files != null){
			logFiles = Arrays.asList(files);			
		}

		// On later calls the combo already exists, so its model is rebuilt the same way initUi
		// builds it and today is selected again.
		if(dateCombo != null){
			String today = NtpClock.formatLocalTime();
			String[] items = null;
			
			if(logFiles != null && logFiles.size() > 0){
				items = new String[logFiles.size()];
				for(int i=0;i<logFiles.size();i++){
					items[i] = (String) logFiles.get(i);
				}
				if(today != null){
					items[logFiles.size() - 1] = today.substring(0,10);
				}
			}else{
				items = new String[1];
				items[0] = today.substring(0,10);
			}
			DefaultComboBoxModel dateModel = new DefaultComboBoxModel(items);
			dateCombo.setModel(dateModel);
			
			if(today != null){
				dateCombo.setSelectedItem(today.substring(0,10));		
			}			
		}
	}

	
	private void queryLogs(int selectedIndex){
		
		if(dateCombo.getSelectedItem() == null){
			return;
		}
		String dateStr = dateCombo.getSelectedItem().toString();
		try {
			Date date = dateFormat.parse(dateStr);
			// Cleared before the worker is created, so the area starts empty for each query.
			logArea.setText("");
			queryWorker = new LogLoadWorker(logService, date, logArea, countLabel, selectedIndex);
			queryWorker.execute();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		// Both combos lead to the same query, which always uses the status combo's current index
		// and whatever date is selected.
		if(source == dateCombo){
			queryLogs(statusCombo.getSelectedIndex());	
		}
		if(source == statusCombo){
			queryLogs(statusCombo.getSelectedIndex());
		}
		if(source == queryButton){
			try {
				// Opens the fixed online log page in the default browser when Desktop is
				// supported. Otherwise nothing happens, and a failed browse is ignored.
				URI uri = new URI("http://portal.example/log/index.php");
				if(Desktop.isDesktopSupported()) {  
					    try{
					    	Desktop.getDesktop().browse(uri);
					    } catch(IOException e) {  
					    	// ignore
					    }  
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}
}
