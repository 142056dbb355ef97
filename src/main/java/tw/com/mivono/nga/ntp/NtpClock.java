package tw.com.mivono.nga.ntp;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.log4j.Logger;

/**
 * 網路時間: the time of the NTP server named by the system property nga.ntp.
 */
public class NtpClock {
	private static Logger logger = Logger.getRootLogger();
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The NTP server's time, or null when none answers.
	 */
	public static Date getSyncedTime() {
		NTPUDPClient client = new NTPUDPClient();
		client.setDefaultTimeout(2000);
		try {
			InetAddress server = InetAddress.getByName(System.getProperty("nga.ntp", "pool.ntp.org"));
			return client.getTime(server).getMessage().getTransmitTimeStamp().getDate();
		} catch (Exception e) {
			logger.info("無法取得網路時間: " + e);
			return null;
		} finally {
			client.close();
		}
	}

	/**
	 * The NTP time, or the PC clock when no server answers.
	 */
	public static Date fetchTime() {
		Date synced = getSyncedTime();
		return synced == null ? new Date() : synced;
	}

	public static String formatSyncedTime() {
		return new SimpleDateFormat(FORMAT).format(fetchTime());
	}

	public static String formatLocalTime() {
		return new SimpleDateFormat(FORMAT).format(new Date());
	}
}
