/*
 * Lets the user export local settings to an encrypted file, import such a file, and choose how
 * many seconds pass between checks of the internet-block state. Export gathers values from
 * Settings, the ServiceManager break and weekly schedules, the decrypted password file and the
 * decrypted black and white lists into one Properties object. That object is serialized through a
 * DES CipherOutputStream and written as cfg.nga into a chosen directory. Import hands the chosen
 * file to ConfigLoader and then relaunches the application jar. The check-time combo reports to
 * CheckTimeItemListener, which initListeners must create before buildUi attaches it.
 */
package tw.com.mivono.nga.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

import tw.com.mivono.nga.Portal;
import tw.com.mivono.nga.EncryptedFileIO;
import tw.com.mivono.nga.IoUtils;
import tw.com.mivono.nga.DesKeyProvider;
import tw.com.mivono.nga.config.Settings;
import tw.com.mivono.nga.license.AppBootstrap;
import tw.com.mivono.nga.license.EncryptedProperties;
import tw.com.mivono.nga.database.Base64Codec;
import tw.com.mivono.nga.database.model.Break;
import tw.com.mivono.nga.database.model.Forbid;
import tw.com.mivono.nga.img.Loader;
import tw.com.mivono.nga.service.ConfigLoader;
import tw.com.mivono.nga.service.ServiceManager;

public class ShareConfigPanel extends JPanel implements ActionListener {

	/**
	 * Export and import failures are logged to this root logger at warn level.
	 */
	public static Logger logger = Logger.getRootLogger();

	public static void main(String[] args) {
		JFrame testFrame = new JFrame();
		testFrame.getContentPane().add(new ShareConfigPanel());
		testFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		testFrame.pack();
		testFrame.setVisible(true);
	}

	/**
	 * Supplies the DES key that encrypts exported files.
	 */
	private DesKeyProvider keyProvider;
	private Base64Codec codec;

	private JButton exportButton;
	private JButton importButton;
	JComboBox checkTimeBox;
	private ItemListener checkTimeListener;

	/**
	 * initListeners runs first because buildUi registers checkTimeListener. Swing silently ignores
	 * a null listener, so reversing the order would leave the combo without one.
	 */
	public ShareConfigPanel() {
		super();
		keyProvider = new DesKeyProvider();
		codec = new Base64Codec();
		initListeners();
		buildUi();
	}

