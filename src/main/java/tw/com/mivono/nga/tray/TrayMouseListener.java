package tw.com.mivono.nga.tray;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A left click on the tray icon opens the main window; the right button keeps the menu.
 */
class TrayMouseListener extends MouseAdapter {
	final TrayManager owner;

	TrayMouseListener(TrayManager owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			owner.showMainWindow();
		}
	}
}
