/*
 * Keeps a Properties object in a DES-encrypted, Java-serialized file at config/conf under
 * Portal.appDataPath. load decrypts and deserializes the whole object into a static field that
 * every instance shares. save sets one key in that same shared object and rewrites the entire
 * file, so a save that runs before any load writes only the keys set so far in this process. Both
 * methods create the config directory first.
 */
package tw.com.mivono.nga.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import tw.com.mivono.nga.DesKeyProvider;
import tw.com.mivono.nga.Portal;
import tw.com.mivono.nga.config.DefaultSettings;

public class EncryptedProperties {
	/**
	 * Static, so every instance reads and writes the same map, and load replaces it wholesale.
	 */
	private static Properties properties = new Properties();
	private DesKeyProvider keyProvider = new DesKeyProvider();
	private String baseDir = Portal.appDataPath;

	public Properties load() {
		File file = new File(baseDir+"/config");
		if (!file.exists()) {
			file.mkdirs();
		}

		try {
			Cipher des = Cipher.getInstance("DES");
			des.init(Cipher.DECRYPT_MODE, keyProvider.buildDesKey());
			CipherInputStream cipherInputStream = new CipherInputStream(
					new FileInputStream(new File(baseDir + "/config/conf")), des);
			ObjectInputStream inputStream = new ObjectInputStream(
					cipherInputStream);
			properties = (Properties) inputStream.readObject();

			inputStream.close();

		} catch (FileNotFoundException ee) {
			// When the file is missing, the shared map stays as it was and a DefaultSettings is
			// constructed instead.
			new DefaultSettings();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned even after a failure, so callers get the last map that was loaded or saved
		// successfully.
		return properties;
	}

	public void save(String key, String value) {
		File file = new File(baseDir+"/config");
		if (!file.exists()) {
			file.mkdirs();
		}

		properties.setProperty(key, value);
		try {
			Cipher des = Cipher.getInstance("DES");
			des.init(Cipher.ENCRYPT_MODE, keyProvider.buildDesKey());
			CipherOutputStream cipherOutputStream = new CipherOutputStream(
					new FileOutputStream(new File(baseDir + "/config/conf")), des);
			ObjectOutputStream outputStream = new ObjectOutputStream(
					cipherOutputStream);
			outputStream.writeObject(properties);

			// Closing the object stream also closes the cipher stream, which writes the final
			// padded DES block; without this the file would be cut short.
			outputStream.close();

		} catch (FileNotFoundException ee) {
			new File(baseDir + "/config").mkdir();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
