/*
 * Runs the break countdown on its own thread, ticking once per second and passing each value to
 * the Swing event thread for display. applyInfo loads the break length. The clock panel and the
 * digit task read remainingSeconds and the labels from this object. When the count ends, or a
 * shown break is no longer active in the service, network adapters are re-enabled.
 */
package tw.com.mivono.nga.ui.breakUI;

import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import tw.com.mivono.nga.config.Settings;
import tw.com.mivono.nga.database.model.Break;
import tw.com.mivono.nga.license.DigitImages;
import tw.com.mivono.nga.service.DisconnectService;
import tw.com.mivono.nga.service.ServiceManager;

public class BreakCountdown extends Thread{
    /**
     * Seconds left. This is 3660 until applyInfo runs; a 10-minute break then gives 600.
     */
    public long remainingSeconds = 1*60*60+1*60;
    public int breakMinutes = 0;

    JLabel breakTensLabel;
    JLabel breakOnesLabel;
    JLabel minuteTensLabel;
    JLabel minuteOnesLabel;
    JLabel secondTensLabel;
    JLabel secondOnesLabel;
    Settings settings;


    final BreakFrame frame;

    public BreakCountdown(BreakFrame frame, JLabel breakTensLabel, JLabel breakOnesLabel, JLabel minuteTensLabel, JLabel minuteOnesLabel, JLabel secondTensLabel, JLabel secondOnesLabel) {
        super();
        this.frame = frame;
        this.breakTensLabel = breakTensLabel;
        this.breakOnesLabel = breakOnesLabel;
        this.minuteTensLabel = minuteTensLabel;
        this.minuteOnesLabel = minuteOnesLabel;
        this.secondTensLabel = secondTensLabel;
        this.secondOnesLabel = secondOnesLabel;
        settings = new Settings();
    }

    public void applyInfo(Break breakInfo){
        remainingSeconds = breakInfo.getBreakTime() *60;
        breakMinutes = breakInfo.getUseTime();
    }

    public void run(){
        ArrayList digitIcons = DigitImages.loadDigitImages();
        while(true){
            try { Thread.sleep(1000);
            } catch (InterruptedException ex) { ex.printStackTrace(); }
            // At zero a hide task is posted every second, so the frame stays hidden.
            if (remainingSeconds == 0){
                SwingUtilities.invokeLater(new FinishBreakTask(this));
            }else{
                remainingSeconds--;
                SwingUtilities.invokeLater(new UpdateBreakDigits(this, digitIcons));
                // Adapters come back when the count has just reached zero or a shown break ended
                // early. This is skipped when os.name is exactly Windows XP.
                if(((remainingSeconds == 0)||((BreakFrame.breakShown)&&(!ServiceManager.getInstance().isBreakActive())))&&(!System.getProperty("os.name").equals("Windows XP"))){
                DisconnectService.enableAdapters();
                }
            }
        }
    }
}