	private void buildUi() {
		AppBootstrap.loadSettings();
		this.setBackground(Color.white);
		this.setSize(380, 255);
		this.setPreferredSize(new Dimension(380, 255));
		this.setLayout(null);

		ImageIcon exportImage = Loader.loadIcon("export.png");
		exportButton = new JButton(exportImage);
		exportButton.setBackground(Color.white);
		exportButton.setBounds(35, 46, 130, 122);
		exportButton.setBorderPainted(false);
		exportButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		exportButton.setToolTipText("將本機之設定匯出成設定檔");
		exportButton.addActionListener(this);
		this.add(exportButton);

		ImageIcon importImage = Loader.loadIcon("import.png");
		importButton = new JButton(importImage);
		importButton.setBackground(Color.white);
		importButton.setBounds(200, 46, 130, 122);
		importButton.setBorderPainted(false);
		importButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		importButton.setToolTipText("將設定檔匯入至本機中使用");
		importButton.addActionListener(this);
		this.add(importButton);

		JLabel checkTimeTitle1 = new JLabel("每");
		checkTimeTitle1.setBounds(70, 236, 20, 21);
		this.add(checkTimeTitle1);

		// Offered intervals in seconds, matching the labels on either side of the combo.
		String[] checkTime = { //
		"60", "40", "20" //
		};

		checkTimeBox = new JComboBox();
		for (String time : checkTime) {
			checkTimeBox.addItem(time);
		}

		checkTimeBox.setBackground(Color.white);
		checkTimeBox.setBounds(89, 236, 60, 21);
		EncryptedProperties ed = new EncryptedProperties();
		Properties pro = ed.load();

		// Preselects the stored checkTime value. The combo is not editable, so a stored value that
		// is present but not one of the three items leaves the first item, 60, selected. The
		// listener is attached only afterwards, so this initial selection does not trigger it.
		checkTimeBox.setSelectedItem(pro.getProperty("checkTime"));
		checkTimeBox.addItemListener(checkTimeListener);
		this.add(checkTimeBox);

		JLabel checkTimeTitle2 = new JLabel("秒，檢查禁止上網狀態");
		checkTimeTitle2.setBounds(167, 236, 120, 21);
		this.add(checkTimeTitle2);
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		Object src = arg0.getSource();
		if (src == exportButton) {
			try {
				// Only directories can be chosen, because exportSettings always uses the file name
				// cfg.nga.
				JFileChooser jfc = new JFileChooser();
				jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				jfc.setAcceptAllFileFilterUsed(false);
				int returnValue = jfc.showDialog(null, "匯出");
				if (returnValue == JFileChooser.APPROVE_OPTION) {
					File selectedFile = jfc.getSelectedFile();
					exportSettings(selectedFile.getAbsolutePath());
					JOptionPane
							.showMessageDialog(null, "匯出設定成功", "訊息",
									JOptionPane.INFORMATION_MESSAGE);
				}
			} catch (Exception e) {
				// Any failure from the chooser or from exportSettings ends here, including
				// failures while setting up encryption.
				logger.warn(e);
				JOptionPane
						.showMessageDialog(null, "匯出失敗", "注意",
								JOptionPane.WARNING_MESSAGE);

			}
		}
		if (src == importButton) {
			JFileChooser jfc = new JFileChooser();
			// Accepts names ending in nga or text, so the cfg.nga file written by export matches.
			FileNameExtensionFilter filter = new FileNameExtensionFilter(
					"NGA設定檔", "nga", "text");
			jfc.setFileFilter(filter);
			jfc.setMultiSelectionEnabled(false);
			int returnValue = jfc.showDialog(null, "匯入");
			if (returnValue == JFileChooser.APPROVE_OPTION) {
				File cfgFile = jfc.getSelectedFile();
				// A name typed into the chooser may not exist, so the file's existence is checked
				// before loading.
				if (cfgFile.exists()) {
					try {
						ConfigLoader loader = new ConfigLoader();
						loader.loadConfig(cfgFile);
						JOptionPane
								.showMessageDialog(null, "匯入設定成功", "訊息",
										JOptionPane.INFORMATION_MESSAGE);
						// restart runs inside the same try. A failure while relaunching therefore
						// shows the failure message even though loadConfig has already finished.
						// When the application is not running from a jar, restart just returns and
						// the panel stays open.
						restart();
					} catch (Exception e) {
						JOptionPane
								.showMessageDialog(null, "匯入設定失敗", "注意",
										JOptionPane.WARNING_MESSAGE);
						logger.warn(e);
					}
				} else {
					JOptionPane
							.showMessageDialog(null, "沒有可匯入的檔案", "注意",
									JOptionPane.WARNING_MESSAGE);
				}
			}
		}
	}

	/**
	 * Builds the whole settings snapshot first, then writes it. Keys are flat strings, and
	 * booleans and numbers go through String.valueOf, so a flag is stored as true or false.
	 */
	private void exportSettings(String path) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		ServiceManager mgr = ServiceManager.getInstance();
		Settings cfg = new Settings();
		cfg.load();
		Properties pro = new Properties();
		pro.setProperty("dbversion", String.valueOf(cfg.getDbVersion()));
		pro.setProperty("blockType1", String.valueOf(cfg.isBlockType1()));
		pro.setProperty("blockType2", String.valueOf(cfg.isBlockType2()));
		pro.setProperty("blockType3", String.valueOf(cfg.isBlockType3()));
		pro.setProperty("blockType4", String.valueOf(cfg.isBlockType4()));
		pro.setProperty("blockType5", String.valueOf(cfg.isBlockType5()));
		pro.setProperty("superCode", String.valueOf(cfg.getSuperCode()));
		pro.setProperty("upload", String.valueOf(cfg.isUpload()));
		pro.setProperty("blockAll", String.valueOf(cfg.isBlockAll()));

		addPasswordInfo(pro);

		// Break and weekly schedule values come from the ServiceManager singleton rather than from
		// Settings.
		Break breakSetting = mgr.getBreakSettings();
		pro.setProperty("isBreak", String.valueOf(breakSetting.isEnable()));
		pro.setProperty("usetime", String.valueOf(breakSetting.getUseTime()));
		pro.setProperty("breaktime",
				String.valueOf(breakSetting.getBreakTime()));

