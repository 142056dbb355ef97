/*
 * Puts three settings panels, for blocked site types, break times and no-internet periods, as tabs
 * in a white 399x360 panel.
 */
package tw.com.mivono.nga.ui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class SettingsPanel extends JPanel {

	public SettingsPanel() {
		initUi();
	}

	private void initUi() {
		setBackground(Color.white);
		setSize(399, 360);
		// The preferred size is what the parent's layout manager uses; a setSize value alone would
		// be replaced.
		setPreferredSize(new Dimension(399, 360));
		JTabbedPane tab = new JTabbedPane();
		tab.add("阻擋網站類型設定", new BlockerPanel());
		tab.add("上網停歇時間設定", new TimeSetPanel());
		tab.add("停止上網時段設定", new ForbidPanel());
		add(tab);
	}
}
