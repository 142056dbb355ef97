/*
 * Returns the main panel to its menu: it clears the content area, hides the back button and lays
 * the panel out again.
 */
package tw.com.mivono.nga.ui;

class SwitchPanelTask implements Runnable {

	final MainPanel panel;

	SwitchPanelTask(MainPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		panel.contentPanel.removeAll();
		panel.backButton.setVisible(false);
		panel.menuPanel.setVisible(true);
		panel.revalidate();
	}
}
