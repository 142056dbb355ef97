/*
 * Holds the program's settings and moves them to and from EncryptedProperties, one string key per
 * field. save writes every field, and load reads every field back. If the store holds no super
 * code, load generates a random five-digit code and persists it at once. readStopConnectMinute
 * reads one value straight from the store without touching the fields.
 */
package tw.com.mivono.nga.config;

import java.security.SecureRandom;
import java.util.Properties;

import tw.com.mivono.nga.license.EncryptedProperties;

public class Settings {

	private String dbVersion;

	private boolean blockType1;

	private boolean blockType2;

	private boolean blockType3;

	private boolean blockType4;

	private boolean blockType5;
	
	/**
	 * Empty until set or loaded; after load it is never empty, because load replaces a missing or
	 * empty value with a generated code.
	 */
	private String superCode = "";
	
	private String userId = "";
	
	private boolean upload;
	
	private boolean blockAll = false;
	
	private boolean hideShowbreakWindow = false;
	
	/**
	 * Zero is the fallback load uses when the key is absent.
	 */
	private int stopConnectMinute = 0;
	
	/**
	 * Boolean and int fields are stored as their String.valueOf text, such as "true" or "15",
	 * which is the form load parses back.
	 */
	public void save() {
		EncryptedProperties prop = new EncryptedProperties();
		prop.save("dbversion", this.dbVersion);
		prop.save("blockType1", String.valueOf(this.blockType1));
		prop.save("blockType2", String.valueOf(this.blockType2));
		prop.save("blockType3", String.valueOf(this.blockType3));
		prop.save("blockType4", String.valueOf(this.blockType4));
		prop.save("blockType5", String.valueOf(this.blockType5));
		prop.save("superCode", this.superCode);
		prop.save("userID", this.userId);
		prop.save("upload", String.valueOf(this.upload));
		prop.save("blockAll", String.valueOf(this.blockAll));
		prop.save("hideShowbreakWindow", String.valueOf(this.hideShowbreakWindow));
		prop.save("stopConnectMinute", String.valueOf(this.stopConnectMinute));
	}

	public void load() {
		// Each call builds a fresh EncryptedProperties and reads the whole store once into p;
		// every field below comes from that single snapshot.
		EncryptedProperties prop = new EncryptedProperties();
		Properties p = prop.load();
		setDbVersion(p.getProperty("dbversion"));
		// Boolean.valueOf yields true only for "true" in any letter case; a missing key (null) or
		// any other text gives false.
		setBlockType1(Boolean.valueOf(p.getProperty("blockType1")));
		setBlockType2(Boolean.valueOf(p.getProperty("blockType2")));
		setBlockType3(Boolean.valueOf(p.getProperty("blockType3")));
		setBlockType4(Boolean.valueOf(p.getProperty("blockType4")));
		setBlockType5(Boolean.valueOf(p.getProperty("blockType5")));
		setBlockAll(Boolean.valueOf(p.getProperty("blockAll")));
		String superCode = p.getProperty("superCode");
		if(superCode == null || superCode.equals("")) {
			/*guarantee superCode has value*/
			superCode = generateSuperCode();
			// Persists the new code immediately, so it survives even if save() is never called;
			// the snapshot p is not updated.
			prop.save("superCode", superCode);
		}
		setSuperCode(superCode);
		// A missing userID key leaves userId null, not the empty-string default.
		setUserId(p.getProperty("userID"));		
		setUpload(Boolean.valueOf(p.getProperty("upload")));
		setHideShowbreakWindow(p.getProperty("hideShowbreakWindow") == null ? false : Boolean.valueOf(p.getProperty("hideShowbreakWindow")));
		// A missing key falls back to 0, while a non-numeric value makes Integer.valueOf throw
		// NumberFormatException out of load.
		setStopConnectMinute(p.getProperty("stopConnectMinute") == null ? 0 : Integer.valueOf(p.getProperty("stopConnectMinute")));
		
	}
	
	/**
	 * Reads the store directly, so it sees a value saved after the last load, not the in-memory
	 * field.
	 */
	public int readStopConnectMinute() {
		EncryptedProperties prop = new EncryptedProperties();
		Properties p = prop.load();
		return p.getProperty("stopConnectMinute") == null ? 0 : Integer.valueOf(p.getProperty("stopConnectMinute"));
	}

	/* five-digit code, first digit never zero */
	private String generateSuperCode() {
		SecureRandom random = new SecureRandom();
		StringBuilder builder = new StringBuilder();
		// nextInt(9) gives 0–8, so adding 1 gives 1–9; with four more digits of 0–9 each, the
		// result lies in 10000–99999, for example 7 then 0, 4, 1, 9 gives "70419".
		int firstDigit = random.nextInt(9)+1;
		builder.append(firstDigit);
		for(int j=0; j<4; j++) {
			builder.append(random.nextInt(10));
		}
		return builder.toString();
	}
	public void setDbVersion(String dbVersion) {
		this.dbVersion = dbVersion;
	}

	public String getDbVersion() {
		return dbVersion;
	}

	public void setBlockType1(boolean blockType1) {
		this.blockType1 = blockType1;
	}

	public boolean isBlockType1() {
		return blockType1;
	}

	public void setBlockType2(boolean blockType2) {
		this.blockType2 = blockType2;
	}

	public boolean isBlockType2() {
		return blockType2;
	}

	public void setBlockType3(boolean blockType3) {
		this.blockType3 = blockType3;
	}

	public boolean isBlockType3() {
		return blockType3;
	}

	public void setBlockType4(boolean blockType4) {
		this.blockType4 = blockType4;
	}

	public boolean isBlockType4() {
		return blockType4;
	}

	public void setBlockType5(boolean blockType5) {
		this.blockType5 = blockType5;
	}

	public boolean isBlockType5() {
		return blockType5;
	}
	
	public void setSuperCode(String superCode) {
		this.superCode = superCode;
	}
	
	public String getSuperCode() {
		return this.superCode;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserId() {
		return this.userId;
	}

	public boolean isUpload() {
		return upload;
	}

	public void setUpload(boolean upload) {
		this.upload = upload;
	}
	
	public void setBlockAll(boolean blockAll) {
		this.blockAll = blockAll;
	}
	
	public boolean isBlockAll() {
		return this.blockAll;
	}

	public boolean isHideShowbreakWindow() {
		return hideShowbreakWindow;
	}

	public void setHideShowbreakWindow(boolean hideShowbreakWindow) {
		this.hideShowbreakWindow = hideShowbreakWindow;
	}

	public int getStopConnectMinute() {
		return stopConnectMinute;
	}

	public void setStopConnectMinute(int stopConnectMinute) {
		this.stopConnectMinute = stopConnectMinute;
	}
	
}
