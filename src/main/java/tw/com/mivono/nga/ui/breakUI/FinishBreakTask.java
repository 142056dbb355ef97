/*
 * Hides the shared break frame on the event thread once its countdown reaches zero.
 */
package tw.com.mivono.nga.ui.breakUI;

class FinishBreakTask implements Runnable {
    final BreakCountdown countdown;

    FinishBreakTask(BreakCountdown countdown) {
        this.countdown = countdown;
    }

    public void run() {
        BreakFrame.instance.setVisible(false);
    }
}
