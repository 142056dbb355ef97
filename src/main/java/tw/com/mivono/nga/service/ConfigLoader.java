/*
 * Reads an encrypted configuration file, checks that it is not stale, and pushes its values into
 * the application's stores. loadConfig decrypts the file with DES using the key from
 * DesKeyProvider and deserializes a Properties object. It rejects the file if the NTP-synced clock
 * is more than one hour past its release_date, and otherwise calls the apply and write helpers in
 * a fixed order. General settings go to EncryptedProperties, the password to LoginManager, break
 * and weekly slot settings to services from ServiceManager, and the black and white lists to
 * encrypted text files under Portal.appDataPath.
 */
package tw.com.mivono.nga.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import tw.com.mivono.nga.DesKeyProvider;
import tw.com.mivono.nga.EncryptedFileIO;
import tw.com.mivono.nga.IoUtils;
import tw.com.mivono.nga.Portal;
import tw.com.mivono.nga.config.DefaultSettings;
import tw.com.mivono.nga.database.Base64Codec;
import tw.com.mivono.nga.database.model.Break;
import tw.com.mivono.nga.database.model.Forbid;
import tw.com.mivono.nga.license.EncryptedProperties;
import tw.com.mivono.nga.license.LoginManager;
import tw.com.mivono.nga.ntp.NtpClock;

public class ConfigLoader {
	public static Logger logger = Logger.getRootLogger();
	/**
	 * Supplies the DES key that decrypts the config file in loadConfig.
	 */
	private DesKeyProvider keyProvider = new DesKeyProvider();
	private Base64Codec dataStore = new Base64Codec();
	/**
	 * Used only when loadConfig is given null.
	 */
	private static String defaultConfigPath = "c:\\cfg.nga";
	
	/**
	 * Does nothing when the file does not exist; read and decrypt errors are logged rather than
	 * thrown, leaving p as an empty Properties that still goes through the date check below.
	 */
	public void loadConfig(File config) {
		if(config == null)
			config = new File(defaultConfigPath);
		
		if(config.exists() == true) {
			logger.info("載入NGA設定");
			Properties p = new Properties();
			FileInputStream fileIn = null;
			
			try {
				// "DES" without mode or padding uses the provider's default transformation, so the
				// file must have been written with that same transformation and the same key.
				Cipher decoder = Cipher.getInstance("DES");
				decoder.init(Cipher.DECRYPT_MODE, this.keyProvider.buildDesKey());
				// fileIn is kept separately so the finally block can close the underlying file
				// even if building the streams or reading throws.
				CipherInputStream cipherInputStream = new CipherInputStream(fileIn = new FileInputStream(config), decoder);
				ObjectInputStream inputStream = new ObjectInputStream(cipherInputStream) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						String name = desc.getName();
						if(!name.equals(Properties.class.getName())
								&& !name.equals(Hashtable.class.getName())
								&& !name.equals(String.class.getName())) {
							throw new InvalidClassException(name, "unexpected class in configuration file");
						}
						return super.resolveClass(desc);
					}
				};
				// A stream whose top object is a plain Hashtable or String passes resolveClass but
				// fails this cast with ClassCastException, which the generic handler logs.
				p = (Properties) inputStream.readObject();
				inputStream.close();
			} catch(FileNotFoundException e) {			
				new DefaultSettings();
			} catch(IOException e1) {
				logger.warn(e1);
			} catch (Exception e2) {
				logger.warn(e2); 
			} finally {
				IoUtils.closeQuietly(fileIn);
			}
			
			//checking release date
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date release;
			try {
				
				release = format.parse(p.getProperty("release_date"));
				
				// Time since release is measured against NtpClock, not the local clock, and more
				// than 3,600,000 ms counts as expired: release 10:00:00 and synced time 11:00:01
				// give 3,601,000 ms, so the dialog shows and nothing is applied.
				if((NtpClock.getSyncedTime().getTime() - release.getTime()) > (1L * 60 * 60 * 1000)) {
					JOptionPane.showMessageDialog(null, "設定檔逾期", "注意", JOptionPane.WARNING_MESSAGE);
					// Returning here leaves every stored setting untouched.
					return;
				}
			} catch (ParseException e) {
				logger.warn("日期錯誤", e);
				// An unparseable release_date also stops loading before any setting is written.
				return;
			}
			
