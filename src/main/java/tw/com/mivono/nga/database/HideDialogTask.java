/*
 * Queued runnable that hides the updater's progress dialog on the Swing thread.
 */
package tw.com.mivono.nga.database;

class HideDialogTask implements Runnable {

    final BlacklistUpdater updater;

    HideDialogTask(BlacklistUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        updater.dialog.setVisible(false);
    }
}
