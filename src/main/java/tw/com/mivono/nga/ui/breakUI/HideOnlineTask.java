/*
 * Hides the online window on the event thread while more than three minutes of online time remain.
 */
package tw.com.mivono.nga.ui.breakUI;

class HideOnlineTask implements Runnable {
    final OnlineCountdown countdown;
    HideOnlineTask(OnlineCountdown countdown) {
        this.countdown = countdown;
    }

    public void run() {
        if (OnlineWindow.instance.isVisible()) OnlineWindow.instance.setVisible(false);
    }
}
