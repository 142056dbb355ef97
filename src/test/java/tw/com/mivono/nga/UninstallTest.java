package tw.com.mivono.nga;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JPasswordField;

import org.junit.Test;

import tw.com.mivono.nga.license.LoginManager;
import tw.com.mivono.nga.uninstall.PasswordDialog;
import tw.com.mivono.nga.uninstall.Uninstall;

public class UninstallTest {

	@Test
	public void writesMarkerOnlyForTheRightPassword() throws Exception {
		TestSupport.reset();
		File marker = new File("un.tmp");
		marker.delete();
		LoginManager manager = new LoginManager();
		manager.writeSecu("abcd1234", "hint", manager.deriveMacCode());
		new Uninstall().handleUninstall();
		PasswordDialog dialog = null;
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof PasswordDialog)
				dialog = (PasswordDialog) w;
		JPasswordField field = (JPasswordField) TestSupport.get(dialog, "passwordField");
		field.setText("wrongpass");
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
}
