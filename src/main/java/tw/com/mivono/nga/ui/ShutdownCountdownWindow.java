/*
 * Translucent, always-on-top window that counts down to an automatic shutdown. The constructor
 * converts minutes to seconds, builds the label and starts a one-second Swing timer. That timer's
 * ShutdownCountdownTicker reads and decrements remainingSeconds and rewrites messageLabel through
 * these package-private fields.
 */
package tw.com.mivono.nga.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.Timer;

public class ShutdownCountdownWindow extends JWindow {

	int remainingSeconds = 0;
	Timer countdownTimer;
	JLabel messageLabel;

	public ShutdownCountdownWindow(int minutes) {
		remainingSeconds = minutes * 60;
		initWindow();
		startTimer();
	}

	private void initWindow() {
		this.setOpacity(0.8f);
		Toolkit theKit = Toolkit.getDefaultToolkit();
		Dimension wndSize = theKit.getScreenSize(); // 取得螢幕大小
		setLayout(null);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.white  );
		panel.setBounds(20, 5, 200, 70);
		messageLabel = new JLabel(
				("<html><body>" + "<b>" + "<font size='4'>" + "電腦即將於" + "</font>"
						+ "<font size='4' color='red'>" + remainingSeconds
						+ "</font>" + "<font size='4'>" + "秒後自動關機"
						+ "</font>" + "</b>" + "</body></html>"));

		panel.add(messageLabel, BorderLayout.CENTER);

		getContentPane().add(panel);
		pack();
		setLocationRelativeTo(null);
		// Replaces the centring done above: on a 1920x1080 screen, the 240x80 window sits at x
		// 1470, y 880.
		setBounds(wndSize.width - 450, wndSize.height - 200, 240, 80);
		this.setAlwaysOnTop(true);
		this.setVisible(true);
	}

	private void startTimer() {
		// The null check stops a second timer from starting; the ticker sets the field back to
		// null after it triggers shutdown.
		if (countdownTimer == null) {
			countdownTimer = new Timer(1000, new ShutdownCountdownTicker(this));
			countdownTimer.start();
		}
	}

	public Timer getTimer() {
		return countdownTimer;
	}
}
