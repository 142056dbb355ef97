/*
 * Keeps five category switches as static state shared across the process and syncs them with
 * Settings' blockType1..5. The static initializer loads them the first time the class is used, and
 * each new instance reloads them. The setters change memory only, so saveSettings must run to
 * persist a change, and a reload discards unsaved changes.
 */
package tw.com.mivono.nga.license;

import tw.com.mivono.nga.config.Settings;

/**
 * The five block categories (色情, 惡意, 暴力, 其他, 遊戲) kept in Settings as blockType1..5. They are
 * loaded when the class is first used, so the filter sees the saved values from the start.
 */
public class AppBootstrap {
	/**
	 * Mapped in order to blockType1 through blockType5: porn, malicious, violence, other, game.
	 */
	private static boolean pornBlockEnabled;
	private static boolean maliciousBlockEnabled;
	private static boolean violenceBlockEnabled;
	private static boolean otherBlockEnabled;
	private static boolean gameBlockEnabled;

	static {
		loadSettings();
	}

	/**
	 * Creating an instance throws away setter changes not yet saved, because it reloads from
	 * Settings.
	 */
	public AppBootstrap() {
		loadSettings();
	}

	public static void loadSettings() {
		Settings settings = new Settings();
		settings.load();
		pornBlockEnabled = settings.isBlockType1();
		maliciousBlockEnabled = settings.isBlockType2();
		violenceBlockEnabled = settings.isBlockType3();
		otherBlockEnabled = settings.isBlockType4();
		gameBlockEnabled = settings.isBlockType5();
	}

	/**
	 * Loads the stored Settings first and overwrites only the five flags, so the other values
	 * loaded go back out with save.
	 */
	public static void saveSettings() {
		Settings settings = new Settings();
		settings.load();
		settings.setBlockType1(pornBlockEnabled);
		settings.setBlockType2(maliciousBlockEnabled);
		settings.setBlockType3(violenceBlockEnabled);
		settings.setBlockType4(otherBlockEnabled);
		settings.setBlockType5(gameBlockEnabled);
		settings.save();
	}

	public static boolean isPornBlockEnabled() {
		return pornBlockEnabled;
	}

	/**
	 * Changes the in-memory flag only; nothing is written until saveSettings.
	 */
	public static void setPornBlockEnabled(boolean enabled) {
		pornBlockEnabled = enabled;
	}

	public static boolean isMaliciousBlockEnabled() {
		return maliciousBlockEnabled;
	}

	public static void setMaliciousBlockEnabled(boolean enabled) {
		maliciousBlockEnabled = enabled;
	}

	public static boolean isViolenceBlockEnabled() {
		return violenceBlockEnabled;
	}

	public static void setViolenceBlockEnabled(boolean enabled) {
		violenceBlockEnabled = enabled;
	}

	public static boolean isOtherBlockEnabled() {
		return otherBlockEnabled;
	}

	public static void setOtherBlockEnabled(boolean enabled) {
		otherBlockEnabled = enabled;
	}

	public static boolean isGameBlockEnabled() {
		return gameBlockEnabled;
	}

	public static void setGameBlockEnabled(boolean enabled) {
		gameBlockEnabled = enabled;
	}
}
