/*
 * Runs on the event thread for each online tick within the last three minutes. It shows the online
 * window when no break is active and sets its digits.
 */
package tw.com.mivono.nga.ui.breakUI;

import java.util.ArrayList;

import javax.swing.Icon;

import tw.com.mivono.nga.service.ServiceManager;

class UpdateOnlineDigits implements Runnable {
    final OnlineCountdown countdown;
    private final ArrayList digitIcons;

    UpdateOnlineDigits(OnlineCountdown countdown, ArrayList digitIcons) {
        this.countdown = countdown;
        this.digitIcons = digitIcons;
    }

    public void run() {
        if (!OnlineWindow.instance.isVisible() && !ServiceManager.getInstance().isBreakActive()) {
            OnlineWindow.instance.setVisible(true);
            BreakFrame.breakShown=false;
        }
        // Whole minutes index the icon list directly, so 125 seconds shows 2, 0 and 5.
        countdown.minutesLabel.setIcon((Icon) digitIcons.get((int) (countdown.remainingSeconds / 60)));
        countdown.secondTensLabel.setIcon((Icon) digitIcons.get((int) (countdown.remainingSeconds % 60) / 10));
        countdown.secondOnesLabel.setIcon((Icon) digitIcons.get((int) (countdown.remainingSeconds % 60) % 10));
    }
}
