/*
 * Saves three records for today, one of them blocked, and checks the query for today and for
 * yesterday. It then loads the records through the background worker in three modes: all records,
 * normal ones only and blocked ones only. Each mode's text area and label are read back.
 */
package tw.com.mivono.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.Test;

import tw.com.mivono.nga.database.model.BlockedLog;
import tw.com.mivono.nga.service.RecordService;
import tw.com.mivono.nga.service.ServiceManager;
import tw.com.mivono.nga.ui.LogLoadWorker;
import tw.com.mivono.nga.ui.LogPanel;

public class RecordsTest {

	static void save(RecordService records, String url, boolean blocked) {
		BlockedLog log = new BlockedLog();
		log.setUrl(url);
		log.setBlocked(blocked);
		records.saveRecord(log);
	}

	/**
	 * worker.get() waits for the background work, but the area may be filled later. So the method
	 * polls up to 5 s for text and then waits a further 300 ms for the rest to arrive.
	 */
	static String[] show(RecordService records, int mode) throws Exception {
		JTextArea area = new JTextArea("");
		JLabel label = new JLabel("");
		LogLoadWorker worker = new LogLoadWorker(records, new Date(), area, label, mode);
		worker.execute();
		worker.get();
		for (int i = 0; i < 50 && area.getText().isEmpty(); i++)
			Thread.sleep(100);
		Thread.sleep(300);
		return new String[] { area.getText(), label.getText() };
	}

	@Test
	public void daysRecordsCountedAndFiltered() throws Exception {
		TestSupport.reset();
		RecordService records = ServiceManager.getInstance().getRecordService();
		save(records, "a.example/", false);
		save(records, "b.example/", true);
		save(records, "c.example/", false);
		assertEquals(3, records.queryRecords(new Date()).size());
		// 86400000 ms is one day, so the query for yesterday finds nothing.
		assertEquals(0, records.queryRecords(new Date(System.currentTimeMillis() - 86400000L)).size());

		String[] all = show(records, 0);
		assertEquals(3, all[0].split("\n").length);
		assertTrue(all[0].contains("[不正常]  b.example/"));
		// One blocked record out of three gives 33.3%.
		assertEquals("不正常/全部(33.3%)", all[1]);
		String normal = show(records, 1)[0];
		assertEquals(2, normal.split("\n").length);
		assertTrue(!normal.contains("b.example"));
		// substring(21) drops the first 21 characters of the line, so only the tag and the url are
		// compared.
		assertEquals("[不正常]  b.example/", show(records, 2)[0].trim().substring(21));
		new LogPanel(); // the screen's own start, as its main builds it
	}
}
