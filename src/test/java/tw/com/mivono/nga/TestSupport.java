package tw.com.mivono.nga;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shared setup: a fresh APPDATA, home and stand-in state for each test class (each runs in its own
 * JVM), dialogs answered and recorded, private fields reached.
 */
public class TestSupport {
	public static final String INTERNET_SETTINGS = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public static void reset() {
		deleteUnderBuild(System.getenv("APPDATA"));
		deleteUnderBuild(System.getProperty("user.home"));
		deleteUnderBuild(System.getenv("NGA_STATE"));
		new File(System.getenv("APPDATA")).mkdirs();
		new File(System.getProperty("user.dir")).mkdirs();
		watchDialogs();
	}

	/** Deletes a folder only when it lies in the build directory, beside test-classes. */
	static void deleteUnderBuild(String path) {
		try {
			Path build = Paths.get(TestSupport.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
			Path folder = Paths.get(path).toAbsolutePath().normalize();
			if (folder.startsWith(build) && !folder.equals(build))
				delete(folder.toFile());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/**
	 * Closes every option dialog that opens and records its message. A dialog is closed only once
	 * show() has set up its modal loop: closed sooner, show() waits for ever.
	 */
	static void watchDialogs() {
		Thread t = new Thread() {
			public void run() {
				while (true) {
					for (final Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing() && inModalLoop((JDialog) w)) {
							JOptionPane pane = find((JDialog) w);
							if (pane != null) {
								messages.add(String.valueOf(pane.getMessage()));
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										w.dispose();
									}
								});
							}
						}
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	static boolean inModalLoop(Dialog d) {
		try {
			Field loop = Dialog.class.getDeclaredField("secondaryLoop");
			loop.setAccessible(true);
			return loop.get(d) != null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JOptionPane find(JDialog d) {
		for (java.awt.Component c : d.getContentPane().getComponents())
			if (c instanceof JOptionPane)
				return (JOptionPane) c;
		return null;
	}

	/** Waits until a dialog with this message was recorded. */
	public static boolean sawMessage(String text) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			if (messages.contains(text))
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	public static Object get(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	/** A value as the reg stand-in holds it, or null when it is not there. */
	public static String readRegistry(String key, String name) throws Exception {
		Process p = new ProcessBuilder("reg", "query", key, "/v", name).start();
		java.util.Scanner out = new java.util.Scanner(p.getInputStream()).useDelimiter("\\A");
		String[] words = (out.hasNext() ? out.next() : "").trim().split("\\s+");
		return p.waitFor() == 0 ? words[words.length - 1] : null;
	}

	/** Encrypts a block database url the way the NGA site does (EncryptedFileIO.decryptString reads it). */
	public static String encryptUrl(String url) throws Exception {
		Cipher des = Cipher.getInstance("DES");
		des.init(Cipher.ENCRYPT_MODE, new DesKeyProvider().buildSecretKey());
		return java.util.Base64.getEncoder().encodeToString(des.doFinal(url.getBytes("UTF-8")));
	}
}
