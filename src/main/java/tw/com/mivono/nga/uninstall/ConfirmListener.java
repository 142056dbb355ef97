/*
 * Forwards an OK click to the dialog's checkPassword, which decides whether the uninstall goes
 * ahead.
 */
package tw.com.mivono.nga.uninstall;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 確定鍵候聽
 */
class ConfirmListener implements ActionListener {
	final PasswordDialog dialog;

	ConfirmListener(PasswordDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		this.dialog.checkPassword();
	}
}
