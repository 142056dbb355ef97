/*
 * Routes break-state results to two windows. While a break forbids access, the break frame shows
 * the break details; otherwise the online window shows them and the break frame is hidden.
 */
package tw.com.mivono.nga.ui;

import tw.com.mivono.nga.database.model.Break;
import tw.com.mivono.nga.service.listener.ResultListener;
import tw.com.mivono.nga.ui.breakUI.BreakFrame;
import tw.com.mivono.nga.ui.breakUI.OnlineWindow;

public class BreakNotifier implements ResultListener {
	public static OnlineWindow onlineWindow;// 顯示上網狀態視窗
	public static BreakFrame breakFrame;// 控制上網狀態視窗

	private BreakNotifier() {
		initBreakUI();
	}

	private static BreakNotifier instance;

	/**
	 * Creates the instance on the first call. Construction fills the static window fields that
	 * onResult reads, so results must come through an instance obtained here.
	 */
	public static BreakNotifier getInstance() {
		if (instance == null)
			instance = new BreakNotifier();
		return instance;
	}

	private void initBreakUI() {// 初始化上網狀態UI
		if (onlineWindow == null) {// 若停歇訊息視窗為空
			onlineWindow = OnlineWindow.getInstance();// 讀取停歇訊息視窗
		}
		if (breakFrame == null) {// 若停歇控制視窗狀態變數為空
			breakFrame = BreakFrame.getInstance();// 取得 - 停止上網狀態視窗
		}

	}

	@Override
	public void onResult(boolean forbidding, Break breakInfo) {
		if (forbidding) {// 判斷目前是否為停歇狀態
			BreakNotifier.breakFrame.applyBreakInfo(breakInfo);// 顯示斷網狀態視窗
		} else {
			BreakNotifier.onlineWindow.applyOnlineInfo(breakInfo);// 顯示網路狀態視窗
			// This runs on every non-forbidding result, so a frame left open from an earlier break
			// closes once access returns.
			BreakNotifier.breakFrame.hideFrame();
		}
	}
}
