/*
 * Edits the break schedule and its related notification settings. The constructor takes the break
 * settings and break service from ServiceManager and loads the user settings file before building
 * the form, because the form's starting values come from both. actionPerformed handles the save
 * button, the main enable box and the cutoff box. A save writes the use and rest minutes into the
 * Break object, and the hide-tip flag and cutoff minutes into the settings file. It then passes
 * the Break to the service, whose result decides between the success and failure dialogs.
 */
package tw.com.mivono.nga.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;

import org.apache.log4j.Logger;

import tw.com.mivono.nga.config.Settings;
import tw.com.mivono.nga.database.model.Break;
import tw.com.mivono.nga.img.Loader;
import tw.com.mivono.nga.service.ForbidTimeService;
import tw.com.mivono.nga.service.ServiceManager;

@SuppressWarnings({ "serial" })
public class TimeSetPanel extends JPanel implements ActionListener {

	private Logger logger = Logger.getRootLogger();

	private JCheckBox enableBox;
	private JSpinner useMinutesSpinner;
	private JSpinner restMinutesSpinner;
	private JButton saveButton;
	private ForbidTimeService settingsService;
	private Break breakSettings;
	private JCheckBox hideTipBox;
	private Settings userConfig;
	private JCheckBox cutoffBox;
	private JSpinner cutoffSpinner;

