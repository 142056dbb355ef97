package tw.com.mivono.nga.img;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Loads the program's pictures from the classpath resources beside this class.
 */
public class Loader {

	public static ImageIcon loadIcon(String name) {
		return new ImageIcon(Loader.class.getResource(name));
	}

	public static Image loadImage(String name) {
		return loadIcon(name).getImage();
	}
}
