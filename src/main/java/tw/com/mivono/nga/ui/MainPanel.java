/*
 * Builds the top-level menu of the configuration window. It is a white panel with absolutely
 * positioned labels for the local blacklist database version and last update date, an update
 * button, and four large buttons that each open a sub-panel. Every click reaches the single
 * actionPerformed, which compares the event source with the button fields. Depending on the match
 * it opens a browser, starts a background database update, or swaps the menu for a sub-panel
 * inside contentPanel. A back button supplied by the caller is hidden at construction and shown
 * whenever a sub-panel opens.
 */
package tw.com.mivono.nga.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import tw.com.mivono.nga.Portal;
import tw.com.mivono.nga.config.Settings;
import tw.com.mivono.nga.database.BlacklistUpdater;
import tw.com.mivono.nga.img.Loader;

public class MainPanel extends JPanel implements ActionListener {

	/**
	 * Shows the panel alone in a frame. pack sizes the frame from the panel's 420x360 preferred
	 * size, which overrides the setSize call before it. This path uses the no-argument
	 * constructor, so config and backButton stay null.
	 */
	public static void main(String[] args) {
		JFrame testFrame = new JFrame();
		testFrame.getContentPane().add(new MainPanel());
		testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		testFrame.setSize(400, 360);
		testFrame.pack();
		testFrame.setVisible(true);
	}

	private Settings config;
	JButton updateButton;
	private JButton viewLogButton;
	private JButton blackListButton;
	private JButton passwordButton;
	private JButton featureButton;
	JPanel contentPanel;
	JPanel menuPanel;
	JLabel lastUpdateLabel;
	JLabel versionLabel;
	private JLabel bannerLabel;
	private JButton capButton;
	private JButton portalButton;
	private JLabel iconLabel;
	private JButton homeButton;
	JButton backButton;
	/**
	 * Sub-panels are created on first use and kept in these fields. featurePanel is the exception:
	 * actionPerformed rebuilds it on every click.
	 */
	private LogPanel logPanel;
	private BlackListPanel blackListPanel;
	private SystemPanel systemPanel;
	private SettingsPanel featurePanel;

	public MainPanel() {
		super();
		buildUi();
	}

	/**
	 * The back button belongs to the caller, and this panel only toggles its visibility. It is
	 * hidden here because the menu is what shows first.
	 */
	public MainPanel(JButton back, Settings config) {
		super();
		backButton = back;
		this.config = config;
		backButton.setVisible(false);
		buildUi();
	}

