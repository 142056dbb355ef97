/*
 * Writes a baseline configuration through Settings: each constructor ends in setDefault, which
 * fixes the database version, turns on all five block types and saves. The three-argument form
 * records the super code, user id and upload flag before that save.
 */
package tw.com.mivono.nga.config;

public class DefaultSettings {

	private Settings s = new Settings();

	public DefaultSettings(String superCode, String userId, boolean upload) {
		s.setSuperCode(superCode);
		s.setUserId(userId);
		s.setUpload(upload);
		this.setDefault();
	}

	/**
	 * Saves superCode and userId as empty strings and upload as false, the Settings field
	 * defaults.
	 */
	public DefaultSettings() {
				this.setDefault();
	}

	private void setDefault() {
		s.setDbVersion("20160324");
		s.setBlockType1(true);
		s.setBlockType2(true);
		s.setBlockType3(true);
		s.setBlockType4(true);
		s.setBlockType5(true);
		s.save();
	}

}
