/*
 * Shows five check boxes that turn blocking on or off for separate content categories. Each box is
 * seeded from AppBootstrap after initUI loads the stored settings. When the save button is
 * pressed, saveSettings copies every box back into AppBootstrap and persists the settings, and
 * then a confirmation dialog appears. Ticking a box has no effect on the stored settings until
 * save is pressed.
 */
package tw.com.mivono.nga.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import tw.com.mivono.nga.img.Loader;
import tw.com.mivono.nga.license.AppBootstrap;

public class BlockerPanel extends JPanel implements ActionListener
{
	private JCheckBox pornCheck;
	private JCheckBox maliciousCheck;
	private JCheckBox violenceCheck;
	private JCheckBox otherCheck;
	private JCheckBox gameCheck;
	private JLabel titleLabel;
	private JButton saveButton;

	public static void main(String[] args)
	{
		JFrame frame = new JFrame();
		BlockerPanel panel = new BlockerPanel();
		frame.getContentPane().add(panel);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	public BlockerPanel()
	{
		super();
		initUI();
	}

	private void initUI()
	{
		// Called before the check boxes read their initial state from AppBootstrap.
		AppBootstrap.loadSettings();
		this.setBackground(Color.white);
		this.setSize(380, 235);
		this.setPreferredSize(new Dimension(380, 235));
		this.setLayout(null);
		{
			ImageIcon icon = Loader.loadIcon("blockerset.png");
			titleLabel = new JLabel(icon);
			this.add(titleLabel);
			titleLabel.setBounds(0, 6, 350, 35);
		}
		// Rows use a fixed pitch of h - 3 = 25 pixels, so row n sits at 16 + 25n. The first box is
		// at y 41 and the fifth at y 141.
		int x = 35;
		int y = 16;
		int w = 150;
		int h = 28;
		{
			int count = 1;
			pornCheck = new JCheckBox();
			this.add(pornCheck);
			pornCheck.setText("啟動阻擋色情網站");
			pornCheck.setBounds(x, y + (count * (h - 3)), w, h);
			pornCheck.setBackground(Color.white);
			pornCheck.setForeground(new Color(105, 79, 0));
			pornCheck.setFont(new Font("新細明體", Font.PLAIN, 12));
			pornCheck.setSelected(AppBootstrap.isPornBlockEnabled());
			count++;
			maliciousCheck = new JCheckBox();
			this.add(maliciousCheck);
			maliciousCheck.setText("啟動阻擋惡意網站");
			maliciousCheck.setBounds(x, y + (count * (h - 3)), w, h);
			maliciousCheck.setBackground(Color.white);
			maliciousCheck.setForeground(new Color(105, 79, 0));
			maliciousCheck.setFont(new Font("新細明體", Font.PLAIN, 12));
			maliciousCheck.setSelected(AppBootstrap.isMaliciousBlockEnabled());
			count++;
			violenceCheck = new JCheckBox();
			this.add(violenceCheck);
			violenceCheck.setText("啟動阻擋暴力網站");
			violenceCheck.setBounds(x, y + (count * (h - 3)), w, h);
			violenceCheck.setBackground(Color.white);
			violenceCheck.setForeground(new Color(105, 79, 0));
			violenceCheck.setFont(new Font("新細明體", Font.PLAIN, 12));
			violenceCheck.setSelected(AppBootstrap.isViolenceBlockEnabled());
			count++;
			otherCheck = new JCheckBox();
			this.add(otherCheck);
			otherCheck.setText("啟動阻擋其他網站");
			otherCheck.setBounds(x, y + (count * (h - 3)), w, h);
			otherCheck.setBackground(Color.white);
			otherCheck.setForeground(new Color(105, 79, 0));
			otherCheck.setFont(new Font("新細明體", Font.PLAIN, 12));
			otherCheck.setSelected(AppBootstrap.isOtherBlockEnabled());
			count++;
			gameCheck = new JCheckBox();
			this.add(gameCheck);
			gameCheck.setText("啟動阻擋遊戲網站");
			gameCheck.setBounds(x, y + (count * (h - 3)), w, h);
			gameCheck.setBackground(Color.white);
			gameCheck.setForeground(new Color(105, 79, 0));
			gameCheck.setFont(new Font("新細明體", Font.PLAIN, 12));
			gameCheck.setSelected(AppBootstrap.isGameBlockEnabled());
			count++;
			{
				ImageIcon icon = Loader.loadIcon("save.png");
				saveButton = new JButton(icon);
				saveButton.setBackground(Color.white);
				saveButton.setBorderPainted(false);
				saveButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
				// count goes from 6 to 7 here, so one row is skipped. The button top is 16 + 7 *
				// 25 - 14 = 177, half a row above that slot, and with height 38 it ends at 215,
				// inside the 235-pixel panel.
				count++;
				saveButton.setBounds(x + 107, y + (count * (h - 3)) - (h / 2), 86,
						38);
				saveButton.addActionListener(this);
				this.add(saveButton);
			}
		}
	}

	/**
	 * Only the save button is wired to this listener. The success message is shown as soon as
	 * saveSettings returns, whatever the save did.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == saveButton)
		{
			saveSettings();
			JOptionPane.showMessageDialog(null, "設定儲存成功");
		}
	}

	/**
	 * Every box is copied into AppBootstrap first, and saveSettings is called once at the end, so
	 * all five values are persisted together.
	 */
	private void saveSettings()
	{
		AppBootstrap.setPornBlockEnabled(pornCheck.isSelected());
		AppBootstrap.setMaliciousBlockEnabled(maliciousCheck.isSelected());
		AppBootstrap.setViolenceBlockEnabled(violenceCheck.isSelected());
		AppBootstrap.setOtherBlockEnabled(otherCheck.isSelected());
		AppBootstrap.setGameBlockEnabled(gameCheck.isSelected());
		AppBootstrap.saveSettings();
	}
}
