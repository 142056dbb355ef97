/*
 * Finishes a log load on the event thread. It fills placeholder text when nothing was loaded,
 * updates the abnormal share in full-list mode, and hides the shared loading window.
 */
package tw.com.mivono.nga.ui;

import java.text.NumberFormat;

class LoadingDoneTask implements Runnable {

	final LogLoadWorker owner;

	LoadingDoneTask(LogLoadWorker owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if(this.owner.logArea.getText().equals("")){
			this.owner.logArea.setText("尚無紀錄");
			this.owner.statusLabel.setText("不正常/全部(0%)");
		}else{
			if(this.owner.filterMode==0){
				int totalCount=this.owner.normalCount+this.owner.abnormalCount;
				NumberFormat percentFormat=NumberFormat.getInstance();
				percentFormat.setMaximumFractionDigits(1);
				// For example, 3 abnormal out of 8 in total gives 37.5; the formatter keeps at
				// most one decimal place.
				float percent=((float)this.owner.abnormalCount/totalCount)*100;
				this.owner.statusLabel.setText("不正常/全部("+percentFormat.format(percent)+"%)");
			}
		}
		LogLoadWorker.loadingWindow.setVisible(false);
	}

}
