/*
 * Decides whether a user may log in. The supplied string is compared first with a code derived
 * from today's date and a configured super code, then with the first line of an encrypted
 * config/secu file under Portal.userHomePath. That file holds three lines: the account, a second
 * value that is carried along unchanged, and a code derived from the machine's MAC address. When
 * the third line is absent, a successful login rewrites the file to add it. checkConnectedLogin
 * adds a network condition before the account check, and migrateSecu re-saves a plain-text secu
 * file, whose lines are decoded with Base64Codec, in the encrypted format.
 */
package tw.com.mivono.nga.license;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;

import org.apache.log4j.Logger;

import tw.com.mivono.nga.EncryptedFileIO;
import tw.com.mivono.nga.Portal;
import tw.com.mivono.nga.database.Base64Codec;
import tw.com.mivono.nga.service.ServiceManager;
import tw.com.mivono.nga.ui.LoginResult;

public class LoginManager {
	private Logger logger = Portal.logger;
	private String account;
	
	public static String hostCode = new String();

	/**
	 * The argument is the string that login and checkConnectedLogin check. Both constructors make
	 * sure config exists under the user home.
	 */
	public LoginManager(String pass) {
		File file = new File(Portal.userHomePath, "/config");
		if (!file.exists()) {
			file.mkdirs();
		}
		this.account = pass;
	}

