/*
 * First-run setup window where the user picks a password, confirms it, gives a hint and may
 * consent to uploading browsing records. runDialog builds the window and blocks its caller by
 * polling until validateAndSubmit succeeds or the window goes away. Submission starts from the OK
 * button or from Enter in any of the three text fields. When every check passes, it hides the
 * window, creates a random five-digit code and a MAC-derived code, builds the default settings and
 * lists, and stores the password and hint. It then starts Portal and opens a QA page, and only
 * after all that marks the dialog confirmed.
 */
package tw.com.mivono.nga.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import tw.com.mivono.nga.Portal;
import tw.com.mivono.nga.license.AppBootstrap;
import tw.com.mivono.nga.license.LoginManager;
import tw.com.mivono.nga.config.DefaultList;
import tw.com.mivono.nga.config.DefaultSettings;
import tw.com.mivono.nga.img.Loader;

public class InputPassword extends JFrame implements ActionListener,KeyListener{

	private JLabel passwordLabel;
	private JPasswordField password;
	private JPasswordField confirmPassword;
	private JTextField hintField;
	private JCheckBox agreeCheckBox;
	private JLabel hintLabel;
	private JLabel agreeLabel;
	private JLabel noteLabel;
	private JLabel confirmLabel;
	private JButton okButton;
	/**
	 * Written on the event thread by validateAndSubmit and read by the thread waiting in
	 * runDialog, hence volatile.
	 */
	private volatile boolean confirmed = false;

	public static void main(String[] args) {
		new InputPassword().runDialog();
	}

	public InputPassword() {
		super("網路守護天使");
	}
	
	public boolean runDialog(){
	    initUi();
	    // 等待使用者完成設定; 關閉視窗會結束程式
	    while(!confirmed && isDisplayable()){
	        try {
	            Thread.sleep(200);
	        } catch (InterruptedException e) {
	            break;
	        }
	    }
	    return confirmed;
	}
	
