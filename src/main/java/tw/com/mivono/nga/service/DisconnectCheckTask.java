/*
 * Runs one periodic enforcement check. It reads the schedule and break states from ServiceManager
 * and lets the schedule service post any upcoming-cut notice. When a forbidden slot carries
 * minutes, it opens a shutdown countdown window. It then either cuts the network adapters or, if a
 * connection test fails, restores them.
 */
package tw.com.mivono.nga.service;

import tw.com.mivono.nga.ui.ShutdownCountdownWindow;

/**
 *
 * 關閉網路判斷工作
 */
class DisconnectCheckTask implements Runnable {

    public void run() {
        ServiceManager sm = ServiceManager.getInstance();
        boolean forbidden = sm.isScheduleActive();
        boolean stopping = sm.isBreakActive();
        int remainingMinutes = sm.getScheduleService().getRemainingMinutes();
        sm.getScheduleService().scheduleDisconnect(forbidden);
        if (forbidden) {
            if (remainingMinutes > 0) {
                if (DisconnectService.notifier == null ) {
                    DisconnectService.notifier = new ShutdownCountdownWindow(remainingMinutes);
                } else if (DisconnectService.notifier.getTimer() == null ) {
                    DisconnectService.notifier.dispose();
                    DisconnectService.notifier = new ShutdownCountdownWindow(remainingMinutes);
                }
            }
        }
        
        // 應該要停網
        if (forbidden || stopping) {
            DisconnectService.disableAdapters();
        } else {
            DisconnectService.checkConnection();
        }
    }
}
