/*
 * Shows and edits two URL lists, a block list and a trust list, each on its own tab, plus a check
 * box that blocks every site. Entries are read line by line from two encrypted files under
 * Portal.appDataPath into blackItems and whiteItems, and those arrays back the list models. The
 * add and delete buttons pass each change to BlacklistManager and then reload that list from its
 * file instead of editing the model directly. updateButtonStates disables the block-list buttons
 * while the block-all box is ticked.
 */
package tw.com.mivono.nga.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import tw.com.mivono.nga.EncryptedFileIO;
import tw.com.mivono.nga.Portal;
import tw.com.mivono.nga.database.BlacklistManager;
import tw.com.mivono.nga.img.Loader;
import tw.com.mivono.nga.license.EncryptedProperties;

public class BlackListPanel extends JPanel implements ActionListener
{
	private JTabbedPane tabbedPane;
	private JLabel titleLabel;
	private JPanel blackPanel;
	private JList blackList;
	private JButton deleteBlackButton;
	private JButton addBlackButton;
	private JScrollPane blackScroll;
	private JList whiteList;
	private JButton deleteWhiteButton;
	private JButton addWhiteButton;
	private JScrollPane whiteScroll;
	private JPanel whitePanel;
	/**
	 * Entries last read from the blacklist file, one per line. It is set to an empty array when
	 * the file is missing or cannot be read, and it is replaced whole on each reload.
	 */
	private String[] blackItems;
	private String[] whiteItems;
	/**
	 * Has package access, so other classes in this package can reach it, and updateButtonStates
	 * reads it.
	 */
	JCheckBox blockAllCheck;

