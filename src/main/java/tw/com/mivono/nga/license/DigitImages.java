/*
 * Loads ten icons named 0.png through 9.png through Loader and returns them in a list, so that
 * index n holds digit n.
 */
package tw.com.mivono.nga.license;

import java.util.ArrayList;

import tw.com.mivono.nga.img.Loader;

public class DigitImages {
	public static ArrayList loadDigitImages() {
		ArrayList digitImages = new ArrayList();
		for (int i = 0; i < 10; i++) {
			digitImages.add(Loader.loadIcon(i + ".png"));
		}
		return digitImages;
	}

}
