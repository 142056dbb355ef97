/*
 * Window that changes the login password after checking the old one. Pressing OK verifies the old
 * password through LoginManager. It then checks the new password in a fixed order: length, match
 * with the confirmation, letters and digits only, and a non-empty hint. The first failed check
 * stops the process with an error dialog. Only when every check passes does it write the new
 * password, the hint and the value from deriveMacCode through the same LoginManager, and then it
 * closes. Each login failure is shown to the user and logged with its own code.
 */
package tw.com.mivono.nga.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import tw.com.mivono.nga.Portal;
import tw.com.mivono.nga.img.Loader;
import tw.com.mivono.nga.license.LoginManager;

public class ChangePassword extends JFrame implements ActionListener
{
	private JLabel oldPasswordLabel;
	private JLabel newPasswordLabel;
	private JPasswordField newPasswordField;
	private JPasswordField confirmPasswordField;
	private JButton cancelButton;
	private JTextField hintField;
	private JLabel hintLabel;
	private JButton okButton;
	private JPasswordField oldPasswordField;
	private JLabel confirmLabel;

	/**
	 * Displays this JFrame.
	 */
	public static void main(String[] args)
	{
		new ChangePassword();
	}

	/**
	 * Builds the window and shows it at once, so creating an instance is enough to open it.
	 */
	public ChangePassword()
	{
		super();
		initUI();
		setVisible(true);
	}

