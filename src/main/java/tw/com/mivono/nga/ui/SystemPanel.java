/*
 * Shows a title image and one image button that opens the password-change window.
 */
package tw.com.mivono.nga.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tw.com.mivono.nga.license.AppBootstrap;
import tw.com.mivono.nga.img.Loader;

public class SystemPanel extends JPanel implements ActionListener {

	public static void main(String[] args) {
		JFrame testFrame = new JFrame();
		testFrame.getContentPane().add(new SystemPanel());
		testFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		testFrame.pack();
		testFrame.setVisible(true);
	}

	private JButton changePasswordButton;
	private JLabel titleLabel;
	private JFrame changePasswordFrame;

	public SystemPanel() {
		super();
		buildUi();
	}

	/**
	 * Uses null layout with fixed bounds. An exception while loading the icons is printed and
	 * leaves the later components unadded.
	 */
	private void buildUi() {
		AppBootstrap.loadSettings();
		try {
			this.setBackground(Color.white);
			this.setSize(400, 300);
			this.setPreferredSize(new Dimension(400, 300));
			this.setLayout(null);

			ImageIcon titleIcon = Loader.loadIcon("pw-1.png");
			titleLabel = new JLabel(titleIcon);
			this.add(titleLabel);
			titleLabel.setBounds(0, 7, 350, 35);


			ImageIcon passwordIcon = Loader.loadIcon("pw.png");
			changePasswordButton = new JButton(passwordIcon);
			this.add(changePasswordButton);
			changePasswordButton.addActionListener(this);
			changePasswordButton.setBackground(Color.white);
			changePasswordButton.setBorderPainted(false);
			changePasswordButton.setBounds(42, 49, 84, 35);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		// Disposes any window this panel opened earlier before creating a new one, so repeated
		// clicks leave at most one ChangePassword window from this panel.
		if (arg0.getSource() == changePasswordButton) {
			if (changePasswordFrame != null) {
				changePasswordFrame.dispose();
				changePasswordFrame = null;
			}
			changePasswordFrame = new ChangePassword();
		}
	}

}
