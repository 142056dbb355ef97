/*
 * Checks both uninstall steps. The password dialog writes the un.tmp marker in the working
 * directory only for the stored password. Without the marker, Restore keeps the data folder and
 * leaves ProxyEnable at 0x1. With the marker, it deletes the data folder and removes the Run value
 * and the proxy values.
 */
package tw.com.mivono.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JPasswordField;

import org.junit.Test;

import tw.com.mivono.nga.license.LoginManager;
import tw.com.mivono.nga.settings.Bootstrap;
import tw.com.mivono.nga.uninstall.PasswordDialog;
import tw.com.mivono.nga.uninstall.Restore;
import tw.com.mivono.nga.uninstall.Uninstall;

public class UninstallTest {

	@Test
	public void writesMarkerOnlyForTheRightPassword() throws Exception {
		TestSupport.reset();
		File marker = new File("un.tmp");
		// Removes any marker left from an earlier run, so that the marker existing later proves
		// this run wrote it.
		marker.delete();
		LoginManager manager = new LoginManager();
		manager.writeSecu("abcd1234", "hint", manager.deriveMacCode());
		// handleUninstall returns with the PasswordDialog open, so the dialog is found among the
		// open windows.
		new Uninstall().handleUninstall();
		PasswordDialog dialog = null;
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof PasswordDialog)
				dialog = (PasswordDialog) w;
		JPasswordField field = (JPasswordField) TestSupport.get(dialog, "passwordField");
		field.setText("wrongpass");
		// checkPassword is private, so it is reached by reflection and called directly.
		java.lang.reflect.Method check = PasswordDialog.class.getDeclaredMethod("checkPassword");
		check.setAccessible(true);
		check.invoke(dialog);
		assertTrue(TestSupport.sawMessage("密碼錯誤"));
		assertFalse(marker.exists());
		field.setText("abcd1234");
		check.invoke(dialog);
		assertTrue(marker.exists());
		marker.delete();
	}

	@Test
	public void restoreCleansUpOnlyAfterUninstall() throws Exception {
		TestSupport.reset();
		// Creates regedit in the working directory, plus the data folder with a password file,
		// before Restore runs.
		new File("regedit").mkdirs();
		File nga = new File(System.getProperty("user.home"), ".nga");
		new File(nga, "config").mkdirs();
		new File(nga, "config/secu").createNewFile();
		Bootstrap.init();
		String run = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run";
		// Adds a Run value that the second Restore must remove.
		new ProcessBuilder("reg", "add", run, "/v", "NGA", "/t", "REG_SZ", "/d", "NGA.exe", "/f").start().waitFor();
		new File("un.tmp").delete();
		// The first run of Restore has no marker, so the data folder stays.
		Restore.main(new String[0]);
		assertTrue(nga.exists());
		assertEquals("0x1", TestSupport.readRegistry(TestSupport.INTERNET_SETTINGS, "ProxyEnable"));

		new File("un.tmp").createNewFile();
		// With the marker present, the data folder is gone at once, and the Run value is polled
		// for up to 50 × 200 ms = 10 s.
		Restore.main(new String[0]);
		assertFalse(nga.exists());
		// the reg and regedit commands are started without being waited for
		for (int i = 0; i < 50 && TestSupport.readRegistry(run, "NGA") != null; i++)
			Thread.sleep(200);
		assertNull(TestSupport.readRegistry(run, "NGA"));
		// The proxy server and override values are removed, and ProxyEnable is set to 0x0.
		assertNull(TestSupport.readRegistry(TestSupport.INTERNET_SETTINGS, "ProxyServer"));
		assertNull(TestSupport.readRegistry(TestSupport.INTERNET_SETTINGS, "ProxyOverride"));
		assertEquals("0x0", TestSupport.readRegistry(TestSupport.INTERNET_SETTINGS, "ProxyEnable"));
		new File("un.tmp").delete();
	}
}
