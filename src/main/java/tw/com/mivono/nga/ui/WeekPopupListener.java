/*
 * Shows a help popup near the pointer when the WeekSettingPanel's help label is pressed.
 */
package tw.com.mivono.nga.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class WeekPopupListener extends MouseAdapter {

	final WeekSettingPanel panel;

	WeekPopupListener(WeekSettingPanel weekSettingPanel) {
		panel = weekSettingPanel;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getSource() == panel.helpLabel) {
			JPopupMenu popup = new JPopupMenu();
			// Each press builds a new menu item from buildHelpText for the label and stores it in
			// panel.helpMenuItem; the popup appears 10 px right of and below the click.
			panel.helpMenuItem = new JMenuItem(panel.buildHelpText((JComponent) e
					.getSource()));
			popup.add(panel.helpMenuItem);
			popup.show((JComponent) e.getSource(), e.getX() + 10, e.getY() + 10);
		}
	}

}
