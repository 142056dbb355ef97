/*
 * Counts down allowed online time on its own thread, once per second. It posts tasks to the Swing
 * event thread that show, update or hide the floating online window. configure loads the time and
 * the warning threshold, and tray warnings come once per whole minute inside that threshold. When
 * the count reaches zero, the network adapters are disabled.
 */
package tw.com.mivono.nga.ui.breakUI;

import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import tw.com.mivono.nga.database.model.Break;
import tw.com.mivono.nga.license.DigitImages;
import tw.com.mivono.nga.service.DisconnectService;
import tw.com.mivono.nga.tray.TrayManager;

public class OnlineCountdown extends Thread {
    final OnlineWindow frame;
    /**
     * Seconds of online time left, 3660 until configure runs.
     */
    public long remainingSeconds = 3660;
    JLabel minutesLabel;
    JLabel secondTensLabel;
    JLabel secondOnesLabel;

    private int warnMinutes;

    public OnlineCountdown(OnlineWindow frame, JLabel minutesLabel, JLabel secondTensLabel, JLabel secondOnesLabel) {
        super();
        this.frame = frame;
        this.minutesLabel = minutesLabel;
        this.secondTensLabel = secondTensLabel;
        this.secondOnesLabel = secondOnesLabel;
    }

    public void configure(Break breakInfo, int warnMinutes) {
        remainingSeconds = breakInfo.getUseTime() * 60;
        this.warnMinutes = warnMinutes;
        if (!breakInfo.isEnable()) SwingUtilities.invokeLater(new ResetOnlineTask(this));
    }

    public void run() {

        ArrayList digitIcons = DigitImages.loadDigitImages();
        while (true) {
            if (remainingSeconds != 0) {
                int minutes = (int) (remainingSeconds / 60);
                // This is checked before the decrement, so with warnMinutes 5 a value of 300 warns
                // "5" and 299 does not.
                if (warnMinutes != 0 && minutes <= warnMinutes && (int) (remainingSeconds % 60) == 0) {
                    TrayManager.getInstance().showDisconnectWarning(String.valueOf(minutes));
                }
                remainingSeconds--;

                // The window stays hidden above three minutes. For example, 181 becomes 180 and is
                // the first value shown.
                if (remainingSeconds > 60 * 3 || remainingSeconds < 0) {
                    SwingUtilities.invokeLater(new HideOnlineTask(this));
                } else {
                    SwingUtilities.invokeLater(new UpdateOnlineDigits(this, digitIcons));
                    if ((remainingSeconds == 0) && !System.getProperty("os.name").equals("Windows XP")) {
                        DisconnectService.disableAdapters();
                    }
                }
            }else{
                SwingUtilities.invokeLater(new HideOnlineAtEndTask(this));
            }

            // Because the sleep comes at the end, the first tick runs as soon as the thread
            // starts.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