	/**
	 * menuPanel uses null layout, so every child needs explicit setBounds. The whole build sits in
	 * one try: an exception at any step skips every later step and leaves those fields null.
	 */
	private void buildUi() {
		// db is read only here, for the database version and update-log date labels.
		BlacklistUpdater db = new BlacklistUpdater();
		try {
			this.setPreferredSize(new Dimension(420, 360));
			this.setLayout(new BorderLayout());
			menuPanel = new JPanel();
			menuPanel.setBounds(0, 0, 420, 360);
			menuPanel.setBackground(Color.white);
			menuPanel.setLayout(null);

			ImageIcon logo1 = Loader.loadIcon("icon1.png");
			iconLabel = new JLabel(logo1);
			menuPanel.add(iconLabel);
			iconLabel.setBounds(28, 28, 56, 63);

			versionLabel = new JLabel();
			menuPanel.add(versionLabel);
			versionLabel.setText("資料庫版本 : " + db.getLocalVersion());
			versionLabel.setBounds(84, 42, 154, 21);
			lastUpdateLabel = new JLabel();
			menuPanel.add(lastUpdateLabel);
			lastUpdateLabel
					.setText("上次更新日期 : " + db.getUpdateLogDate().substring(0, 10));
			lastUpdateLabel.setBounds(84, 63, 168, 21);

			updateButton = new GradientButton("資料庫更新");
			updateButton.setFont(new Font("新明細體", Font.PLAIN, 12));
			updateButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
			updateButton.addActionListener(this);
			updateButton.setBounds(265, 35, 95, 42);
			menuPanel.add(updateButton);

			ImageIcon logo2 = Loader.loadIcon("j_1.png");
			bannerLabel = new JLabel(logo2);
			menuPanel.add(bannerLabel);
			// The banner is added after the icon, the version labels and the update button, and it
			// overlaps their area. With null layout, components added earlier are painted on top,
			// so those stay visible over it.
			bannerLabel.setBounds(28, 14, 343, 84);

			blackListButton = new GradientButton("名單設定");
			blackListButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
			blackListButton.setBackground(Color.WHITE);
			blackListButton.setBorderPainted(false);
			blackListButton.addActionListener(this);
			blackListButton.setBounds(35, 105, 150, 89);
			menuPanel.add(blackListButton);

			viewLogButton = new GradientButton("查看記錄");
			viewLogButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
			viewLogButton.setBackground(Color.WHITE);
			viewLogButton.setBorderPainted(false);
			viewLogButton.addActionListener(this);
			viewLogButton.setBounds(210, 105, 150, 89);
			menuPanel.add(viewLogButton);

			passwordButton = new GradientButton("密碼設定");
			passwordButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
			passwordButton.setBackground(Color.WHITE);
			passwordButton.setBorderPainted(false);
			passwordButton.addActionListener(this);
			passwordButton.setBounds(35, 203, 150, 89);
			menuPanel.add(passwordButton);

			featureButton = new GradientButton("功能設定");
			featureButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
			featureButton.setBackground(Color.WHITE);
			featureButton.setBorderPainted(false);
			featureButton.addActionListener(this);
			featureButton.setBounds(210, 203, 150, 89);
			menuPanel.add(featureButton);

			// =============Add MenuPanel=================
			this.add(menuPanel, BorderLayout.CENTER);
			// =============Add ContextPanel=================
			contentPanel = new JPanel();
			contentPanel.setBackground(Color.WHITE);
			contentPanel.setBounds(0, 0, 399, 329);
			// Both panels are added to CENTER. actionPerformed switches between them by hiding
			// menuPanel and showing contentPanel.
			this.add(contentPanel, BorderLayout.CENTER);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		// Sources are compared by identity against the button fields. The three browse branches
		// return whether browsing succeeds or fails. If the desktop or the BROWSE action is
		// unsupported, control falls through to the later checks, none of which match.
		Object src = arg0.getSource();
		if (src == homeButton) {
			if (Desktop.isDesktopSupported()) {
				Desktop desktop = Desktop.getDesktop();
				if (desktop.isSupported(Desktop.Action.BROWSE)) {
					try {
						desktop.browse(new URI(Portal.newsUrl));
						return;
					} catch (Exception e) {
						return;
					}
				}
			}
		}
		if (src == capButton) {
			if (Desktop.isDesktopSupported()) {
				Desktop desktop = Desktop.getDesktop();
				if (desktop.isSupported(Desktop.Action.BROWSE)) {
					try {
						desktop.browse(new URI(
								"https://www.win.org.tw/cap/tw/"));
						return;
					} catch (Exception e) {
						return;
					}
				}
			}
		}
		if (src == portalButton) {
			if (Desktop.isDesktopSupported()) {
				Desktop desktop = Desktop.getDesktop();
				if (desktop.isSupported(Desktop.Action.BROWSE)) {
					try {
						desktop.browse(new URI(Portal.complainUrl));
						return;
					} catch (Exception e) {
						return;
					}
				}
			}
		}
		// Each sub-panel branch hides the menu, clears contentPanel so that only one sub-panel is
		// attached at a time, and reveals the back button.
		if (src == viewLogButton) {
			menuPanel.setVisible(false);
			contentPanel.removeAll();
			backButton.setVisible(true);
			// The log panel is built once with config. On later visits refreshDateList updates the
			// cached instance instead.
			if (logPanel == null) {
				logPanel = new LogPanel(config);
			} else {
				logPanel.refreshDateList();
			}
			contentPanel.add(logPanel);
			contentPanel.setVisible(true);
			return;
		}
		if (src == blackListButton) {
			menuPanel.setVisible(false);
			contentPanel.removeAll();
			backButton.setVisible(true);
			if (blackListPanel == null) {
				blackListPanel = new BlackListPanel();
			}
			contentPanel.add(blackListPanel);
			contentPanel.setVisible(true);
			return;
		}
		if (src == passwordButton) {
			menuPanel.setVisible(false);
			contentPanel.removeAll();
			backButton.setVisible(true);
			if (systemPanel == null) {
				systemPanel = new SystemPanel();
			}
			contentPanel.add(systemPanel);
			contentPanel.setVisible(true);
			return;
		}
		if (src == featureButton) {
			menuPanel.setVisible(false);
			contentPanel.removeAll();
			backButton.setVisible(true);
			// Unlike the other sub-panels, a fresh SettingsPanel is built on each visit, so state
			// from the previous visit is discarded.
			featurePanel = new SettingsPanel();
			contentPanel.add(featurePanel);
			contentPanel.setVisible(true);
			return;
		}
		if (src == updateButton) {
			// The update runs on its own thread so the event thread stays free while it works; the
			// task receives this panel.
			RefreshInfoTask updateTask = new RefreshInfoTask(this);
			new Thread(updateTask).start();
		}
	}

	/**
	 * May be called from any thread, because the SwitchPanelTask built around this panel runs
	 * later on the event dispatch thread.
	 */
	public void refresh() {
		SwingUtilities.invokeLater(new SwitchPanelTask(this));
	}

}
