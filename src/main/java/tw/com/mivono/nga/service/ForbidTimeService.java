/*
 * Holds the single Break setting, loaded from BreakDao or seeded with id 1, and drives the
 * use/break cycle from it. The first isForbidding() call with the setting enabled starts a static
 * Timer, which runs ForbidTask one second later and then every use plus break minutes. The task
 * flips forbidding and calls notifyListeners(), which pushes the state and setting to each
 * ResultListener. updateSetting() stores a new setting, cancels the running timer and task, and
 * starts a fresh cycle.
 */
package tw.com.mivono.nga.service;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import org.apache.log4j.Logger;

import tw.com.mivono.nga.Portal;
import tw.com.mivono.nga.database.Dao;
import tw.com.mivono.nga.database.DaoRegistry;
import tw.com.mivono.nga.database.dao.BreakDao;
import tw.com.mivono.nga.database.model.Break;
import tw.com.mivono.nga.service.listener.ResultListener;

public class ForbidTimeService {

    private Logger log;
    private BreakDao settingDao;
    private Break setting;
    /**
     * Written by ForbidTask from the timer thread, and reset to false whenever the setting is
     * disabled.
     */
    boolean forbidding = false;
    /**
     * Static, so one timer is shared by all instances.
     */
    private static Timer timer;
    private ForbidTask task;
    private List listeners;

    public ForbidTimeService(DaoRegistry daoRegistry) {
        log = Portal.logger;
        listeners = new LinkedList();
        Dao dao = (Dao) daoRegistry.getDaos().get(Break.class.getName());
        if (dao instanceof BreakDao) {
            this.settingDao = (BreakDao) dao;
            List list = settingDao.selectAll();
            if (list == null || list.size() == 0) {
                log.warn("資料庫無初始Break");
                setting = new Break();
                setting.setId(1);
                settingDao.insert(setting);
            } else {
                setting = (Break) list.get(0);
            }
        }


    }

    public boolean isForbidding() {

        if (setting.isEnable()) {
            if (timer == null) {
                startTimer();
            }
        } else {
            forbidding = false;
        }

        return forbidding;

    }

    public boolean isSettingEnabled() {
        if (setting.isEnable()) {
            return true;
        }
        return false;
    }

    public Break getSetting() {
        return this.setting;
    }

    private void startTimer() {
        // 無設定就不啟動
        if (!setting.isEnable()) {
            return;
        }
        if (timer == null) {
            timer = new Timer();
            // Period in minutes: use 40 and break 20 give a 60-minute cycle, 40 online and then 20
            // blocked.
            long cycleMinutes = (long) setting.getUseTime()
                    + setting.getBreakTime();
            task = new ForbidTask(this);
            task.loadSetting(setting);
            timer.schedule(task, 1000, cycleMinutes * 60 * 1000);
        }
    }

    final void notifyListeners() {
        log.info("通知停歇時間UI");

        forbidding = isForbidding();
        for (ResultListener listener : (List<ResultListener>) listeners) {
            listener.onResult(forbidding, this.getSetting());
        }
    }

    public boolean updateSetting(Break setting) {

        boolean result = settingDao.update(setting);
        if (result) {
            log.info("重置停歇時間");
            this.setting = setting;
            if (timer != null) {
                task.setRestarted(true);
                log.info("取消task:" + task.cancel());
                timer.cancel();
                timer = null;
            }
        } else {
            log.warn("更改禁止時段失敗");
        }
        // The restart and notification still run when the update failed, with the setting and
        // timer unchanged.
        startTimer();

        notifyListeners();
        return result;
    }

    public void addListener(ResultListener listener) {
        listeners.add(listener);
    }
}
