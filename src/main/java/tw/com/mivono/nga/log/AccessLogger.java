/*
 * Reports browsing events to the site as HTTP GET requests whose query string carries URL-encoded
 * name/value pairs. logAccess builds the pairs for one page and upload sends them with 3-second
 * connect and read timeouts. Any failure is only logged, so reporting never throws to the caller.
 */
package tw.com.mivono.nga.log;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import tw.com.mivono.nga.Portal;

/**
 * 上傳瀏覽紀錄 (with the user's consent): one request under Portal.baseUrl per page.
 */
public class AccessLogger {

	/**
	 * A null blockType is sent as the text "null", because String.valueOf turns a null object into
	 * that text.
	 */
	public void logAccess(boolean blocked, String domain, String url, String userId, String superCode, Integer blockType) {
		upload("log.php", "blocked", String.valueOf(blocked), "domain", domain, "url", url, "userID", userId,
				"superCode", superCode, "type", String.valueOf(blockType));
	}

	/**
	 * Sends the name/value pairs URL-encoded to the path under Portal.baseUrl; a failure is only
	 * logged.
	 */
	static void upload(String path, String... pairs) {
		try {
			StringBuilder query = new StringBuilder(Portal.baseUrl).append(path);
			for (int i = 0; i < pairs.length; i += 2) {
				// Pairs alternate name and value; for ("a", "x y", "b", null) the query becomes
				// ?a=x+y&b=, since encode maps null to empty and a space to '+'. An odd count
				// fails on pairs[i + 1] and is caught like any other error.
				query.append(i == 0 ? "?" : "&").append(pairs[i]).append("=").append(encode(pairs[i + 1]));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			// Asking for the response code makes the request go out; the status itself is ignored.
			connection.getResponseCode();
			connection.disconnect();
		} catch (Exception e) {
			Portal.logger.warn("上傳紀錄失敗", e);
		}
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}
