/*
 * Queued runnable that shows the updater's progress dialog on the Swing thread.
 */
package tw.com.mivono.nga.database;

class ShowDialogTask implements Runnable {

    final BlacklistUpdater updater;

    ShowDialogTask(BlacklistUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        updater.dialog.setVisible(true);
    }
}