	public TimeSetPanel() {
		super();
		logger.info("初始停歇設定UI");
		ServiceManager sm = ServiceManager.getInstance();
		settingsService = sm.getBreakService();
		breakSettings = sm.getBreakSettings();
		userConfig = new Settings();
		userConfig.load();
		buildUi();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void buildUi() {

		// Slots 1 to 999 hold the minute values as strings. The list model below matches values by
		// equality, so stored times must be converted with String.valueOf.
		String[] minuteChoices = new String[1000];// 時間選項陣列
		for (int i = 1; i < minuteChoices.length; i++) {// 填入時間選項
			minuteChoices[i] = String.valueOf(i);
		}

		// Absolute layout: every child is placed by its bounds.
		setLayout(null);
		setBackground(Color.white);
		setSize(380, 140);
		setPreferredSize(new Dimension(380, 378));

		ImageIcon topPicture = Loader.loadIcon("timeset-1.png");
		JLabel topLabel = new JLabel(topPicture);
		topLabel.setBounds(0, 6, 350, 35);
		add(topLabel);

		JPanel settingsPanel = new JPanel();
		settingsPanel.setBackground(Color.WHITE);
		settingsPanel.setBounds(35, 43, 300, 135);
		settingsPanel.setPreferredSize(new Dimension(300, 75));

		enableBox = new JCheckBox("啟用");
		enableBox.setBounds(6, 5, 49, 23);
		enableBox.setSelected(breakSettings.isEnable());// 繪製視窗前先確認 - 啟用按鈕狀態
		enableBox.setBackground(Color.white);
		enableBox.addActionListener(this);
		settingsPanel.setLayout(null);
		settingsPanel.add(enableBox);

		JLabel useLabel = new JLabel("使用");
		useLabel.setBounds(62, 9, 24, 15);
		settingsPanel.add(useLabel);

		SpinnerListModel useMinutesModel = new SpinnerListModel(minuteChoices);// 上網時間選單
		useMinutesSpinner = new JSpinner();
		useMinutesSpinner.setBounds(96, 6, 60, 22);
		useMinutesSpinner.setModel(useMinutesModel);
		// SpinnerListModel rejects a value that is not in its list with IllegalArgumentException,
		// so a stored use time outside 1 to 999 fails here.
		useMinutesSpinner.setValue(String.valueOf(breakSettings.getUseTime()));// 載入設定值
		((JSpinner.DefaultEditor) useMinutesSpinner.getEditor()).getTextField()
				.setEditable(false);// 設定為不可編輯
		useMinutesSpinner.getEditor().setPreferredSize(new Dimension(40, 23));// 設定大小
		// The minute spinners and the two option boxes start disabled when the schedule is off;
		// actionPerformed keeps them in step afterwards.
		useMinutesSpinner.setEnabled(enableBox.isSelected());// 設定啟用的狀態
		settingsPanel.add(useMinutesSpinner);

		JLabel useUnitLabel = new JLabel("分鐘");
		useUnitLabel.setBounds(156, 9, 24, 15);
		settingsPanel.add(useUnitLabel);

		JLabel restLabel = new JLabel("休息");
		restLabel.setBounds(184, 9, 24, 15);
		settingsPanel.add(restLabel);

		SpinnerListModel restMinutesModel = new SpinnerListModel(minuteChoices);
		restMinutesSpinner = new JSpinner();
		restMinutesSpinner.setBounds(213, 6, 60, 22);
		restMinutesSpinner.setModel(restMinutesModel);
		// The same range rule as the use spinner applies: the stored break time must be between 1
		// and 999.
		restMinutesSpinner.setValue(String.valueOf(breakSettings.getBreakTime()));// 載入設定值
		((JSpinner.DefaultEditor) restMinutesSpinner.getEditor()).getTextField()
				.setEditable(false);// 設定為不可編輯
		restMinutesSpinner.getEditor().setPreferredSize(new Dimension(40, 23));// 設定大小
		restMinutesSpinner.setEnabled(enableBox.isSelected());// 設定啟用的狀態
		settingsPanel.add(restMinutesSpinner);

		JLabel restUnitLabel = new JLabel("分鐘");
		restUnitLabel.setBounds(276, 9, 24, 15);
		settingsPanel.add(restUnitLabel);

		add(settingsPanel, BorderLayout.CENTER);

		// This box has no action listener; its state is read only when saving.
		hideTipBox = new JCheckBox("啟用");
		hideTipBox.setEnabled(enableBox.isSelected());// 設定啟用的狀態
		hideTipBox.setBackground(Color.WHITE);
		hideTipBox.setBounds(6, 82, 172, 23);// 隱藏提示視窗左打勾按鈕

		JLabel hideTipLabel = new JLabel("隱藏停歇時間提示視窗");// 隱藏提示視窗右標籤
		hideTipLabel.setBounds(62, 82, 130, 23);
		hideTipLabel.setBackground(Color.white);
		settingsPanel.add(hideTipLabel);

		JLabel hideTipNoteLabel = new JLabel("*注意:開啟此功能將不會顯示停止上網的剩餘時間");
		hideTipNoteLabel.setBounds(8, 102, 292, 23);
		hideTipNoteLabel.setBackground(Color.white);
		hideTipNoteLabel.setForeground(Color.RED);
		settingsPanel.add(hideTipNoteLabel);

		hideTipBox.setSelected(userConfig.isHideShowbreakWindow());// 依設定檔的值設定按鈕是否勾選起來
		settingsPanel.add(hideTipBox);

		JSeparator separator = new JSeparator();
		separator.setBounds(0, 36, 300, 2);
		settingsPanel.add(separator);

		cutoffBox = new JCheckBox("啟用");
		cutoffBox.setBounds(6, 49, 49, 23);
		cutoffBox.setBackground(Color.WHITE);
		cutoffBox.setEnabled(enableBox.isSelected());// 設定啟用的狀態
		// A stored cutoff of 0 means the notice is off, and saveSettings writes 0 when the box is
		// unchecked.
		cutoffBox.setSelected(userConfig.getStopConnectMinute() != 0);// 依設定檔的值設定按鈕是否勾選起來
		cutoffBox.addActionListener(this);
		settingsPanel.add(cutoffBox);

		// The range is 1 to 10. Math.max lifts a stored 0 to 1 so the spinner has a valid start,
		// while a stored value above 10 makes the model constructor throw
		// IllegalArgumentException.
		cutoffSpinner = new JSpinner(new SpinnerNumberModel(Math.max(1, userConfig.getStopConnectMinute()), 1, 10, 1));
		// Editable only when both the schedule and the cutoff notice are enabled.
		cutoffSpinner.setEnabled(cutoffBox.isSelected() && enableBox.isSelected());//設定啟用的狀態
		cutoffSpinner.setBounds(121, 50, 60, 22);
		settingsPanel.add(cutoffSpinner);

		JLabel cutoffLabel = new JLabel("切斷網路前");
		cutoffLabel.setBounds(61, 49, 77, 23);
		settingsPanel.add(cutoffLabel);

		JLabel cutoffUnitLabel = new JLabel("分鐘 發出通知");
		cutoffUnitLabel.setBounds(184, 49, 77, 23);
		settingsPanel.add(cutoffUnitLabel);

		ImageIcon saveIcon = Loader.loadIcon("save.png");// 載入儲存按鈕圖片
		saveButton = new JButton(saveIcon);// 儲存按鈕
		saveButton.setPreferredSize(new Dimension(86, 38));
		saveButton.setBackground(Color.white);
		saveButton.setBorderPainted(false);
		saveButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		saveButton.addActionListener(this);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setBackground(Color.WHITE);
		buttonPanel.setBounds(35, 172, 300, 124);
		buttonPanel.add(saveButton);
		add(buttonPanel, BorderLayout.SOUTH);// 加入儲存按鈕面板
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		Object eventSource = evt.getSource();// 事件來源

		if (eventSource == saveButton) {// 若為儲存按鈕
			// 勾選斷線前提醒時，提醒時間不能大於上網時間
			if (cutoffBox.isSelected()
					&& Integer.parseInt(cutoffSpinner.getValue().toString()) > Integer
							.parseInt(useMinutesSpinner.getValue().toString())) {
				// For example, a 5-minute notice with 3 minutes of use lands here and returns
				// before anything is saved. Both values are compared through their text because
				// one spinner holds strings and the other holds Integers.
				JOptionPane.showMessageDialog(null, "斷線前提醒不能大於使用網路時間",
						"錯誤", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// saveSettings returns the service result, but the settings file has already been
			// written whether that result is true or false.
			if (saveSettings()) {// 儲存設定並顯示儲存結果
				JOptionPane.showMessageDialog(null, "設定儲存成功");
			} else {
				JOptionPane.showMessageDialog(null, "設定儲存失敗");
			}
		}
		// The cutoff spinner needs both boxes checked, so it is recomputed from both rather than
		// copied from the enable box.
		if (eventSource == enableBox) {// 若為啟用按鈕
			// 依開關狀態設定各元件啟用狀態
			useMinutesSpinner.setEnabled(enableBox.isSelected());
			restMinutesSpinner.setEnabled(enableBox.isSelected());
			cutoffBox.setEnabled(enableBox.isSelected());
			hideTipBox.setEnabled(enableBox.isSelected());
			cutoffSpinner.setEnabled(cutoffBox.isSelected() && enableBox.isSelected());
		}
		// The cutoff box can only be clicked while the schedule is enabled, so its own state
		// decides whether the spinner is editable.
		if (eventSource == cutoffBox) {
			cutoffSpinner.setEnabled(cutoffBox.isSelected());
		}
	}

	private boolean saveSettings() {
		// Fills breakSettings from the form before the settings file is touched; the service
		// receives this same object at the end.
		breakSettings.setEnable(enableBox.isSelected());// 設定設定物件是否啟用的狀態
		// 設定設定物件使用時間
		breakSettings.setUseTime(Integer.parseInt(useMinutesSpinner.getValue()
				.toString()));
		// 設定設定物件休息時間
		breakSettings.setBreakTime(Integer.parseInt(restMinutesSpinner
				.getValue().toString()));
		userConfig.load();// 重新讀取, 以免舊的分類與資料庫版本蓋過之後儲存的設定
		userConfig.setHideShowbreakWindow(hideTipBox.isSelected());// 設定視窗顯示狀態
		// An unchecked cutoff box is stored as 0, which buildUi reads back as off.
		userConfig
				.setStopConnectMinute(cutoffBox.isSelected() ? Integer
						.parseInt(cutoffSpinner.getValue().toString()) : 0);
		userConfig.save();// 儲存設定檔
		// 儲存設定到後台背景服務
		return settingsService.updateSetting(breakSettings);
	}
}
