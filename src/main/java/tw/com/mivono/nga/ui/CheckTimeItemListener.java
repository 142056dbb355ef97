/*
 * Stores the option chosen in the panel's checkTimeBox under the key "checkTime" and then calls
 * DisconnectService.refresh.
 */
package tw.com.mivono.nga.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import tw.com.mivono.nga.license.EncryptedProperties;
import tw.com.mivono.nga.service.DisconnectService;

class CheckTimeItemListener implements ItemListener {
	final ShareConfigPanel shareConfigPanel;

	CheckTimeItemListener(ShareConfigPanel theShareConfigPanel) {
		shareConfigPanel = theShareConfigPanel;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// An item change can fire both a DESELECTED and a SELECTED event, so only SELECTED events
		// from checkTimeBox are handled and each new choice is written once.
		if (e.getStateChange() == ItemEvent.SELECTED
				&& e.getSource() == shareConfigPanel.checkTimeBox) {
			Object o = e.getItem();
			EncryptedProperties properties = new EncryptedProperties();
			properties.save("checkTime", o.toString());
			DisconnectService.refresh();
		}
	}
}
