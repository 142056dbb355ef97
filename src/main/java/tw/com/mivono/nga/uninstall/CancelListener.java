/*
 * Handles the Cancel button by marking the uninstall as in progress but not confirmed, closing the
 * dialog, and calling handleUninstall, which then writes no marker file.
 */
package tw.com.mivono.nga.uninstall;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {
	final PasswordDialog dialog;

	CancelListener(PasswordDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		Uninstall.confirmed = false;
		Uninstall.uninstalling = true;
		this.dialog.dispose();
		this.dialog.uninstaller.handleUninstall();
	}
}
