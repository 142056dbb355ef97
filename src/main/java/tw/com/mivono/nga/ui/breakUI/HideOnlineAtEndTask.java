/*
 * Hides the shared online window on the event thread after the online countdown has reached zero.
 */
package tw.com.mivono.nga.ui.breakUI;

class HideOnlineAtEndTask implements Runnable {
    final OnlineCountdown countdown;
    HideOnlineAtEndTask(OnlineCountdown countdown) {
        this.countdown = countdown;
    }

    public void run() {
        if (OnlineWindow.instance.isVisible()) OnlineWindow.instance.setVisible(false);
    }
}