	public LoginManager() {
		File file = new File(Portal.userHomePath, "/config");
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public LoginResult login() {
		// The date code is tried first, so it grants LOGIN even when no secu file exists.
		if (account != null && account.equals(computeCode())) {
			return LoginResult.LOGIN;
		}

		// i, j and k receive the account, the second value and the MAC code line; k stays null
		// when the file has only two lines.
		String i = "";
		String j = "";
		String k = "";

		BufferedReader br = null;
		try {
			EncryptedFileIO figureIO = new EncryptedFileIO();
			InputStream figureIs = figureIO
					.openDecryptingStream(new File(Portal.userHomePath,
							"/config/secu"));
			InputStreamReader isr = new InputStreamReader(figureIs, "UTF-8");
			br = new BufferedReader(isr);
			i = br.readLine();
			j = br.readLine();
			k = br.readLine();

		} catch (FileNotFoundException e1) {
			// A missing secu file is reported as its own result, separate from other read
			// failures.
			return LoginResult.FILENOTFOUND;
		} catch (Exception e) {
			e.printStackTrace();
			return LoginResult.UNKNOWFAIL;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (account.equals(i)) {
			// Only the presence of a third line is checked here; its value is not compared.
			if (k != null) {
				return LoginResult.LOGIN;
			}
			// Fills in the missing third line and keeps the account and the second line unchanged.
			writeSecu(account, j, deriveMacCode());
			return LoginResult.LOGIN;
		} else {
			return LoginResult.PASSWORDINCORRECT;
		}
	}

	public LoginResult checkConnectedLogin() {
		if (computeCode().equals(account)) {
			return LoginResult.LOGIN;
		}

		// The break and schedule states are read up front because they can excuse a loopback-only
		// host below.
		boolean ba = ServiceManager.getInstance().isBreakActive();
		boolean sa = ServiceManager.getInstance().isScheduleActive();

		String i = "";
		String j = "";
		String k = "";

		BufferedReader br = null;
		try {
			EncryptedFileIO figureIO = new EncryptedFileIO();
			InputStream figureIs = figureIO.openDecryptingStream(new File(
					Portal.userHomePath + "/config/secu"));
			InputStreamReader isr = new InputStreamReader(figureIs, "UTF-8");
			br = new BufferedReader(isr);
			i = br.readLine();
			j = br.readLine();
			k = br.readLine();

		} catch (FileNotFoundException e1) {
			return LoginResult.FILENOTFOUND;
		} catch (IOException f) {
			f.printStackTrace();
			return LoginResult.IOFAIL;
		} catch (Exception e) {
			e.printStackTrace();
			return LoginResult.UNKNOWFAIL;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		InetAddress ip = null;
		boolean isLoopback = true;
		try {
			ip = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		isLoopback = ip.isLoopbackAddress();
		// When the local host address is loopback, the result is CONNECTFAIL unless a break or a
		// schedule is active. The account check runs only after this test.
		if (isLoopback && !ba && !sa) {
			return LoginResult.CONNECTFAIL;
		}

		if (account.equals(i)) {
			if (k != null) {
				return LoginResult.LOGIN;
			}
			writeSecu(account, j, deriveMacCode());
			return LoginResult.LOGIN;
		} else {
			return LoginResult.PASSWORDINCORRECT;
		}
	}

	public void writeSecu(String i, String j, String k) {
		try {
			// Each value ends with a newline, which gives the three-line layout that login reads
			// back with readLine. A null argument is written as the text null.
			String newConf = i + "\n" + j + "\n" + k + "\n";
			EncryptedFileIO figureIO = new EncryptedFileIO();
			figureIO.saveEncryptedUtf8(newConf, new File(Portal.userHomePath
					+ "/config/secu"));

		} catch (Exception e) {
			new File("./config").mkdir();
		}
	}

	public boolean hasSecuFile() {
		return new File(Portal.userHomePath + "/config/secu").exists();
	}

	/**
	 * Returns the second line of the secu file. The result is an empty string when reading fails
	 * and null when the file has fewer than two lines.
	 */
	public String readSecondLine() {
		String secondLine = "";
		BufferedReader br = null;

		try {
			EncryptedFileIO figureIO = new EncryptedFileIO();
			InputStream figureIs = figureIO.openDecryptingStream(new File(
					Portal.userHomePath + "/config/secu"));
			InputStreamReader isr = new InputStreamReader(figureIs, "UTF8");
			br = new BufferedReader(isr);
			br.readLine();
			secondLine = br.readLine();
		} catch (IOException e) {
			logger.warn("", e);
		} catch (Exception e) {
			logger.warn("", e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return secondLine;
	}

	/**
	 * Builds "nga" followed by four digits from today's year, month and day and the super code.
	 * Example, with month 3, day 15 and super code 5: b = 75 % 8 = 3, d = 30 % 9 = 3, e = 50 % 9 =
	 * 5, giving "nga" + a + "335", where a also mixes in the year.
	 */
	public String computeCode() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = (c.get(Calendar.MONTH) + 1);
		int date = c.get(Calendar.DATE);
		tw.com.mivono.nga.config.Settings setting = new tw.com.mivono.nga.config.Settings();
		setting.load();
		// getSuperCode must hold an integer. Otherwise parseInt throws NumberFormatException,
		// which propagates out of login.
		int superCode = Integer.parseInt(setting.getSuperCode());

		String a = String.valueOf((year * date + superCode) % 7);
		String b = String.valueOf((superCode * date) % 8);
		String d = String.valueOf((superCode * month + date) % 9);
		String e = String.valueOf((month * date + superCode) % 9);
		return "nga" + a + b + d + e;
	}

	/**
	 * Takes the high hex digit of each MAC byte, starting from the last byte, and adds its 1-based
	 * position modulo 10. Example: for MAC 00-1A-2B the hex is "001A2B" and the reversed text is
	 * "B2A100". Index 1 holds '2', giving (2 + 1) % 10 = 3; index 3 holds '1', giving 3; index 5
	 * holds '0', giving 3. The result is "333", and an empty MAC gives "".
	 */
	public String deriveMacCode() {
		StringBuilder macs = new StringBuilder(macAddress());
		StringBuilder passMacs = new StringBuilder("");
		macs.reverse();

		for (int i = 0; i < macs.length() / 2; i++) {
			passMacs.append((Integer.parseInt(
					String.valueOf(macs.charAt(i * 2 + 1)), 16) + (i + 1)) % 10);
		}

		return passMacs.toString();
	}

	private String macAddress() {
		StringBuilder sb = new StringBuilder();
		try {
			InetAddress ip = InetAddress.getLocalHost();

			NetworkInterface network = NetworkInterface.getByInetAddress(ip);

			byte[] mac = network.getHardwareAddress();
			if (network.getHardwareAddress() != null) {
				for (int i = 0; i < mac.length; i++) {
					// Each byte becomes two uppercase hex digits, with a negative byte formatted
					// as its unsigned value.
					sb.append(String.format("%02X%s", mac[i], ""));
				}
			}

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/** Re-saves a plain secu file, with its lines decoded, in the encrypted format. **/
	public void migrateSecu() {
		BufferedReader br = null;
		Base64Codec b64 = new Base64Codec();
		String i = "";
		String j = "";
		try {
			FileReader secu = new FileReader(Portal.userHomePath + "/config/secu");
			BufferedReader secuReader = new BufferedReader(secu);
			i = secuReader.readLine();
			// The first line is decoded before use; the second line is decoded below only when it
			// exists.
			i = b64.decodeShuffled(i);
			br = secuReader;
			j = br.readLine();
			if(j!=null){
			 j = b64.decodeShuffled(j);}
			// The reader is closed before writeSecu reopens the same file for writing.
			secuReader.close();
			
			// The file is rewritten only when the decoded first line consists of whole
			// four-character Base64 groups; otherwise it is left as it was.
			if(i.matches("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$")){
				writeSecu(i, j, deriveMacCode());
			}

		} catch (FileNotFoundException e1) {
			logger.warn("",e1);
		} catch (IOException e) {
			logger.warn("",e);
		}
		
	}
	
}
