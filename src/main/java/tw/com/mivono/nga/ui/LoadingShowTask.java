/*
 * Shows the shared loading window; the worker posts this to the event thread when loading starts.
 */
package tw.com.mivono.nga.ui;

class LoadingShowTask implements Runnable {

	final LogLoadWorker owner;

	LoadingShowTask(LogLoadWorker loadWorker) {
		this.owner = loadWorker;
	}

	@Override
	public void run() {
		LogLoadWorker.loadingWindow.setVisible(true);
	}
}
