/*
 * A window that asks for a password before uninstalling, showing a hint and a super code from the
 * loaded settings. The password is checked by LoginManager when OK or Enter is pressed. On
 * success, the static flags in Uninstall are set to confirmed and in progress, the main program is
 * killed, and handleUninstall writes the marker file. Cancel and the window close button set only
 * the in-progress flag, so handleUninstall then writes nothing and opens no new dialog.
 */
package tw.com.mivono.nga.uninstall;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import tw.com.mivono.nga.Portal;
import tw.com.mivono.nga.config.Settings;
import tw.com.mivono.nga.img.Loader;
import tw.com.mivono.nga.license.LoginManager;
import tw.com.mivono.nga.ui.LoginResult;

/**
 * 登入
 */
public class PasswordDialog extends JFrame implements KeyListener,
		WindowListener {
	private Settings config;
	/**
	 * Each dialog holds its own Uninstall, but its flags are static, so all instances share them.
	 */
	Uninstall uninstaller = new Uninstall();
	private JPasswordField passwordField;

	public PasswordDialog() {
		super("解除安裝");
		config = new Settings();
		// Settings must be loaded before buildUi reads the super code from it.
		config.load();
		buildUi();
	}

	private void buildUi() {
		try {
			JLabel hintLabel = new JLabel("密碼提示: "
					+ new LoginManager().readSecondLine());
			hintLabel.setForeground(Color.BLUE);
			hintLabel.setFont(new Font("新細明體", Font.PLAIN, 12));
			hintLabel.setBounds(10, 8, 257, 15);
			getContentPane().add(hintLabel);
			JLabel superCodeLabel = new JLabel("超級機碼: " + config.getSuperCode());
			superCodeLabel.setForeground(Color.BLUE);
			superCodeLabel.setFont(new Font("新細明體", Font.PLAIN, 12));
			superCodeLabel.setBounds(10, 28, 121, 15);
			getContentPane().add(superCodeLabel);
			JLabel contactLabel = new JLabel("*如有問題請連絡網路守護天使客服：00-0000000");
			contactLabel.setForeground(Color.RED);
			contactLabel.setFont(new Font("新細明體", Font.PLAIN, 12));
			contactLabel.setBounds(10, 97, 257, 15);
			getContentPane().add(contactLabel);
			passwordField = new JPasswordField();
			passwordField.setBounds(10, 68, 260, 21);
			// The dialog listens to keys in the field itself, so pressing Enter reaches keyPressed
			// and then checkPassword.
			passwordField.addKeyListener(this);
			getContentPane().add(passwordField);
			JLabel passwordLabel = new JLabel("請輸入密碼:");
			passwordLabel.setFont(new Font("新細明體", Font.PLAIN, 12));
			passwordLabel.setBounds(10, 48, 108, 15);
			getContentPane().add(passwordLabel);

			JButton btnConfirm = new JButton("確定");
			btnConfirm.addActionListener(new ConfirmListener(this));
			btnConfirm.setBounds(42, 120, 90, 25);
			getContentPane().add(btnConfirm);

			JButton btnCancel = new JButton("取消");
			btnCancel.addActionListener(new CancelListener(this));
			btnCancel.setBounds(150, 120, 90, 25);
			getContentPane().add(btnCancel);

			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setIconImage(Loader.loadImage("logo_nga.png"));
			setLocationRelativeTo(null);
			setResizable(false);
			addWindowListener(this);
			// With a null layout, every component is placed only by its setBounds coordinates.
			getContentPane().setLayout(null);
			this.setSize(290, 188);
			this.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void checkPassword() {
		// getPassword returns a char array, which is turned into a String for LoginManager.
		String password = String.valueOf(this.passwordField.getPassword());
		LoginResult loginResult = new LoginManager(password).login();
		// Only LOGIN goes ahead. Every other result shows an error, logs its own code and leaves
		// the dialog open for another try.
		switch (loginResult) {
		case LOGIN:
			// uninstalling must be true before handleUninstall runs, or it would open a new dialog
			// instead of writing the marker.
			Uninstall.confirmed = true;
			Uninstall.uninstalling = true;
			try {
				// Forcibly ends the main program's process; a failure here is only printed, and
				// the uninstall continues.
				Runtime.getRuntime().exec("taskkill /f /im NGA.exe");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			this.dispose();
			uninstaller.handleUninstall();
			break;
		case PASSWORDINCORRECT:
			JOptionPane.showMessageDialog(this, "密碼錯誤", "錯誤", JOptionPane.ERROR_MESSAGE);
			Portal.logger.info("移除時密碼錯誤Code:02");
			break;
		case FILENOTFOUND:
			JOptionPane.showMessageDialog(this, "遺失密碼檔案", "錯誤", JOptionPane.ERROR_MESSAGE);
			Portal.logger.info("移除時遺失密碼檔案Code:04");
			break;
		case UNKNOWFAIL:
			JOptionPane.showMessageDialog(this, "發生不知名錯誤", "錯誤", JOptionPane.ERROR_MESSAGE);
			Portal.logger.info("移除時發生不知名錯誤Code:06");
			break;
		default:
			JOptionPane.showMessageDialog(this, "發生不知名錯誤", "錯誤", JOptionPane.ERROR_MESSAGE);
			Portal.logger.info("移除時發生不知名錯誤Code:08");
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Pressing Enter in the field submits like the OK button.
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			checkPassword();
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent arg0) {
		// confirmed is left as it is, false unless set earlier, so handleUninstall writes the
		// marker only if confirmed was already true.
		Uninstall.uninstalling = true;
		dispose();
		try {
			// Any exception is dropped, so closing the window never fails.
			uninstaller.handleUninstall();
		} catch (Exception ex) {
		}
	}

	@Override
	public void windowClosed(WindowEvent arg0) {
	}

	@Override
	public void windowIconified(WindowEvent arg0) {
	}

	@Override
	public void windowDeiconified(WindowEvent arg0) {
	}

	@Override
	public void windowActivated(WindowEvent arg0) {
	}

	@Override
	public void windowDeactivated(WindowEvent arg0) {
	}
}
