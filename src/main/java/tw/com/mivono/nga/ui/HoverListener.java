/*
 * Sets the button's hovered flag when the pointer enters or leaves it, then repaints so the
 * highlight and text colour follow the pointer.
 */
package tw.com.mivono.nga.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverListener extends MouseAdapter {

	final GradientButton button;

	HoverListener(GradientButton button) {
		this.button = button;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		button.hovered = true;
		button.repaint();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		button.hovered = false;
		button.repaint();
	}
}
