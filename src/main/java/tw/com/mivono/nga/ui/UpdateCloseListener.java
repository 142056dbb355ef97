/*
 * Asks for confirmation when the update window is being closed; on Yes, it abandons the update and
 * disposes of the frame.
 */
package tw.com.mivono.nga.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class UpdateCloseListener extends WindowAdapter {

	final VersionUpdate owner;

	UpdateCloseListener(VersionUpdate versionUpdate) {
		owner = versionUpdate;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		int value = JOptionPane.showConfirmDialog(owner.selfFrame,
				"這樣將不會更新NGA，確定要離開?", "版本更新",
				JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (value == JOptionPane.YES_OPTION) {
			// Clearing closable ends UpdateDownloadTask's read loop and skips the installer
			// launch; nulling instance drops the shared VersionUpdate.
			owner.closable = false;
			VersionUpdate.instance = null;
			System.gc();
			owner.selfFrame.dispose();
		}
	}

}
