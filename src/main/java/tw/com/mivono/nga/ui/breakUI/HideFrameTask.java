/*
 * Hides the shared break frame on the event thread; hideFrame posts it.
 */
package tw.com.mivono.nga.ui.breakUI;

class HideFrameTask implements Runnable {
    final BreakFrame frame;

    HideFrameTask(BreakFrame frame) {
        this.frame = frame;
    }

    public void run() {
        BreakFrame.instance.setVisible(false);
    }
}
