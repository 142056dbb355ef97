/*
 * Drives the first-run password dialog end to end. A background thread blocks in runDialog while
 * the test thread fills the dialog's private fields and submits, so each rejected entry must show
 * up as a recorded message before the next one is typed. Only after the agreement box is ticked
 * does a valid entry close the dialog. The test then checks the stored password and hint, the
 * loaded settings, the registry value and the system proxy.
 */
package tw.com.mivono.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Test;

import tw.com.mivono.nga.config.Settings;
import tw.com.mivono.nga.license.LoginManager;
import tw.com.mivono.nga.settings.registry.RegistryStore;
import tw.com.mivono.nga.ui.InputPassword;
import tw.com.mivono.nga.ui.LoginResult;

public class FirstRunTest {

	/**
	 * Sets both password fields and the hint by their private field names, then calls
	 * validateAndSubmit directly instead of clicking a button. If any of those fields is renamed,
	 * this helper fails with NoSuchFieldException.
	 */
	static void enter(InputPassword dialog, String pass, String confirm, String hint) throws Exception {
		((JPasswordField) TestSupport.get(dialog, "password")).setText(pass);
		((JPasswordField) TestSupport.get(dialog, "confirmPassword")).setText(confirm);
		((JTextField) TestSupport.get(dialog, "hintField")).setText(hint);
		dialog.validateAndSubmit();
	}

	@Test
	public void firstRunChecksThenInstalls() throws Exception {
		TestSupport.reset();
		// The value written here must be replaced by a different one once the install finishes, as
		// the last checks assert.
		RegistryStore.write("FirstNGA");
		final InputPassword dialog = new InputPassword();
		final boolean[] completed = new boolean[1];
		// runDialog blocks until the dialog closes, so it runs off the test thread, and the
		// one-element array carries its result back.
		Thread start = new Thread() {
			public void run() {
				completed[0] = dialog.runDialog();
			}
		};
		start.start();
		// Waits up to 50 × 100 ms = 5 s for the dialog to appear before typing into it.
		for (int i = 0; i < 50 && !dialog.isShowing(); i++)
			Thread.sleep(100);
		// Each rejection is checked by its recorded message: three characters is under eight, then
		// a mismatched confirmation, then a hyphen, then an empty hint.
		enter(dialog, "abc", "abc", "h");
		assertTrue(TestSupport.sawMessage("密碼少於八碼\n請重新輸入"));
		enter(dialog, "abcd1234", "abcd1235", "h");
		assertTrue(TestSupport.sawMessage("兩次密碼輸入不同\n請重新輸入"));
		enter(dialog, "abcd-1234", "abcd-1234", "h");
		assertTrue(TestSupport.sawMessage("密碼不能為非英數字"));
		enter(dialog, "abcd1234", "abcd1234", "");
		assertTrue(TestSupport.sawMessage("請輸入密碼提示"));
		// While entries are being rejected, no password file has been written.
		assertTrue(!new File(Portal.userHomePath, "/config/secu").exists());

		((JCheckBox) TestSupport.get(dialog, "agreeCheckBox")).setSelected(true);
		// With the box ticked, the same valid password now closes the dialog, and join allows up
		// to 5 s for that.
		enter(dialog, "abcd1234", "abcd1234", "my hint");
		start.join(5000);
		assertTrue(completed[0]);
		assertEquals(LoginResult.LOGIN, new LoginManager("abcd1234").login());
		assertEquals("my hint", new LoginManager().readSecondLine());
		Settings settings = new Settings();
		settings.load();
		assertTrue(settings.isUpload() && settings.isBlockType1() && settings.isBlockType5());
		assertEquals(5, settings.getSuperCode().length());
		assertEquals("20160526", RegistryStore.read());
		// The system proxy must now point at the local SOCKS port 17920.
		assertEquals("socks=127.0.0.1:17920", TestSupport.readRegistry(TestSupport.INTERNET_SETTINGS, "ProxyServer"));
	}
}
