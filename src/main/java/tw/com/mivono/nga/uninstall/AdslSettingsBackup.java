/*
 * Saves the current user's dial-up connection entries from the registry into a .reg file that can
 * reset each of them later. exportRegistry runs REG EXPORT on the Connections key into
 * ./regedit/getADSL.reg, waits, and calls writeAdslReg. readExportedConnections parses that export
 * for value names, and writeAdslReg writes ./regedit/ADSL.reg, which gives every name the same
 * fixed binary value. The ./regedit directory is shared with RegistryRestorer, which imports
 * ADSL.reg later.
 */
package tw.com.mivono.nga.uninstall;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 備份
 */
public class AdslSettingsBackup {

	/**
	 * 呼叫匯出登錄檔方法
	 */
	public AdslSettingsBackup() {
		// exportRegistry already ends by calling writeAdslReg, so ADSL.reg is built there and then
		// rebuilt here from the same export.
		exportRegistry();
		writeAdslReg();
	}

	/**
	 * 匯出登錄檔裡指定位置的資料到指定檔案
	 */
	public void exportRegistry() {
		// The /y switch overwrites an existing export without prompting.
		String export = "REG EXPORT \"HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\\Connections\" ./regedit/getADSL.reg /y";

		try {
			Runtime.getRuntime().exec(export);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// exec does not wait for REG to finish, so this fixed five-second pause gives it time
			// to write the file before it is read.
			Thread.sleep(5000);
			writeAdslReg();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 從剛匯出的檔案裡讀取原始的撥接網路連線資料
	 * 
	 * @return 撥接網路連線名稱清單
	 */
	public ArrayList readExportedConnections() {
		ArrayList<String> deleteConnectionName = new ArrayList<String>();

		try {
			BufferedInputStream bfis = new BufferedInputStream(
					new FileInputStream(new File("./regedit/getADSL.reg")));
			BufferedReader bfr = new BufferedReader(new InputStreamReader(bfis,
					"UTF-16"));
			String buffer = "";
			StringBuffer sb = new StringBuffer();

			while ((buffer = bfr.readLine()) != null)
				sb.append(buffer).append("\n");
			String connectionsSettings = sb.toString();
			String[] connectionsSettingsGroup = connectionsSettings
					.split("\n\"");
			// Starting at 3 skips the header piece and the first two value entries; for an export
			// with entries W, X, Y, Z the pieces are [header, W, X, Y, Z], and only Y and Z are
			// kept.
			for (int i = 3; i < connectionsSettingsGroup.length; i++) {
				// Each piece starts just after the opening quote, so the text before the next
				// quote is the value name.
				deleteConnectionName.add(connectionsSettingsGroup[i]
						.split("\"")[0]);
			}
			bfr.close();
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe1) {
			ioe1.printStackTrace();
		}
		// When the export is missing or unreadable, the list comes back empty or partly filled,
		// not null.
		return deleteConnectionName;
	}

	/**
	 * 寫入撥接網路連線資料至新檔
	 */
	public void writeAdslReg() {

		ArrayList deleteConnectionName = readExportedConnections();
		if (deleteConnectionName.size() != 0 || deleteConnectionName != null) {
			String header = "Windows Registry Editor Version 5.00\r\n\r\n";
			String subKey = "[HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\\Connections]\r\n";
			// footer closes the name's quote and supplies the hex data written for every entry.
			String footer = "\"=hex:46,00,00,00,06,00,00,00,01,00,00,00,00,00,00,00,00,00,00,00,00,00,00,\\\n  00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,00,\\\n  00,00,00,00,00,00,00,00";

			try {
				BufferedWriter bfr = new BufferedWriter(new FileWriter(
						"./regedit/ADSL.reg"));
				bfr.write(header);
				bfr.write(subKey);
				// Each line becomes "name"=hex:..., built by putting a quote before the name and
				// footer after it.
				for (int i = 0; i < deleteConnectionName.size(); i++) {
					bfr.write("\"" + deleteConnectionName.get(i)
							+ footer + "\n");
				}
				bfr.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}
}