	private void initUi(){
			try{
				getContentPane().setLayout(null);
				{
					noteLabel = new JLabel();
					getContentPane().add(noteLabel);
					noteLabel.setText("*密碼至少輸入8位元以上");
					noteLabel.setBounds(14, 7, 231, 21);
					noteLabel.setForeground(Color.blue);
					noteLabel.setFont(new Font("新細明體", Font.PLAIN, 12));
				}
				{
					passwordLabel = new JLabel();
					getContentPane().add(passwordLabel);
					passwordLabel.setText("請輸入密碼 :");
					passwordLabel.setBounds(21, 28, 161, 21);
					passwordLabel.setFont(new Font("新細明體", Font.PLAIN, 12));
				}
				{
					password = new JPasswordField();
					getContentPane().add(password);
					password.setBounds(21, 49, 147, 21);
	                // Enter in this field, the confirmation field or the hint field runs the same
	                // validation as the OK button, through keyPressed.
	                password.addKeyListener(this);
				}
				{
					confirmLabel = new JLabel();
					getContentPane().add(confirmLabel);
					confirmLabel.setText("再次確認密碼 :");
					confirmLabel.setBounds(21, 70, 91, 21);
					confirmLabel.setFont(new Font("新細明體", Font.PLAIN, 12));
				}
				{
					confirmPassword = new JPasswordField();
					getContentPane().add(confirmPassword);
					confirmPassword.setBounds(21, 91, 147, 21);
	                confirmPassword.addKeyListener(this);
				}
				{
					hintLabel = new JLabel();
					getContentPane().add(hintLabel);
					hintLabel.setText("請輸入密碼提示 :");
					hintLabel.setBounds(21, 118, 105, 15);
					hintLabel.setFont(new Font("新細明體", Font.PLAIN, 12));
				}
				{
					hintField = new JTextField();
					hintField.setColumns(2);
					hintField.setBounds(21, 139, 147, 22);
					hintField.addKeyListener(this);
					getContentPane().add(hintField);
				}
				{
					agreeCheckBox = new JCheckBox();
					getContentPane().add(agreeCheckBox);
					agreeCheckBox.setBounds(21, 171, 20, 20);
				}
				{
					agreeLabel = new JLabel();
					getContentPane().add(agreeLabel);
					agreeLabel.setText("同意授權上傳瀏覽紀錄");
					agreeLabel.setBounds(43, 171, 140, 21);
					agreeLabel.setFont(new Font("新細明體", Font.PLAIN, 12));
				}
				{
					okButton = new JButton();
					getContentPane().add(okButton);
					okButton.setText("確定");
					okButton.addActionListener(this);
					okButton.setBounds(63, 201, 70, 21);
				}
				{
					JLabel label = new JLabel();
					getContentPane().add(label);
					label.setText("Ver.20160526");
					label.setForeground(Color.blue);
					label.setBounds(140, 228, 100, 21);
					label.setFont(new Font("新細明體", Font.PLAIN, 12));
				}
				
				setIconImage(Loader.loadImage("logo_nga.png"));
				this.setSize(new Dimension(225, 280));
				this.setResizable(false);
				this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				this.setLocationRelativeTo(null);
				this.setVisible(true);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if(evt.getSource() == okButton){
			this.validateAndSubmit();
		}
	}
	
	public void validateAndSubmit(){
			
			String pw1 = String.valueOf(password.getPassword());
			String pw2 = String.valueOf(confirmPassword.getPassword());
			String hint = hintField.getText();
			
			// The checks run in a fixed order and only the first failure is reported: at least 8
			// characters, both entries equal, only ASCII letters and digits, then a non-empty
			// hint. For example, "abc1234" fails on length, while "abc12345" with a matching
			// confirmation and a hint passes.
			if(pw1.length() >= 8){
				if(pw1.equals(pw2)){
					if(pw1.matches("[a-zA-Z0-9]+")){
						if(!hint.equals("") && !hint.equals(null)){
							// The window is hidden before the setup steps run; it is disposed only
							// at the end.
							this.setVisible(false);
														
							String superCode = generateId();
							LoginManager manager = new LoginManager();
							String macCode = manager.deriveMacCode();
							new DefaultSettings(superCode,macCode,agreeCheckBox.isSelected());
							
							// init default values
							new DefaultList();
							
							new AppBootstrap();
							
							// 寫入密碼與密碼提示
							manager.writeSecu(pw1, hint,macCode);
							
							// start the portal
							Portal.main(null);
							
							// open qa page
							openQaPage();
							
							// confirmed is set before dispose so the polling loop in runDialog,
							// which also stops when the frame stops being displayable, returns
							// true.
							confirmed = true;
							this.dispose();
						}else{
							JOptionPane.showMessageDialog(null, "請輸入密碼提示");	
						}
					}else{
						JOptionPane.showMessageDialog(null, "密碼不能為非英數字");	
					}
				}else{
					JOptionPane.showMessageDialog(null, "兩次密碼輸入不同\n請重新輸入");	
				}		
			}else{
				JOptionPane.showMessageDialog(null, "密碼少於八碼\n請重新輸入");
			}
		}

	/**
	 * Builds a five-digit numeric string. The first digit is 1 to 9 from (int)(random*9)+1, and
	 * four more are 0 to 9, so the result lies between 10000 and 99999 and never starts with zero.
	 */
	private String generateId() {
		StringBuilder b = new StringBuilder();
		b.append((int)(Math.random()*9)+1);
		for(int i=0;i<4;i++){
			b.append((int)(Math.random()*10));
		}
		
		return b.toString();
	}
	
	private void openQaPage(){
		// Runs cmd /c start iexplore.exe with the QA page under Portal.domain, which ties this
		// step to Windows. A launch failure only prints its stack trace.
		ArrayList commands = new ArrayList();
		commands.add("cmd");
		commands.add("/c");
		commands.add("start");
		commands.add("iexplore.exe");
		commands.add(Portal.domain+"/2016/qa.html");
		
		try {
		    Runtime.getRuntime().exec((String[]) commands.toArray(new String[commands.size()]));			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void keyPressed(KeyEvent evt) {
        if(evt.getKeyCode() == KeyEvent.VK_ENTER){
            this.validateAndSubmit();
        }
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
		// NOP
	}

	@Override
	public void keyTyped(KeyEvent arg0) {
		// NOP
	}
	
	
}