			// One try covers all five steps in this order, so the first exception (such as
			// NumberFormatException from a missing numeric key) is logged and every later step is
			// skipped, while earlier steps stay written.
			try {
				applyGeneralSettings(p);
				applyPasswordSettings(p);
				applyScheduleSettings(p);
				
				writeBlackList(p);
				writeWhiteList(p);
				
			} catch (Exception e) {
				logger.warn(e);
			}
		}
	}
	
	/**
	 * Copies ten keys into EncryptedProperties; values missing from the file are passed as null,
	 * and userID is derived from the local hardware address rather than read from p.
	 */
	private void applyGeneralSettings(Properties p) {
		EncryptedProperties settings = new EncryptedProperties();
		settings.save("dbversion", p.getProperty("dbversion"));
		settings.save("blockType1", p.getProperty("blockType1"));
		settings.save("blockType2", p.getProperty("blockType2"));
		settings.save("blockType3", p.getProperty("blockType3"));
		settings.save("blockType4", p.getProperty("blockType4"));
		settings.save("blockType5", p.getProperty("blockType5"));
		settings.save("userID", computeUserId()); 
		settings.save("superCode", p.getProperty("superCode")); 
		settings.save("upload", p.getProperty("upload"));
		settings.save("blockAll", p.getProperty("blockAll"));
	}
	
	private void applyPasswordSettings(Properties p) {
		LoginManager loginManager = new LoginManager();
		// The third argument is derived by LoginManager itself, not read from the file.
		loginManager.writeSecu(p.getProperty("password"), p.getProperty("cue"), loginManager.deriveMacCode());
	}
	

	
	/**
	 * Break settings are always stored with id 1; Boolean.valueOf turns a missing or non-"true"
	 * flag into false, while Integer.parseInt throws on a missing or non-numeric usetime or
	 * breaktime.
	 */
	private void applyScheduleSettings(Properties p) {
		ForbidTimeService timeService = ServiceManager.getInstance().getBreakService();
		Break settings = new Break();
		settings.setId(1);
		settings.setEnable(Boolean.valueOf(p.getProperty("isBreak")));
		settings.setUseTime(Integer.parseInt(p.getProperty("usetime")));
		settings.setBreakTime(Integer.parseInt(p.getProperty("breaktime")));
		timeService.updateSetting(settings);
		
		ForbidScheduler scheduler = ServiceManager.getInstance().getScheduleService();
		List<Forbid> schedules = new ArrayList<Forbid>();
		
		// Exactly seven slots with ids 1 to 7 are built, and each key carries the slot number as
		// suffix, e.g. slot 3 reads "isMonday_3" and "starthour_3".
		for(int i = 1; i <= 7; ++i) {
			Forbid entry = new Forbid();
			entry.setId(i);
			
			entry.setEnable(Boolean.valueOf(p.getProperty("isEnable_" + i)));
			entry.setMonday(Boolean.valueOf(p.getProperty("isMonday_" + i)));
			entry.setTuesday(Boolean.valueOf(p.getProperty("isTuesday_" + i)));
			entry.setWednesday(Boolean.valueOf(p.getProperty("isWednesday_" + i)));
			entry.setThursday(Boolean.valueOf(p.getProperty("isThursday_" + i)));
			entry.setFriday(Boolean.valueOf(p.getProperty("isFriday_" + i)));
			entry.setSaturday(Boolean.valueOf(p.getProperty("isSaturday_" + i)));
			entry.setSunday(Boolean.valueOf(p.getProperty("isSunday_" + i)));
			entry.setStartHour(Integer.parseInt(p.getProperty("starthour_" + i)));
			entry.setStartMinute(Integer.parseInt(p.getProperty("startminute_" + i)));
			entry.setEndHour(Integer.parseInt(p.getProperty("endhour_" + i)));
			entry.setEndMinute(Integer.parseInt(p.getProperty("endminute_" + i)));
			
			schedules.add(entry);
		}
		
		// All seven slots are saved in one call after the loop, so a parse failure in any slot
		// means none are saved.
		scheduler.saveSlots(schedules);
		
		
	}
	
	private void writeBlackList(Properties p) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Creates the blacklist directory and both list files; writeWhiteList runs after this in
		// loadConfig and writes into the same directory.
		ensureListFiles();
		
		String str = p.getProperty("blackList");
		// The semicolon-separated list becomes one entry per line: "a.com;b.com" gives
		// "a.com\nb.com\n"; split drops trailing empty entries, and a missing property throws
		// NullPointerException.
		String[] ary = str.split(";");
		StringBuilder builder = new StringBuilder();
		for(String item: ary) {
			builder.append(item).append("\n");
		}
		
		EncryptedFileIO io = new EncryptedFileIO();
		// Written as encrypted UTF-8 through EncryptedFileIO to appDataPath/blacklist/blacklist.
		io.saveEncryptedUtf8(builder.toString(), new File(Portal.appDataPath + "/blacklist/blacklist"));
	}
	
	private void writeWhiteList(Properties p) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Same conversion as writeBlackList, written to the whitelist file in the same directory.
		String str = p.getProperty("whiteList");
		String[] ary = str.split(";");
		StringBuilder builder = new StringBuilder();
		for(String item: ary) {
			builder.append(item).append("\n");
		}
		
		EncryptedFileIO io = new EncryptedFileIO();
		io.saveEncryptedUtf8(builder.toString(), new File(Portal.appDataPath + "/blacklist/whitelist"));
	}
	
	/**
	 * createNewFile leaves existing files untouched; its IOException is printed, not rethrown, so
	 * the list writing still goes ahead.
	 */
	private void ensureListFiles() {
		File dir = new File(Portal.appDataPath, "/blacklist");
		if(!dir.exists()) {
			dir.mkdirs();
		}

		try {
			File f = new File(dir, "blacklist");
			f.createNewFile();
			f = new File(dir, "whitelist");
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reverses the hex MAC string, takes each byte's digit at the odd index (the original high
	 * nibble, bytes in reverse order), adds its 1-based position and keeps the last decimal digit:
	 * "123456789ABC" reverses to "CBA987654321", indices 1,3,5,7,9,11 give B,9,7,5,3,1, plus 1..6
	 * gives 12,11,10,9,8,7, so "210987"; an empty MAC yields "".
	 */
	private String computeUserId() {
		StringBuilder mac = new StringBuilder(getMacAddressHex());
		StringBuilder result = new StringBuilder();
		mac.reverse();
		int val;
		
		for(int i = 0; i < (mac.length() / 2); ++i) {
			val = Integer.parseInt(String.valueOf(mac.charAt(i * 2 + 1)), 16);
			val = (i + 1) + val;
			result.append(val % 10);
		}
	
		return result.toString();
	}
	
	/**
	 * Hex of the hardware address of the interface bound to the local host address, two uppercase
	 * digits per byte with no separators; empty if the host cannot be resolved, no interface
	 * matches, or it has no hardware address.
	 */
	private String getMacAddressHex() {
		StringBuilder builder = new StringBuilder();
		try {
			InetAddress address = InetAddress.getLocalHost();
			NetworkInterface net = NetworkInterface.getByInetAddress(address);
			
			byte[] mac = net == null ? null : net.getHardwareAddress();
			for(int i = 0; mac != null && i < mac.length; ++i) {
				builder.append(String.format("%02X%s", mac[i], ""));
			}
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
		return builder.toString();
	}
}
