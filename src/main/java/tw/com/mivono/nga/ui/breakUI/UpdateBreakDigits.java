/*
 * Runs on the event thread for each break tick. It brings up the break frame when the service
 * reports an active break, then sets the six digit icons from the countdown.
 */
package tw.com.mivono.nga.ui.breakUI;

import java.util.ArrayList;

import javax.swing.Icon;

import tw.com.mivono.nga.service.ServiceManager;

class UpdateBreakDigits implements Runnable {
    final BreakCountdown countdown;    
    private final ArrayList digitIcons;

    UpdateBreakDigits(BreakCountdown countdown, ArrayList digitIcons) {
        this.countdown = countdown;
        this.digitIcons = digitIcons;
    }

    public void run() {
        if (!BreakFrame.instance.isVisible() && ServiceManager.getInstance().isBreakActive()) {
            // Settings are reloaded each time. If they hide the window it stays invisible, so this
            // branch repeats on every tick.
            countdown.settings.load();
            if (countdown.settings.isHideShowbreakWindow()){
                BreakFrame.instance.setVisible(false);
            }else{
                BreakFrame.instance.setVisible(true);
            }
            
            BreakFrame.breakShown=true;           

        }
        countdown.breakTensLabel.setIcon((Icon) digitIcons.get(countdown.breakMinutes / 10));
        countdown.breakOnesLabel.setIcon((Icon) digitIcons.get(countdown.breakMinutes % 10));
        // Icons are indexed by digit value: 599 seconds shows minutes 0 and 9 and seconds 5 and 9.
        countdown.minuteTensLabel.setIcon((Icon) digitIcons.get((int) (countdown.remainingSeconds / 60) / 10));
        countdown.minuteOnesLabel.setIcon((Icon) digitIcons.get((int) (countdown.remainingSeconds / 60) % 10));
        countdown.secondTensLabel.setIcon((Icon) digitIcons.get((int) (countdown.remainingSeconds % 60) / 10));
        countdown.secondOnesLabel.setIcon((Icon) digitIcons.get((int) (countdown.remainingSeconds % 60) % 10));
    }
}
