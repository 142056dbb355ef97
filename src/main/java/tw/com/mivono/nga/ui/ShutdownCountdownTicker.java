/*
 * Swing timer callback that rewrites the countdown window's label on each tick. When the remaining
 * seconds reach zero, it shows a final message, calls ShutdownHelper.shutdownComputer, then stops
 * and clears the window's timer.
 */
package tw.com.mivono.nga.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import tw.com.mivono.nga.service.ShutdownHelper;

class ShutdownCountdownTicker implements ActionListener {
	final ShutdownCountdownWindow window;

	ShutdownCountdownTicker(ShutdownCountdownWindow shutdownWindow) {
		window = shutdownWindow;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The number shown is the value before this tick's decrement, so a 60-second start shows
		// 60 first and shutdown runs on the 61st tick.
		if (window.remainingSeconds > 0) {
			window.messageLabel.setText(("<html><body>" + "<b>" + "<font size='4'>" + "電腦即將於" + "</font>" + "<font size='4' color='red'>" + window.remainingSeconds + "</font>" + "<font size='4'>" + "秒後自動關機" + "</font>" + "</b>" + "</body></html>"));
		} else {
			window.messageLabel.setText("<html><body>" + "<b>" + "<font size='4'>" + "電腦即將自動關機" + "</font>" + "</b>" + "</body></html>");
			new ShutdownHelper().shutdownComputer();
			window.countdownTimer.stop();
			window.countdownTimer = null;
		}
		window.remainingSeconds--;
	}
}
