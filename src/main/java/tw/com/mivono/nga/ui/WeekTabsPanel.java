/*
 * Collects titled panels through addTab. build then adds the tabbed pane with scrolling tab rows
 * and returns this panel so it can be placed.
 */
package tw.com.mivono.nga.ui;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class WeekTabsPanel extends JPanel {

	JTabbedPane tabs = new JTabbedPane();
	final WeekSettingPanel owner;

	public WeekTabsPanel(WeekSettingPanel weekSettingPanel) {
		// A 1x1 grid makes the single tabbed pane fill the whole panel.
		super(new GridLayout(1, 1));
		owner = weekSettingPanel;
	}

	public void addTab(String title, JPanel panel) {
		tabs.addTab(title, panel);
	}

	public JPanel build() {
		add(tabs);
		tabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		return this;
	}

}
