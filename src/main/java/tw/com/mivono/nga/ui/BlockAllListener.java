/*
 * Saves the block-all checkbox as a setting and applies it to the active filter whenever that
 * checkbox toggles.
 */
package tw.com.mivono.nga.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import tw.com.mivono.nga.license.EncryptedProperties;
import tw.com.mivono.nga.database.FilterHolder;
import tw.com.mivono.nga.database.UrlBlockFilter;

class BlockAllListener implements ItemListener {

	final BlackListPanel panel;

	BlockAllListener(BlackListPanel panel) {
		this.panel = panel;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Events from other sources are ignored. The filter cast throws ClassCastException unless
		// FilterHolder holds a UrlBlockFilter.
		if (panel.blockAllCheck == e.getSource()) {
			panel.updateButtonStates();
			new EncryptedProperties().save("blockAll",
					String.valueOf(panel.blockAllCheck.isSelected()));// 儲存設定值
			((UrlBlockFilter) FilterHolder.getFilter())
					.setBlockAll(panel.blockAllCheck.isSelected());// 更新解析過濾器
		}
	}

}
