/*
 * Shows one tab for each weekly schedule that ServiceManager returns, each tab holding a
 * WeekSettingPanel built from that Forbid entry, and keeps those panels in a list in the same
 * order. save walks that list and stops at the first panel that fails validation, storing nothing.
 * Otherwise it gathers each panel's settings, passes them to the schedule service in one call and
 * reports success or failure in a dialog.
 */
package tw.com.mivono.nga.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import tw.com.mivono.nga.database.model.Forbid;
import tw.com.mivono.nga.img.Loader;
import tw.com.mivono.nga.service.ServiceManager;

public class ForbidPanel extends JPanel{
	/**
	 * Kept in the same order as the tabs and the schedules they came from, so save hands settings
	 * back in schedule order.
	 */
	private List<WeekSettingPanel> weekSettingPanels;

	public static void main(String[] args) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException,
			UnsupportedLookAndFeelException {
		// Nimbus is set before any component is built so the panel uses it when it is run on its
		// own.
		UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
				
		JFrame frame = new JFrame();
		frame.getContentPane().add(new ForbidPanel());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);

	}

	public ForbidPanel() {
		initLayout();
	}

	private void initLayout() {
		this.setBackground(Color.white);
		this.setSize(380, 265);
		this.setPreferredSize(new Dimension(380,265));
		// With a null layout, each child is placed by the absolute bounds set below, inside this
		// fixed 380x265 area.
		this.setLayout(null);
		
		ImageIcon titleIcon = Loader.loadIcon("timeset-2.png");
		JLabel label = new JLabel(titleIcon);
		this.add(label);
		label.setBounds(0, 6, 350, 35);

		weekSettingPanels = new ArrayList();
		java.util.List<Forbid> weeklySchedules = ServiceManager.getInstance()
				.getWeeklySchedules();
		JTabbedPane tabbedPane = new JTabbedPane();
		int index = 0;
		for (Forbid setting : weeklySchedules) {
			WeekSettingPanel weekSettingPanel = new WeekSettingPanel(setting);
			// Tab titles are HTML labels numbered from 1: blue when the schedule is enabled, gray
			// otherwise. The third schedule, for example, gets 設定3.
			if (setting.isEnable()) {
				tabbedPane.add("<html><font size='3' color='blue'>設定"+(index+1)+"</font></body></html>",
						weekSettingPanel);
			} else {
				tabbedPane.add("<html><font size='3' color='gray'>設定"+(index+1)+"</font></body></html>",
						weekSettingPanel);
			}
			weekSettingPanels.add(weekSettingPanel);
			index++;
		}

		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

		JPanel settingPanelWrapper = new JPanel();
		settingPanelWrapper.setBackground(Color.WHITE);
		settingPanelWrapper.add(tabbedPane);
		
		settingPanelWrapper.setBounds(0, 40, 370, 245);
		this.add(settingPanelWrapper);
	}

	public void save() {
		List schedules = new ArrayList();
		for (WeekSettingPanel panel : weekSettingPanels) {
			// 驗證設定
			if (!panel.validateSettings()) {
				return;
			}
			// 收集設定
			schedules.add(panel.collectSettings());
		}

		boolean storeSuccess = ServiceManager.getInstance()
				.getScheduleService().saveSlots(schedules);
		if (storeSuccess) {
			JOptionPane.showMessageDialog(null, "設定儲存成功");
		} else {
			JOptionPane.showMessageDialog(null, "設定儲存失敗");
		}
	}

}
