/*
 * Tests login against a password file written once for the class: by password, by the computed
 * code, and with the file moved away. It also covers the change-password window's rejections and
 * its success. The change test puts the original password back at its end.
 */
package tw.com.mivono.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import tw.com.mivono.nga.license.LoginManager;
import tw.com.mivono.nga.ui.ChangePassword;
import tw.com.mivono.nga.ui.LoginResult;

public class LoginTest {

	@BeforeClass
	public static void setUp() {
		TestSupport.reset();
		LoginManager manager = new LoginManager();
		// Writes the password, the hint and the machine-derived code that the logins below are
		// checked against.
		manager.writeSecu("abcd1234", "hint", manager.deriveMacCode());
	}

	@Test
	public void loginWithPasswordSupportCodeOrNone() {
		assertEquals(LoginResult.LOGIN, new LoginManager("abcd1234").login());
		assertEquals(LoginResult.PASSWORDINCORRECT, new LoginManager("abcd9999").login());
		// The result of computeCode is accepted in place of the password.
		assertEquals(LoginResult.LOGIN, new LoginManager(new LoginManager().computeCode()).login());
		assertEquals("hint", new LoginManager().readSecondLine());
	}

	@Test
	public void missingPasswordFile() {
		File secu = new File(Portal.userHomePath, "/config/secu");
		File moved = new File(secu.getPath() + ".bak");
		// Moves the file aside instead of deleting it. The finally block moves it back, so the
		// file is restored even when the assertion fails.
		secu.renameTo(moved);
		try {
			assertEquals(LoginResult.FILENOTFOUND, new LoginManager("abcd1234").login());
		} finally {
			moved.renameTo(secu);
		}
	}

	/** True when the window is still open for another try. */
	static boolean change(String old, String pass, String confirm, String hint) throws Exception {
		// Builds a fresh window for each call, fills its four fields by private name and fires
		// okButton's action. isDisplayable stays true after a rejection and turns false after a
		// successful change. The window is disposed either way so that none are left open.
		ChangePassword window = new ChangePassword();
		((JPasswordField) TestSupport.get(window, "oldPasswordField")).setText(old);
		((JPasswordField) TestSupport.get(window, "newPasswordField")).setText(pass);
		((JPasswordField) TestSupport.get(window, "confirmPasswordField")).setText(confirm);
		((JTextField) TestSupport.get(window, "hintField")).setText(hint);
		window.actionPerformed(new ActionEvent(TestSupport.get(window, "okButton"), 0, ""));
		boolean open = window.isDisplayable();
		window.dispose();
		return open;
	}

	@Test
	public void changePasswordRules() throws Exception {
		// The first three rejections only assert their message. The next two also assert that the
		// window stayed open.
		change("wrongpass", "newpass12", "newpass12", "h2");
		assertTrue(TestSupport.sawMessage("原本密碼輸入錯誤\n請重新輸入"));
		change("abcd1234", "short", "short", "h2");
		assertTrue(TestSupport.sawMessage("新密碼少於八碼\n請重新輸入"));
		change("abcd1234", "newpass12", "newpass13", "h2");
		assertTrue(TestSupport.sawMessage("兩次密碼輸入不同\n請重新輸入"));
		assertTrue(change("abcd1234", "newpass 12", "newpass 12", "h2"));
		assertTrue(TestSupport.sawMessage("密碼不能為非英數字"));
		assertTrue(change("abcd1234", "newpass12", "newpass12", ""));
		assertTrue(TestSupport.sawMessage("請輸入密碼提示"));
		// After every rejection, the original password still logs in.
		assertEquals(LoginResult.LOGIN, new LoginManager("abcd1234").login());

		assertFalse(change("abcd1234", "newpass12", "newpass12", "new hint"));
		assertEquals(LoginResult.LOGIN, new LoginManager("newpass12").login());
		assertEquals(LoginResult.PASSWORDINCORRECT, new LoginManager("abcd1234").login());
		assertEquals("new hint", new LoginManager().readSecondLine());
		// Puts back the original password and hint, with an empty third value.
		new LoginManager().writeSecu("abcd1234", "hint", "");
	}
}
