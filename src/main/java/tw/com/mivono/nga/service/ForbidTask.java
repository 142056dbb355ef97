/*
 * Runs one use-then-break cycle for ForbidTimeService. It clears the owner's forbidding flag and
 * notifies listeners, then sleeps for the use minutes on the timer thread. It then sets forbidding
 * and notifies again, unless updateSetting marked the task restarted.
 */
package tw.com.mivono.nga.service;

import java.util.TimerTask;

import org.apache.log4j.Logger;

import tw.com.mivono.nga.database.model.Break;

class ForbidTask extends TimerTask {

    private Logger log = Logger.getRootLogger();
    /**
     * Volatile because updateSetting sets it from another thread while run() sleeps.
     */
    private volatile boolean restarted = false;
    private int onMinutes;
    private int offMinutes;
    final ForbidTimeService owner;

    ForbidTask(ForbidTimeService owner) {
        super();
        this.owner = owner;
    }

    public void loadSetting(Break setting) {
        this.onMinutes = setting.getUseTime();
        this.offMinutes = setting.getBreakTime();
    }

    public void setRestarted(boolean restarted) {
        this.restarted = restarted;
    }

    public void run() {
        log.info("停歇計時(可上網):" + onMinutes + "分鐘");

        owner.forbidding = false;
        owner.notifyListeners();

        try {
            // Interruption is ignored and simply ends the sleep early.
            Thread.sleep(onMinutes * 60L * 1000L);

        } catch (InterruptedException ex) {
        }
        if (!restarted) {

            restarted = false;
            log.info("停歇計時(不可上網):" + offMinutes + "分鐘");
            owner.forbidding = true;
            owner.notifyListeners();
        } else {
            log.info("停歇計時(不可上網)被重置不需通知");
        }

    }
}