		List<Forbid> weeklySchedules = mgr.getWeeklySchedules();
		// Schedule keys are numbered from 1 in list order. With two schedules, the second writes
		// isEnable_2, starthour_2 and so on; an empty list writes no schedule keys.
		int index = 1;
		for (Forbid weeklySchedule : weeklySchedules) {
			pro.setProperty("isEnable_" + index,
					String.valueOf(weeklySchedule.isEnable()));
			pro.setProperty("isSunday_" + index,
					String.valueOf(weeklySchedule.isSunday()));
			pro.setProperty("isMonday_" + index,
					String.valueOf(weeklySchedule.isMonday()));
			pro.setProperty("isTuesday_" + index,
					String.valueOf(weeklySchedule.isTuesday()));
			pro.setProperty("isWednesday_" + index,
					String.valueOf(weeklySchedule.isWednesday()));
			pro.setProperty("isThursday_" + index,
					String.valueOf(weeklySchedule.isThursday()));
			pro.setProperty("isFriday_" + index,
					String.valueOf(weeklySchedule.isFriday()));
			pro.setProperty("isSaturday_" + index,
					String.valueOf(weeklySchedule.isSaturday()));
			pro.setProperty("starthour_" + index,
					String.valueOf(weeklySchedule.getStartHour()));
			pro.setProperty("startminute_" + index,
					String.valueOf(weeklySchedule.getStartMinute()));
			pro.setProperty("endhour_" + index,
					String.valueOf(weeklySchedule.getEndHour()));
			pro.setProperty("endminute_" + index,
					String.valueOf(weeklySchedule.getEndMinute()));
			index++;
		}

		addBlackList(pro);
		addWhiteList(pro);

		// Only the bare name DES is given, so the mode and padding are the provider's defaults.
		Cipher enCipher = Cipher.getInstance("DES");
		enCipher.init(Cipher.ENCRYPT_MODE, keyProvider.buildDesKey());
		CipherOutputStream cos = new CipherOutputStream(new FileOutputStream(
				new File(path, "cfg.nga")), enCipher);
		try {
			// Writes the Properties object with Java serialization, so the file holds a serialized
			// Hashtable rather than properties text.
			ObjectOutputStream oos = new ObjectOutputStream(cos);
			oos.writeObject(pro);
			// Closing the object stream also closes the cipher stream, and that close writes the
			// final padded block; without it the file would be cut short. The finally repeats the
			// close quietly for the path where writeObject throws.
			oos.close();
		} finally {
			IoUtils.closeQuietly(cos);
		}
	}

	/**
	 * Reads two lines from the decrypted secu file under the user home: the password first, then
	 * its cue. Failures are printed and leave the keys unset. If the file has only one line, cue
	 * is null and setProperty throws; the generic catch absorbs this after password is already
	 * stored.
	 */
	private void addPasswordInfo(Properties pro) {
		BufferedReader reader = null;
		try {

			EncryptedFileIO fio = new EncryptedFileIO();
			InputStream inputStream = fio.openDecryptingStream(new File(
					Portal.userHomePath, "/config/secu"));
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String password = reader.readLine();
			String cue = reader.readLine();
			pro.setProperty("password", password);
			pro.setProperty("cue", cue);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Joins every decrypted line of the blacklist file, each followed by a semicolon, so lines a
	 * and b give a;b;. A missing file yields an empty value, and a read error leaves the key
	 * unset.
	 */
	private void addBlackList(Properties pro) {
		File fileDir = new File(Portal.appDataPath, "/blacklist/blacklist");
		try {
			if (fileDir.exists()) {
				EncryptedFileIO fio = new EncryptedFileIO();
				InputStream inputStream = fio.openDecryptingStream(fileDir);
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append(";");
				}
				reader.close();
				pro.setProperty("blackList", sb.toString());
			} else {
				pro.setProperty("blackList", "");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Uses the same format as addBlackList, but reads the whitelist file into the whiteList key.
	 */
	private void addWhiteList(Properties pro) {
		File fileDir = new File(Portal.appDataPath, "/blacklist/whitelist");
		try {
			if (fileDir.exists()) {
				EncryptedFileIO fio = new EncryptedFileIO();
				InputStream inputStream = fio.openDecryptingStream(fileDir);
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append(";");
				}
				reader.close();
				pro.setProperty("whiteList", sb.toString());
			} else {
				pro.setProperty("whiteList", "");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void initListeners() {
		checkTimeListener = new CheckTimeItemListener(this);
	}

	/**
	 * Relaunches the jar this code was loaded from, located through Portal's protection domain,
	 * using the java executable under jre/bin in the working directory. When the code source does
	 * not end in .jar, for example a class directory, it returns without restarting. Otherwise the
	 * new process is started before System.exit ends the current one.
	 */
	public void restart() throws IOException, URISyntaxException {

		String executer = System.getProperty("user.dir") + File.separator
				+ "jre" + File.separator + "bin" + File.separator + "java";

		File runFile = new File(Portal.class.getProtectionDomain()
				.getCodeSource().getLocation().toURI());

		if (!runFile.getName().endsWith(".jar")) {
			return;
		}
		ArrayList<String> params = new ArrayList<String>();
		params.add(executer);
		params.add("-jar");
		params.add(runFile.getPath());
		new ProcessBuilder(params).start();

		System.exit(0);
	}
}
