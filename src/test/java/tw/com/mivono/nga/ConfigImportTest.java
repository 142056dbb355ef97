/*
 * Checks importing and exporting settings files, which are a Properties object serialized through
 * a DES cipher stream. write stamps a release_date a chosen age in the past and encrypts with
 * DesKeyProvider's key, settingsFile builds a full set of values to import, and list reads back a
 * stored block or trust list. setUp must run first so that the state is reset and a login file
 * exists. The tests then see each other's effects through Settings and ServiceManager.
 */
package tw.com.mivono.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import tw.com.mivono.nga.config.Settings;
import tw.com.mivono.nga.database.model.Forbid;
import tw.com.mivono.nga.license.LoginManager;
import tw.com.mivono.nga.service.ConfigLoader;
import tw.com.mivono.nga.service.ServiceManager;
import tw.com.mivono.nga.ui.LoginResult;
import tw.com.mivono.nga.ui.ShareConfigPanel;

/**
 * Settings files as the NGA site issues them: the export's values with a release_date.
 */
public class ConfigImportTest {

	@BeforeClass
	public static void setUp() {
		TestSupport.reset();
		// Gives LoginManager a stored password other than the imported one, so a login check can
		// tell whether an import replaced it.
		new LoginManager().writeSecu("abcd1234", "hint", "");
	}

	static File write(Properties p, long ageMillis) throws Exception {
		// The stamp uses local time as yyyy-MM-dd HH:mm:ss; an ageMillis of 0 stamps the current
		// moment.
		p.setProperty("release_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - ageMillis)));
		Cipher des = Cipher.getInstance("DES");
		// Plain "DES" takes the provider's default mode and padding; exportThenImportRoundTrip
		// decrypts with the same transformation and key.
		des.init(Cipher.ENCRYPT_MODE, new DesKeyProvider().buildDesKey());
		File file = File.createTempFile("cfg", ".nga");
		ObjectOutputStream out = new ObjectOutputStream(new CipherOutputStream(new FileOutputStream(file), des));
		out.writeObject(p);
		out.close();
		return file;
	}

	static Properties settingsFile() {
		Properties p = new Properties();
		String[][] values = { { "dbversion", "20161201" }, { "blockType1", "false" }, { "blockType2", "true" }, { "blockType3", "true" },
				{ "blockType4", "true" }, { "blockType5", "false" }, { "superCode", "12345" }, { "upload", "true" }, { "blockAll", "false" },
				{ "password", "import123" }, { "cue", "imported" }, { "isBreak", "true" }, { "usetime", "30" }, { "breaktime", "10" },
				{ "blackList", "bad.example;worse.example;" }, { "whiteList", "good.example;" } };
		for (String[] v : values)
			p.setProperty(v[0], v[1]);
		// Seven slots numbered 1 to 7: only slot 3 is enabled and marked for every day, and slot i
		// starts at hour i, so slot 3 runs from 3:05 to 20:00.
		for (int i = 1; i <= 7; i++) {
			for (String day : new String[] { "Enable", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" })
				p.setProperty("is" + day + "_" + i, String.valueOf(i == 3));
			p.setProperty("isSunday_" + i, String.valueOf(i == 3));
			p.setProperty("starthour_" + i, String.valueOf(i));
			p.setProperty("startminute_" + i, "5");
			p.setProperty("endhour_" + i, "20");
			p.setProperty("endminute_" + i, "0");
		}
		return p;
	}

	static String list(String name) throws Exception {
		// Lists are stored encrypted under Portal.appDataPath in a blacklist folder; each
		// decrypted line gets a trailing ';' so the result compares directly with the imported
		// semicolon-separated value.
		BufferedReader r = new BufferedReader(new InputStreamReader(new EncryptedFileIO().openDecryptingStream(new File(Portal.appDataPath, "blacklist/" + name))));
		StringBuilder sb = new StringBuilder();
		for (String line; (line = r.readLine()) != null;)
			sb.append(line).append(";");
		r.close();
		return sb.toString();
	}

	@Test
	public void oldFileRefusedFreshFileApplied() throws Exception {
		// A file two hours old is refused with the 設定檔逾期 message, and the password from setUp
		// still applies; the one-minute-old file that follows is accepted.
		new ConfigLoader().loadConfig(write(settingsFile(), 2 * 3600 * 1000L));
		assertTrue(TestSupport.sawMessage("設定檔逾期"));
		assertEquals(LoginResult.PASSWORDINCORRECT, new LoginManager("import123").login());

		new ConfigLoader().loadConfig(write(settingsFile(), 60 * 1000L));
		Settings s = new Settings();
		s.load();
		assertFalse(s.isBlockType1());
		assertTrue(s.isBlockType2());
		assertEquals("12345", s.getSuperCode());
		assertEquals(LoginResult.LOGIN, new LoginManager("import123").login());
		// The import reaches the running services, not only Settings: usetime 30 becomes the break
		// use time.
		assertEquals(30, ServiceManager.getInstance().getBreakSettings().getUseTime());
		List slots = ServiceManager.getInstance().getWeeklySchedules();
		// Index 2 is slot 3, the only one enabled with every day set; slot 1's Sunday flag is
		// false.
		Forbid third = (Forbid) slots.get(2);
		assertTrue(third.isEnable() && third.isSunday() && third.isMonday());
		assertEquals(3, third.getStartHour());
		assertFalse(((Forbid) slots.get(0)).isSunday());
		assertEquals("bad.example;worse.example;", list("blacklist"));
		assertEquals("good.example;", list("whitelist"));
	}

	@Test
	public void exportThenImportRoundTrip() throws Exception {
		File dir = new File(System.getProperty("user.dir"));
		// exportSettings is private, so the test reaches it by reflection; it writes cfg.nga into
		// the working directory.
		Method export = ShareConfigPanel.class.getDeclaredMethod("exportSettings", String.class);
		export.setAccessible(true);
		export.invoke(new ShareConfigPanel(), dir.getAbsolutePath());
		Cipher des = Cipher.getInstance("DES");
		des.init(Cipher.DECRYPT_MODE, new DesKeyProvider().buildDesKey());
		ObjectInputStream in = new ObjectInputStream(new CipherInputStream(new FileInputStream(new File(dir, "cfg.nga")), des));
		Properties exported = (Properties) in.readObject();
		in.close();
		// An export carries no release_date, so write stamps one before the reimport; with age 0
		// it counts as fresh.
		assertFalse(exported.containsKey("release_date"));
		// The exported cue equals the second line of the login file.
		assertEquals(new LoginManager().readSecondLine(), exported.getProperty("cue"));

		// Changing one value before the reimport shows that the import, not state left over from
		// earlier, set the use time.
		exported.setProperty("usetime", "77");
		new ConfigLoader().loadConfig(write(exported, 0));
		assertEquals(77, ServiceManager.getInstance().getBreakSettings().getUseTime());
		assertEquals(exported.getProperty("isSunday_1"), String.valueOf(((Forbid) ServiceManager.getInstance().getWeeklySchedules().get(0)).isSunday()));
	}
}