	/**
	 * Standalone launcher that shows the panel alone in a frame, which is disposed on close.
	 */
	public static void main(String[] args)
	{
		JFrame frame = new JFrame();
		BlackListPanel inst = new BlackListPanel();
		frame.getContentPane().add(inst);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	public BlackListPanel()
	{
		super();
		initUI();
	}

	/**
	 * Both lists must be loaded before any component is built, because the list models are created
	 * straight from blackItems and whiteItems. Any exception during construction is only printed,
	 * which can leave the panel partly assembled.
	 */
	private void initUI()
	{
		loadBlackList();
		loadWhiteList();
		try
		{
			this.setBackground(Color.white);
			setSize(400, 360);
			this.setPreferredSize(new Dimension(400, 360));
			// Absolute positioning: every child below is placed with setBounds, and both tabs
			// reuse the same coordinates for their scroll pane and two buttons.
			this.setLayout(null);
			{
				blockAllCheck = new JCheckBox("阻擋所有網站");
				// The stored blockAll property sets the first tick. Boolean.valueOf gives true
				// only for the text "true" in any case, so a missing key reads as false.
				EncryptedProperties conf = new EncryptedProperties();
				Properties set = conf.load();
				blockAllCheck
						.setSelected(Boolean.valueOf(set.getProperty("blockAll")));
				blockAllCheck.setBounds(166, 59, 200, 21);
				// The listener is attached after setSelected, so setting the initial value does
				// not fire it.
				BlockAllListener blockAllListener = new BlockAllListener(this);
				blockAllCheck.addItemListener(blockAllListener);
				this.add(blockAllCheck);
			}
			{
				tabbedPane = new JTabbedPane();
				tabbedPane.setBackground(Color.white);
				this.add(tabbedPane);
				tabbedPane.setBounds(7, 56, 385, 231);
				{
					blackPanel = new JPanel();
					blackPanel.setBackground(Color.white);
					tabbedPane.addTab("阻擋名單", null, blackPanel, null);
					blackPanel.setLayout(null);
					{
						blackScroll = new JScrollPane();
						blackPanel.add(blackScroll);
						blackScroll.setBounds(0, 0, 287, 203);
						DefaultComboBoxModel blackListModel = new DefaultComboBoxModel(
								blackItems);
						blackList = new JList();
						blackScroll.setViewportView(blackList);
						blackList.setModel(blackListModel);
					}
					{
						ImageIcon blackIcon = Loader.loadIcon("addblist.png");
						addBlackButton = new JButton(blackIcon);
						blackPanel.add(addBlackButton);
						addBlackButton.addActionListener(this);
						addBlackButton.setBackground(Color.white);
						addBlackButton.setBorderPainted(false);
						addBlackButton.setBounds(294, 7, 82, 73);
					}
					{
						ImageIcon deleteIcon = Loader.loadIcon("deleteblist.png");
						deleteBlackButton = new JButton(deleteIcon);
						blackPanel.add(deleteBlackButton);
						deleteBlackButton.addActionListener(this);
						deleteBlackButton.setBackground(Color.white);
						deleteBlackButton.setBorderPainted(false);
						deleteBlackButton.setBounds(294, 91, 84, 73);
					}

				}
				{
					whitePanel = new JPanel();
					whitePanel.setBackground(Color.white);
					tabbedPane.addTab("信任名單", null, whitePanel, null);
					whitePanel.setLayout(null);
					{
						whiteScroll = new JScrollPane();
						whitePanel.add(whiteScroll);
						whiteScroll.setBounds(0, 0, 287, 203);
						DefaultComboBoxModel whiteListModel = new DefaultComboBoxModel(
								whiteItems);
						whiteList = new JList();
						whiteScroll.setViewportView(whiteList);
						whiteList.setModel(whiteListModel);
					}
					{
						ImageIcon wlistIcon = Loader.loadIcon("addwlist.png");
						addWhiteButton = new JButton(wlistIcon);
						whitePanel.add(addWhiteButton);
						addWhiteButton.addActionListener(this);
						addWhiteButton.setBackground(Color.white);
						addWhiteButton.setBorderPainted(false);
						addWhiteButton.setBounds(294, 7, 82, 73);
					}
					{
						ImageIcon wlistDeleteIcon = Loader.loadIcon("deletewlist.png");
						deleteWhiteButton = new JButton(wlistDeleteIcon);
						whitePanel.add(deleteWhiteButton);
						deleteWhiteButton.addActionListener(this);
						deleteWhiteButton.setBackground(Color.white);
						deleteWhiteButton.setBorderPainted(false);
						deleteWhiteButton.setBounds(294, 91, 84, 73);
					}

				}

			}
			{
				ImageIcon icon = Loader.loadIcon("title_bwlist.png");
				titleLabel = new JLabel(icon);
				this.add(titleLabel);
				titleLabel.setBounds(0, 7, 399, 42);
			}
			{
				JLabel exampleLabel = new JLabel("範例:www.abc.com/test.html");
				this.add(exampleLabel);
				exampleLabel.setFont(new Font("新細明體", Font.PLAIN, 12));
				exampleLabel.setForeground(new Color(0, 0, 255));
				exampleLabel.setBounds(7, 280, 200, 30);
			}
			// Runs last because it reads blockAllCheck and changes the block-list buttons, which
			// must already exist.
			updateButtonStates();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the decrypted blacklist file into blackItems, one entry per line, with empty lines
	 * kept as empty strings. A missing file, a failure to open the decrypting stream or a read
	 * error each leave an empty array, so a partly read list is discarded rather than shown. The
	 * reader uses the platform's default character set.
	 */
	public void loadBlackList()
	{
		try
		{
			InputStream is;
			BufferedReader br;
			String line;
			// File resolves the child path under appDataPath even though it starts with a slash.
			File f = new File(Portal.appDataPath, "/blacklist/blacklist");
			if (f.exists())
			{
				EncryptedFileIO efio;
				try
				{
					efio = new EncryptedFileIO();
					is = efio.openDecryptingStream(f);
					br = null;
					try
					{
						List<String> list = new ArrayList<String>();
						br = new BufferedReader(new InputStreamReader(is));
						while ((line = br.readLine()) != null)
						{
							list.add(line);
						}
						blackItems = list.toArray(new String[list.size()]);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						blackItems = new String[0];
					}
					finally
					{
						// br is null if building the reader failed, so it is closed only when set.
						// Closing it also closes the decrypting stream under it.
						if (br != null)
						{
							try
							{
								br.close();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					blackItems = new String[0];
				}
			}
			else
			{
				blackItems = new String[0];
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as loadBlackList, but it reads the whitelist file into whiteItems.
	 */
	public void loadWhiteList()
	{
		try
		{
			InputStream is;
			BufferedReader br;
			String line;
			File f = new File(Portal.appDataPath, "/blacklist/whitelist");
			if (f.exists())
			{
				EncryptedFileIO efio;
				try
				{
					efio = new EncryptedFileIO();
					is = efio.openDecryptingStream(f);
					br = null;
					try
					{
						List<String> list = new ArrayList<String>();
						br = new BufferedReader(new InputStreamReader(is));
						while ((line = br.readLine()) != null)
						{
							list.add(line);
						}
						whiteItems = list.toArray(new String[list.size()]);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						whiteItems = new String[0];
					}
					finally
					{
						if (br != null)
						{
							try
							{
								br.close();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					whiteItems = new String[0];
				}
			}
			else
			{
				whiteItems = new String[0];
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Rereads the file and installs a new model. Replacing the model clears the current selection.
	 */
	public void refreshBlackList()
	{
		loadBlackList();
		DefaultComboBoxModel m = new DefaultComboBoxModel(blackItems);
		blackList.setModel(m);
	}

	public void refreshWhiteList()
	{
		loadWhiteList();
		DefaultComboBoxModel m = new DefaultComboBoxModel(whiteItems);
		whiteList.setModel(m);
	}

	/**
	 * Each branch creates its own BlacklistManager and, after the change, reloads the matching
	 * list from disk. Only a cancelled dialog, which returns null, is skipped. The text is
	 * lowercased before it is checked or stored.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object target = e.getSource();
		if (target == addBlackButton)
		{
			String input = JOptionPane.showInputDialog(null, "請輸入網址:",
					"設定阻擋名單", JOptionPane.PLAIN_MESSAGE);
			BlacklistManager listman = new BlacklistManager();
			if (input != null)
			{
				// An entry whose host equals ngaDomain is dropped without a message, so that host
				// cannot enter the block list. The trust-list branch has no such check.
				if (!isNgaHost(input.toLowerCase()))
				{
					listman.addToBlacklist(input.toLowerCase());
					refreshBlackList();
				}
			}
		}
		if (target == deleteBlackButton)
		{
			// With nothing selected this is an empty array, and it is passed to the manager
			// unchanged.
			Object[] targets = blackList.getSelectedValues();
			BlacklistManager listman = new BlacklistManager();
			listman.removeFromBlacklist(targets);
			refreshBlackList();
		}
		if (target == addWhiteButton)
		{
			String input = JOptionPane.showInputDialog(null, "請輸入網址:",
					"設定信任名單", JOptionPane.PLAIN_MESSAGE);
			BlacklistManager listman = new BlacklistManager();
			if (input != null)
			{
				listman.addToWhitelist(input.toLowerCase());
				refreshWhiteList();
			}
		}
		if (target == deleteWhiteButton)
		{
			Object[] targets = whiteList.getSelectedValues();
			BlacklistManager listman = new BlacklistManager();
			listman.removeFromWhitelist(targets);
			refreshWhiteList();
		}
	}

	/**
	 * Adding and removing block-list entries are disabled while block-all is ticked. The
	 * trust-list buttons are not affected.
	 */
	final void updateButtonStates()
	{
		addBlackButton.setEnabled(!blockAllCheck.isSelected());
		deleteBlackButton.setEnabled(!blockAllCheck.isSelected());
	}

	/**
	 * Takes the host part of the text and compares it exactly with ngaDomain. The comparison is
	 * case-sensitive, and the caller lowercases the text first.
	 */
	public boolean isNgaHost(String url)
	{
		String ngaDomain = "filter-server.example";
		// Appending "/" means indexOf("/") always finds a slash, so substring never receives -1
		// for a bare host such as "abc.com".
		String webURL = url + "/";
		String scheme = "http://";
		boolean noScheme;
		int schemeEnd = webURL.indexOf("://");
		if (schemeEnd < 0)
		{
			noScheme = true;
		}
		else
		{
			noScheme = false;
		}

		if (noScheme)
		{
			webURL = webURL.substring(0, webURL.indexOf("/"));
		}
		else
		{
			webURL = webURL.substring(schemeEnd + 3);
			webURL = webURL.substring(0, webURL.indexOf("/"));
		}

		if (webURL.equals(ngaDomain) || webURL.equals(scheme + ngaDomain))
		{
			return true;
		}
		else
		{
			return false;
		}

	}
}
