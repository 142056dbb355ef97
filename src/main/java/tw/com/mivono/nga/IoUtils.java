/*
 * Closes a resource and discards any Throwable, including the NullPointerException raised for a
 * null argument.
 */
package tw.com.mivono.nga;

import java.io.Closeable;

public class IoUtils {

	public static void closeQuietly(Closeable c){
		try {
			c.close();
		} catch (Throwable e) {
		}
	}
}
