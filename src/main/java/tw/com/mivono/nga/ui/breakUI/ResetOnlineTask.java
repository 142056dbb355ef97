/*
 * Zeroes the online countdown so its loop only posts hide tasks, then hides the online window.
 */
package tw.com.mivono.nga.ui.breakUI;

class ResetOnlineTask implements Runnable {
    final OnlineCountdown countdown;
    ResetOnlineTask(OnlineCountdown countdown) {
        this.countdown = countdown;
    }

    public void run() {
        countdown.remainingSeconds = 0;
        OnlineWindow.instance.setVisible(false);
    }
}
