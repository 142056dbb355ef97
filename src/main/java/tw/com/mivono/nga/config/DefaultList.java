/*
 * Creates empty blacklist and whitelist files under ./blacklist, either from main or from the
 * constructor; existing contents are truncated, and an IOException, such as one from a missing
 * directory, is printed and skipped.
 */
package tw.com.mivono.nga.config;

import java.io.FileWriter;
import java.io.IOException;

public class DefaultList {
	public static void main(String[] args) {
		new DefaultList();
	}
	
	public DefaultList() {
		createBlacklist();
		createWhitelist();
	}
	
	public void createBlacklist() {
		try {
			new FileWriter("./blacklist/blacklist").close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void createWhitelist() {
		try {
			new FileWriter("./blacklist/whitelist").close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
