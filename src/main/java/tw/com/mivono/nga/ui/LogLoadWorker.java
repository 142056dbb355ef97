/*
 * Loads log records from a start date onward without blocking the event thread, then lists them in
 * a text area. doInBackground posts a task that shows the loading window and then queries the
 * record service. done runs on the event thread and appends one timestamped line per BlockedLog
 * according to the filter mode. It then posts LoadingDoneTask, which reads logArea, statusLabel,
 * filterMode and the counts through these package-private fields.
 */
package tw.com.mivono.nga.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.plaf.basic.BasicLabelUI;

import tw.com.mivono.nga.database.Entity;
import tw.com.mivono.nga.database.model.BlockedLog;
import tw.com.mivono.nga.img.Loader;
import tw.com.mivono.nga.service.RecordService;

public class LogLoadWorker extends SwingWorker {

	/**
	 * Shared by every worker and built once when the class initializes: a half-transparent window
	 * with the loading animation, centred on screen.
	 */
	static JWindow loadingWindow;
	private RecordService logService;
	private Date startDate;
	JTextArea logArea;
	JLabel statusLabel;
	/**
	 * 0 lists all records and counts them, 1 lists only normal records, and 2 lists only abnormal
	 * ones.
	 */
	int filterMode;
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	int normalCount;// 紀錄正常狀態的網址數
	int abnormalCount;// 紀錄不正常的網址數
	static {
		ImageIcon glassPanelIcon = Loader.loadIcon("load.gif");
		JLabel jl = new JLabel(glassPanelIcon);
		jl.setUI(new BasicLabelUI());
		jl.setOpaque(false);
		jl.setBackground(Color.white);
		loadingWindow = new JWindow();
		loadingWindow.setOpacity(0.5f);
		loadingWindow.setBackground(Color.WHITE);
		loadingWindow.add(jl, BorderLayout.CENTER);
		loadingWindow.pack();
		loadingWindow
				.setLocationRelativeTo(null);

	}
	public LogLoadWorker(RecordService logService, Date date, JTextArea logArea,
			JLabel statusLabel,int filterMode) {
		this.logService = logService;
		this.startDate = date;
		this.logArea = logArea;
		this.filterMode = filterMode;
		this.statusLabel=statusLabel;
	}

	protected List loadRecords() {
		// This runs on the worker thread, so showing the window is handed to the event thread.
		SwingUtilities.invokeLater(new LoadingShowTask(this));
		return this.logService.queryRecords(this.startDate);
	}

	@Override
	protected void done() {
		List logList = null;
		try {
			logList = (List) get();
			// The counts reset on each completion and grow only in mode 0; other modes leave them
			// at zero for LoadingDoneTask.
			normalCount=0;
			abnormalCount=0;
			// Entities that are not BlockedLog are skipped. Lines are appended after whatever text
			// the area already holds.
			for (Entity entity : (List<Entity>) logList) {
				if (entity instanceof BlockedLog) {
					BlockedLog blockedLog = (BlockedLog) entity;
					if (filterMode==0) {
						if (blockedLog.isBlocked()) {
							logArea.append(dateFormat.format(blockedLog.getDatetime())+"  [不正常]  "
									+ blockedLog.getUrl() + "\n");
							this.abnormalCount++;
						} else {
							logArea.append(dateFormat.format(blockedLog.getDatetime())+"  [  正常  ]  "
									+ blockedLog.getUrl() + "\n");
							this.normalCount++;
						}
					}
					if(filterMode==1 && !blockedLog.isBlocked()){
						logArea.append(dateFormat.format(blockedLog.getDatetime())+"  [  正常  ]  "
								+ blockedLog.getUrl() + "\n");
					}
					if(filterMode==2 && blockedLog.isBlocked()){
						logArea.append(dateFormat.format(blockedLog.getDatetime())+"  [不正常]  "
								+ blockedLog.getUrl() + "\n");
					}
				}
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} finally {
			// The window is hidden only after all lines have been appended, or the query failed.
			SwingUtilities.invokeLater(new LoadingDoneTask(this));
		}
	}

	@Override
	protected Object doInBackground() {
		return loadRecords();
	}
}