	/**
	 * Controls are placed absolutely, and last moves every row below the note down by 25 pixels.
	 * setSize runs after pack, so the fixed size of 200 by 345 replaces the packed size. The
	 * window is then centred on the screen. Exceptions are only printed.
	 */
	private void initUI()
	{
		try
		{
			this.setTitle("修改密碼");
			this.setAlwaysOnTop(true);
			this.setResizable(false);
			this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			{		
				getContentPane().setLayout(null);
				{
					JLabel passNote = new JLabel();
					getContentPane().add(passNote);
					passNote.setText("*密碼至少輸入8位元以上");
					passNote.setBounds(14, 7, 231, 21);
					passNote.setForeground(Color.blue);
				}
				int startX = 14;
				int startY = 7;
				int last = 25;
				// height is the y of the old-password field: 21 + 25 = 46, just below its label at
				// 7 + 25 = 32.
				int height = 21 + last;
				{
					 oldPasswordLabel = new JLabel();
					getContentPane().add(oldPasswordLabel);
					oldPasswordLabel.setText("請輸入原本密碼 :");
					oldPasswordLabel.setBounds(startX, startY + last, 105, 14);
				}
				{
					oldPasswordField = new JPasswordField();
					getContentPane().add(oldPasswordField);
					oldPasswordField.setBounds(startX, height, 154, 21);
				}
				{
					 newPasswordLabel = new JLabel();
					getContentPane().add(newPasswordLabel);
					newPasswordLabel.setText("請輸入新密碼 :");
					newPasswordLabel.setBounds(startX, 54 +last, 105, 14);
				}
				{
					newPasswordField = new JPasswordField();
					getContentPane().add(newPasswordField);
					newPasswordField.setBounds(startX, 70 +last, 154, 21);
				}
				{
					confirmLabel = new JLabel();
					getContentPane().add(confirmLabel);
					confirmLabel.setText("請再次輸入新密碼 :");
					confirmLabel.setBounds(startX, 102 +last, 147, 14);
				}
				{
					 confirmPasswordField = new JPasswordField();
					getContentPane().add(confirmPasswordField);
					confirmPasswordField.setBounds(startX, 119 +last, 154, 21);
				}
				{
					hintLabel = new JLabel();
					hintLabel.setText("請輸入新的密碼提示 :");
					hintLabel.setBounds(startX, 150 +last, 152, 15);
					getContentPane().add(hintLabel);
				}
				{
					hintField = new JTextField();
					getContentPane().add(hintField);
					hintField.setBounds(12, 167 +last, 154, 26);
				}
				{
					okButton = new JButton();
					getContentPane().add(okButton);
					okButton.setText("確定");
					okButton.addActionListener(this);
					okButton.setBounds(12, 239 + last, 63, 28);
				}
				{
					cancelButton = new JButton();
					getContentPane().add(cancelButton);
					cancelButton.setText("取消");
					cancelButton.addActionListener(this);
					cancelButton.setBounds(96, 239 + last, 63, 28);
				}
				this.pack();
				this.setIconImage(Loader.loadImage("logo_nga.png"));
				this.setSize(new Dimension(200, 320 + last));
				this.setLocationRelativeTo(null);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object target = e.getSource();
		if (target == okButton)
		{
			// The char arrays from the password fields become Strings here for LoginManager and
			// for the checks below.
			String oldPass = String.valueOf(oldPasswordField.getPassword());
			String newPass = String.valueOf(newPasswordField.getPassword());
			String confirmPass = String.valueOf(confirmPasswordField.getPassword());
			String hint = hintField.getText();
			// The old password alone decides whether the change may proceed. Each LoginResult
			// value is handled in a case below.
			LoginManager loginManager = new LoginManager(oldPass);
			LoginResult result = loginManager.login();
			switch (result)
			{
			case LOGIN:
				// A new password shorter than eight characters is refused before the other checks
				// run.
				if (newPass.length() >= 8)
				{
					if (newPass.equals(confirmPass))
					{
						// Only letters and digits are allowed, at least one of them. For example,
						// "abc12345" passes, while "abc 1234" has eight characters but fails here
						// because of the space.
						if (newPass.matches("[a-zA-Z0-9]+"))
						{
							// An empty hint is refused. A hint of only spaces is accepted, because
							// it does not equal "".
							if (!hint.equals("")&&!hint.equals(null))
							{
								// The same LoginManager that verified the old password does the
								// write, and then the window closes without a success message.
								loginManager.writeSecu(newPass, hint,
										loginManager.deriveMacCode());
								this.dispose();
							}
							else JOptionPane.showMessageDialog(
									this, "請輸入密碼提示", "錯誤", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							JOptionPane.showMessageDialog(
									this, "密碼不能為非英數字", "錯誤", JOptionPane.ERROR_MESSAGE);
						}
					}
					else
					{
						JOptionPane.showMessageDialog(this,
								"兩次密碼輸入不同\n請重新輸入", "錯誤", JOptionPane.ERROR_MESSAGE);
					}
				}
				else
				{
					JOptionPane.showMessageDialog(this,
							"新密碼少於八碼\n請重新輸入", "錯誤", JOptionPane.ERROR_MESSAGE);
				}
				break;
			// Each failure is logged with its own code (02, 04, 06 or 08), so log lines tell the
			// outcomes apart. The default branch covers any other LoginResult value.
			case PASSWORDINCORRECT:
				JOptionPane.showMessageDialog(this,
						"原本密碼輸入錯誤\n請重新輸入", "錯誤", JOptionPane.ERROR_MESSAGE);
				Portal.logger.info("修改密碼時密碼錯誤Code:02");
				break;
			case FILENOTFOUND:
				JOptionPane.showMessageDialog(this, "遺失密碼檔案", "錯誤", JOptionPane.ERROR_MESSAGE);
				Portal.logger.info("修改密碼時遺失密碼檔案Code:04");
				break;
			case UNKNOWFAIL:
				JOptionPane.showMessageDialog(this, "發生不知名錯誤", "錯誤", JOptionPane.ERROR_MESSAGE);
				Portal.logger.info("修改密碼時發生不知名錯誤Code:06");
				break;
			default:
				JOptionPane.showMessageDialog(this, "發生不知名錯誤", "錯誤", JOptionPane.ERROR_MESSAGE);
				Portal.logger.info("修改密碼時發生不知名錯誤Code:08");
			}
		}
		// Cancel closes the window without saving. The checks above run only for OK.
		if (target == cancelButton)
		{
			this.dispose();
		}
	}
}
