/*
 * When the log-consent checkbox toggles, stores the upload choice in the settings file and enables
 * the query button only while consent is given. It also switches logging on or off in the active
 * filter.
 */
package tw.com.mivono.nga.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import tw.com.mivono.nga.database.FilterHolder;
import tw.com.mivono.nga.database.UrlBlockFilter;

class LogEnableListener implements ItemListener {

	final LogPanel panel;

	LogEnableListener(LogPanel panel) {
		this.panel = panel;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (panel.consentCheckBox == e.getSource()) {
			panel.userConfig.load();// 重新讀取, 以免舊的資料庫版本蓋過新下載的版本
			panel.userConfig.setUpload(panel.consentCheckBox.isSelected());
			panel.userConfig.save();// 儲存設定值
			panel.queryButton.setEnabled(panel.consentCheckBox.isSelected());
			((UrlBlockFilter) FilterHolder.getFilter())
					.setLogEnabled(panel.consentCheckBox.isSelected());// 更新解析用的過濾器
		}
	}

}
