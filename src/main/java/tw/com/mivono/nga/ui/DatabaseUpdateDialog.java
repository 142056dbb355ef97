/*
 * Shows a small dialog with a status message and an indeterminate progress bar while a database
 * update runs. It never reports progress values itself.
 */
package tw.com.mivono.nga.ui;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import tw.com.mivono.nga.img.Loader;

public class DatabaseUpdateDialog extends JDialog {
	private JLabel statusLabel;
	private JProgressBar progressBar;

	public DatabaseUpdateDialog() {
		initUi();
	}

	private void initUi() {
		getToolkit();
		setIconImage(Loader.loadImage("logo_nga.png"));
		setLocationRelativeTo(null);
		setTitle("更新");
		try {
			// With a null layout, each child is placed only by its own setBounds, so the bounds
			// below must fit inside the 300x100 window.
			getContentPane().setLayout(null);
			{
				statusLabel = new JLabel();
				getContentPane().add(statusLabel);
				statusLabel.setText("資料庫更新中，請稍候 !");
				statusLabel.setBounds(14, 0, 210, 28);
			}
			{
				progressBar = new JProgressBar();
				getContentPane().add(progressBar);
				progressBar.setIndeterminate(true);
				progressBar.setBounds(7, 28, 280, 14);
			}
			setSize(300, 100);
			// Centred again because the earlier call ran before setSize, while the dialog still
			// had no size.
			setLocationRelativeTo(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
