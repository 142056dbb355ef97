package tw.com.mivono.nga;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import tw.com.mivono.nga.database.H2Database;

/** A database from before both later columns of the no-internet slots gets the two in one start. */
public class DatabaseUpgradeTest {

	@Test
	public void olderSlotTableGetsBothColumns() throws Exception {
		TestSupport.reset();
		Connection c = H2Database.getConnection();
		c.createStatement().execute("ALTER TABLE forbid DROP COLUMN beforestopconnect");
		c.createStatement().execute("ALTER TABLE forbid DROP COLUMN shutdown");
		c.close();
		ResultSet columns = H2Database.getConnection().createStatement().executeQuery("SHOW COLUMNS FROM forbid");
		int count = 0;
		while (columns.next())
			count++;
		assertEquals(15, count);
	}
}
