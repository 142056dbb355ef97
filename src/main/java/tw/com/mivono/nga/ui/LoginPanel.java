/*
 * Builds the absolute-positioned login screen and switches it between two states: the password
 * area, and contentPanel holding the shared MainPanel. login passes the typed password to a new
 * LoginManager. On LOGIN or WIRELESSLOGIN it hides the login area and shows MainPanel; every other
 * result shows an error dialog. showLogin, also run when the watched window starts closing,
 * restores the login state. The home button brings MainPanel back, and the banner opens
 * Portal.domain in the browser.
 */
package tw.com.mivono.nga.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URI;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import tw.com.mivono.nga.Portal;
import tw.com.mivono.nga.config.Settings;
import tw.com.mivono.nga.img.Loader;
import tw.com.mivono.nga.license.LoginManager;

/**
 * 登入畫面。共用同一個主面板
 * 
 */
public class LoginPanel extends JPanel implements ActionListener, 
		KeyListener,	WindowListener {

	private JPanel loginArea;
	private JPanel contentPanel;
	private JPanel bottomPanel;
	private JButton homeButton;
	private MainPanel mainPanel;
	private JPasswordField passwordField;
	private JLabel passwordHintText;
	private JLabel passwordHintLabel;
	private JButton loginButton;
	private JButton bannerButton;
	private Settings configStore = new Settings();
	/**
	 * Used only for the password hint in initUi; login and showLogin each create their own
	 * LoginManager.
	 */
	private LoginManager accountManager = new LoginManager();

	public LoginPanel() {
		// Must be loaded before initUi, which reads the super code from it and hands it to
		// MainPanel.
		configStore.load();
		initUi();
	}

	private void initUi() {

		Portal.logger.info("初始UI");
		setLayout(null);
		setBackground(Color.WHITE);

		JPanel bannerPanel = new JPanel();
		bannerPanel.setBackground(Color.white);
		bannerPanel.setBounds(0, 0, 490, 77);
		bannerPanel.setLayout(null);
		add(bannerPanel);

		ImageIcon icon = Loader.loadIcon("agent_1.jpg");
		bannerButton = new JButton(icon);
		bannerPanel.add(bannerButton);
		bannerButton.setBounds(21, 7, 448, 70);
		bannerButton.setBorderPainted(false);
		bannerButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		bannerButton.addActionListener(this);

		loginArea = new JPanel();
		loginArea.setBackground(Color.white);
		loginArea.setLayout(null);
		loginArea.setBounds(0, 107, 490, 281);
		add(loginArea);

		ImageIcon imgGo = Loader.loadIcon("go.png");
		loginButton = new JButton(imgGo);
		loginButton.setBorderPainted(false);
		loginButton.addActionListener(this);
		loginButton.setBounds(336, 147, 35, 21);
		loginArea.add(loginButton);

		passwordField = new JPasswordField();
		passwordField.setBounds(161, 147, 168, 21);
		passwordField.addKeyListener(this);
		loginArea.add(passwordField);

		JLabel passwordLabel = new JLabel();
		passwordLabel.setBackground(Color.white);
		passwordLabel.setForeground(new Color(165, 66, 0));
		passwordLabel.setText("密碼 :");
		passwordLabel.setBounds(119, 147, 35, 21);
		passwordLabel.setFont(new Font("新細明體", Font.PLAIN, 13));
		loginArea.add(passwordLabel);

		passwordHintLabel = new JLabel();
		passwordHintLabel.setBackground(Color.WHITE);
		passwordHintLabel.setForeground(new Color(165, 66, 0));
		passwordHintLabel.setText("密碼提示 :");
		passwordHintLabel.setBounds(93, 178, 61, 21);
		passwordHintLabel.setFont(new Font("新細明體", Font.PLAIN, 13));
		loginArea.add(passwordHintLabel);

		passwordHintText = new JLabel();
		passwordHintText.setForeground(Color.black);
		passwordHintText.setText(accountManager.readSecondLine());
		passwordHintText.setBounds(161, 178, 237, 21);
		passwordHintText.setFont(new Font("新細明體", Font.PLAIN, 12));
		loginArea.add(passwordHintText);

		ImageIcon loginFace = Loader.loadIcon("login.png");
		JLabel loginFaceLabel = new JLabel(loginFace);
		loginFaceLabel.setBackground(Color.white);
		loginFaceLabel.setBounds(0, 0, 490, 281);
		// Added last so it lies behind the field, labels and button, because Swing paints earlier
		// children on top.
		loginArea.add(loginFaceLabel);

		contentPanel = new JPanel();
		contentPanel.setBackground(Color.white);
		// Overlaps loginArea; the two are shown and hidden in turn so that only one state is
		// visible.
		contentPanel.setBounds(50, 75, 420, 320);
		add(contentPanel);

		bottomPanel = new JPanel();
		bottomPanel.setLayout(null);
		bottomPanel.setBackground(Color.white);
		bottomPanel.setBounds(0, 398, 490, 70);
		add(bottomPanel);

		ImageIcon imgHome = Loader.loadIcon("home.png");
		homeButton = new JButton(imgHome);
		homeButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		homeButton.setBackground(Color.white);
		homeButton.setBorderPainted(false);
		homeButton.addActionListener(this);
		// Hidden at start; MainPanel receives this same button reference.
		homeButton.setVisible(false);
		homeButton.setBounds(208, 28, 70, 35);
		bottomPanel.add(homeButton);

		JLabel superCodeLabel = new JLabel();
		superCodeLabel.setForeground(Color.BLUE);
		superCodeLabel.setFont(new Font("新細明體", Font.PLAIN, 14));
		superCodeLabel.setText("超級機碼：");
		superCodeLabel.setBackground(Color.white);
		superCodeLabel.setBounds(320, 28, 80, 35);
		bottomPanel.add(superCodeLabel);

		JLabel superCodeValue = new JLabel();
		superCodeValue.setForeground(Color.RED);
		superCodeValue.setFont(new Font("新細明體", Font.PLAIN, 14));
		superCodeValue.setText(configStore.getSuperCode());
		superCodeValue.setBackground(Color.white);
		superCodeValue.setBounds(400, 28, 80, 35);
		bottomPanel.add(superCodeValue);

		ImageIcon lineIcon = Loader.loadIcon("line.png");
		JLabel lineLabel = new JLabel(lineIcon);
		lineLabel.setBounds(0, 7, 490, 14);
		bottomPanel.add(lineLabel);


		// Built once and reused: every later switch removes it from contentPanel and adds it back.
		mainPanel = new MainPanel(homeButton,configStore);

		Portal.logger.info("UI初始完畢");
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		Object src = e.getSource();
		// Rebuilds contentPanel with a refreshed MainPanel and hides the home button again.
		if (src == homeButton) {
			contentPanel.removeAll();
			mainPanel.refresh();
			contentPanel.add(mainPanel);
			homeButton.setVisible(false);
		} else if (src == loginButton) {
			login();
		} else if (src == bannerButton) {
			if (Desktop.isDesktopSupported() == true) {
				Desktop aDesktop = Desktop.getDesktop();
				if (aDesktop.isSupported(Desktop.Action.BROWSE)) {
					URI uri;
					// Any failure to open the browser is swallowed, so the click then has no
					// visible effect.
					try {
						uri = new URI(Portal.domain);
						aDesktop.browse(uri);
					} catch (Exception ex) {
						//DO nothing
					}
				}
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Enter in the password field logs in the same way the go button does.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			login();
		}
	}

	/**
	 * 登入動作，將密碼傳給核心運作，再顯示結果
	 */
	public void login() {
		// getPassword returns a char array, which is turned into the String that LoginManager
		// takes.
		String password = String.valueOf(passwordField.getPassword());
		LoginManager accountManager = new LoginManager(password);
		LoginResult returnCode = accountManager.checkConnectedLogin();

		switch (returnCode) {
		// LOGIN and WIRELESSLOGIN run the same screen switch and differ only in the log line. The
		// password field is cleared on success but kept after every error.
		case LOGIN:
			loginArea.setVisible(false);
			contentPanel.removeAll();
			contentPanel.add(mainPanel);
			mainPanel.setVisible(true);
			contentPanel.setVisible(true);
			passwordField.setText("");
			homeButton.setVisible(false);
			contentPanel.revalidate();
			validate();
			Portal.logger.info("已經登入NGA");
			break;
		// Each failure logs a numbered code from 02 to 08. IOFAIL, UNKNOWFAIL and default show the
		// same message and differ only by that code.
		case PASSWORDINCORRECT:
			Portal.logger.info("密碼錯誤Code:02");
			JOptionPane.showMessageDialog(this, "密碼錯誤", "錯誤",
					JOptionPane.ERROR_MESSAGE);
			break;
		case USERIDINCORRECT:
			Portal.logger.info("密碼檔案與您電腦不相容Code:03");
			JOptionPane.showMessageDialog(this, "密碼檔案與您電腦不相容", "錯誤",
					JOptionPane.ERROR_MESSAGE);
			break;
		case FILENOTFOUND:
			Portal.logger.info("遺失密碼檔案Code:04");
			JOptionPane.showMessageDialog(this, "遺失密碼檔案", "錯誤",
					JOptionPane.ERROR_MESSAGE);
			break;
		case IOFAIL:
			Portal.logger.info("發生不知名錯誤Code:05");
			JOptionPane.showMessageDialog(this, "發生不知名錯誤", "錯誤",
					JOptionPane.ERROR_MESSAGE);
			break;
		case UNKNOWFAIL:
			Portal.logger.info("發生不知名錯誤Code:06");
			JOptionPane.showMessageDialog(this, "發生不知名錯誤", "錯誤",
					JOptionPane.ERROR_MESSAGE);
			break;
		case CONNECTFAIL:
			Portal.logger.info("連線網路失敗，請檢查網路連線是否正常Code:07");
			JOptionPane.showMessageDialog(this, "連線網路失敗，請檢查網路連線是否正常", "錯誤",
					JOptionPane.ERROR_MESSAGE);
			break;
		case WIRELESSLOGIN:
			loginArea.setVisible(false);
			contentPanel.removeAll();
			contentPanel.add(mainPanel);
			mainPanel.setVisible(true);
			contentPanel.setVisible(true);
			passwordField.setText("");
			homeButton.setVisible(false);
			contentPanel.revalidate();
			validate();

			Portal.logger.info("無線網路登入NGA");
			break;
		default:
			Portal.logger.info("發生不知名錯誤Code:08");
			JOptionPane.showMessageDialog(this, "發生不知名錯誤", "錯誤",
					JOptionPane.ERROR_MESSAGE);
			break;
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Reads the hint again through a fresh LoginManager rather than reusing the text shown at
	 * construction.
	 */
	public void showLogin() {
		LoginManager accountManager = new LoginManager();
		passwordHintText.setText(accountManager.readSecondLine());
		contentPanel.removeAll();
		// Refreshed here so MainPanel is current when the next login makes contentPanel visible.
		mainPanel.refresh();
		contentPanel.add(mainPanel);
		contentPanel.setVisible(false);
		loginArea.setVisible(true);
		homeButton.setVisible(false);
		contentPanel.revalidate();
		revalidate();
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Resets the panel to the login state as the window starts closing.
		showLogin();
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

}
