/*
 * Exercises the weekly no-internet slots, the slot editor's validation, the tray warning before a
 * slot starts, the adapter switching and the break cycle. The slot helpers take ServiceManager's
 * schedule list and rewrite its first entry for a single day. They disable the rest, save the list
 * and ask the scheduler whether this moment is forbidden. Because the checks run against the
 * current clock, each expected result is computed from today's day of the week and the current
 * hour.
 */
package tw.com.mivono.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.Test;

import tw.com.mivono.nga.database.model.Break;
import tw.com.mivono.nga.database.model.Forbid;
import tw.com.mivono.nga.service.DisconnectService;
import tw.com.mivono.nga.service.ForbidScheduler;
import tw.com.mivono.nga.service.ForbidTimeService;
import tw.com.mivono.nga.service.ServiceManager;
import tw.com.mivono.nga.service.listener.ResultListener;
import tw.com.mivono.nga.tray.TrayManager;
import tw.com.mivono.nga.ui.WeekSettingPanel;

/**
 * The break cycle, the no-internet slots and the adapter switching through netsh.
 */
public class TimeLimitsTest {

	@BeforeClass
	public static void setUp() {
		TestSupport.reset();
	}

	/**
	 * Enables only the first schedule, for exactly the given day, and disables every later one, so
	 * the result depends on this slot alone.
	 */
	static Forbid slot(int day, int startHour, int startMinute, int endHour, int endMinute) {
		List slots = ServiceManager.getInstance().getWeeklySchedules();
		Forbid f = (Forbid) slots.get(0);
		f.setEnable(true);
		f.setSunday(day == Calendar.SUNDAY);
		f.setMonday(day == Calendar.MONDAY);
		f.setTuesday(day == Calendar.TUESDAY);
		f.setWednesday(day == Calendar.WEDNESDAY);
		f.setThursday(day == Calendar.THURSDAY);
		f.setFriday(day == Calendar.FRIDAY);
		f.setSaturday(day == Calendar.SATURDAY);
		f.setStartHour(startHour);
		f.setStartMinute(startMinute);
		f.setEndHour(endHour);
		f.setEndMinute(endMinute);
		for (int i = 1; i < slots.size(); i++)
			((Forbid) slots.get(i)).setEnable(false);
		return f;
	}

	/**
	 * Saves a copy of the current schedule list, asserting that the save succeeds, then returns
	 * whether the scheduler treats the present moment as forbidden.
	 */
	static boolean forbiddenWith(Forbid f) {
		ForbidScheduler scheduler = ServiceManager.getInstance().getScheduleService();
		List one = new ArrayList(ServiceManager.getInstance().getWeeklySchedules());
		assertTrue(scheduler.saveSlots(one));
		return scheduler.isForbidden();
	}

	@Test
	public void slotsCoveringNowAnotherTimeAnotherDayAcrossMidnight() {
		Calendar now = Calendar.getInstance();
		int today = now.get(Calendar.DAY_OF_WEEK);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		// The following hour, wrapping from 23 to 0.
		int next = (hour + 1) % 24;
		assertTrue(forbiddenWith(slot(today, hour, 0, next, 0)));
		assertFalse(forbiddenWith(slot(today, (hour + 2) % 24, 0, (hour + 2) % 24, 59)));
		// today % 7 + 1 is tomorrow's Calendar day: Saturday, 7, becomes Sunday, 1. A slot for
		// tomorrow must not cover now.
		assertFalse(forbiddenWith(slot(today % 7 + 1, hour, 0, next, 0)));
		// across midnight: from this hour to an hour earlier the next day
		assertTrue(forbiddenWith(slot(today, hour, 0, (hour + 23) % 24, 0)));
		// Below 23, a slot from next to hour wraps through midnight and ends at this hour:00, so
		// now is outside it. At 23 the start would be 0, the slot would no longer wrap, and the
		// case is skipped.
		if (hour < 23)
			assertFalse(forbiddenWith(slot(today, next, 0, hour, 0)));
		// after midnight in a slot that began the day before
		if (hour < 22)
			assertTrue(forbiddenWith(slot(today, hour + 2, 0, next, 0)));
		// Clearing only the enable flag must make now allowed again.
		Forbid f = slot(today, hour, 0, next, 0);
		f.setEnable(false);
		assertFalse(forbiddenWith(f));
	}

	@Test
	public void slotValidation() throws Exception {
		// The panel starts from a Monday 10:00 to 12:00 slot, which passes validation.
		WeekSettingPanel panel = new WeekSettingPanel(slot(Calendar.MONDAY, 10, 0, 12, 0));
		assertTrue(panel.validateSettings());
		((JCheckBox) TestSupport.get(panel, "mondayCheckBox")).setSelected(false);
		assertFalse(panel.validateSettings());
		assertTrue(TestSupport.sawMessage("設定儲存失敗，\n未勾選啟動日"));
		((JCheckBox) TestSupport.get(panel, "mondayCheckBox")).setSelected(true);
		((JComboBox) TestSupport.get(panel, "startHourBox")).setSelectedItem("13");
		// A start hour of 13 against the 12:00 end fails.
		assertFalse(panel.validateSettings());
		assertTrue(TestSupport.sawMessage("開始時間不可大於結束時間"));
		((JComboBox) TestSupport.get(panel, "startHourBox")).setSelectedItem("12");
		((JComboBox) TestSupport.get(panel, "startMinuteBox")).setSelectedItem("30");
		// A 12:30 start against the 12:00 end also fails, checked by the result alone. Once the
		// slot is disabled, the same times pass.
		assertFalse(panel.validateSettings());
		((JCheckBox) TestSupport.get(panel, "enableCheckBox")).setSelected(false);
		assertTrue(panel.validateSettings());
	}

	@Test
	public void trayNoticeInsideTheLeadBeforeASlot() throws Exception {
		final List<String> notices = new ArrayList<String>();
		// A one-pixel TrayIcon subclass records each text it is asked to display, and it is then
		// set into TrayManager's private field.
		java.awt.TrayIcon recorder = new java.awt.TrayIcon(new java.awt.image.BufferedImage(1, 1, 1)) {
			public void displayMessage(String caption, String text, MessageType type) {
				notices.add(text);
			}
		};
		java.lang.reflect.Field icon = TrayManager.class.getDeclaredField("trayIcon");
		icon.setAccessible(true);
		icon.set(TrayManager.getInstance(), recorder);
		Calendar now = Calendar.getInstance();
		// Gives minutes since midnight, three minutes from now. For example, 14:58 gives 898 + 3 =
		// 901, a start of 15:01 (901 / 60 = 15, 901 % 60 = 1). At or past 1440 the start would
		// fall on tomorrow, so the test returns early.
		int start = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + 3;
		if (start >= 24 * 60)
			return; // the slot would start tomorrow
		Forbid f = slot(now.get(Calendar.DAY_OF_WEEK), start / 60, start % 60, 23, 59);
		// With a lead of 1, a start three minutes away gives no notice. With a lead of 5, the same
		// start gives one.
		f.setBeforeStopConnect(1);
		forbiddenWith(f);
		ServiceManager.getInstance().getScheduleService().scheduleDisconnect(false);
		assertTrue(notices.isEmpty());
		f = slot(now.get(Calendar.DAY_OF_WEEK), start / 60, start % 60, 23, 59);
		f.setBeforeStopConnect(5);
		forbiddenWith(f);
		ServiceManager.getInstance().getScheduleService().scheduleDisconnect(false);
		assertTrue(notices.get(0).contains("將進入停止上網時段"));
	}

	static String adapters() throws Exception {
		// Reads the adapter state file from the NGA_STATE directory as UTF-8.
		return new String(Files.readAllBytes(Paths.get(System.getenv("NGA_STATE"), "adapters")), "UTF-8");
	}

	@Test
	public void adaptersSwitchedThroughNetsh() throws Exception {
		new java.io.File(Portal.appDataPath, "log").mkdirs(); // made by the main window at a start
		DisconnectService.disableAdapters();
		// Each adapter is listed on its own line as name, tab, state.
		assertEquals("乙太網路\tdisabled\nWi-Fi\tdisabled\n", adapters());
		DisconnectService.enableAdapters();
		assertEquals("乙太網路\tenabled\nWi-Fi\tenabled\n", adapters());
	}

	@Test
	public void breakCycleSwitchesListenersToBreak() throws Exception {
		ForbidTimeService service = ServiceManager.getInstance().getBreakService();
		final List<Boolean> states = new ArrayList<Boolean>();
		service.addListener(new ResultListener() {
			public void onResult(boolean breaking, Break setting) {
				states.add(breaking);
			}
		});
		Break setting = service.getSetting();
		assertEquals(1, setting.getId());
		setting.setEnable(true);
		// With a use time of 0, the listener is expected to report false first and then true,
		// polled for up to 5 s.
		setting.setUseTime(0);
		setting.setBreakTime(1);
		assertTrue(service.updateSetting(setting));
		for (int i = 0; i < 50 && !states.contains(true); i++)
			Thread.sleep(100);
		assertEquals(Boolean.FALSE, states.get(0));
		assertTrue(states.contains(true));
		assertTrue(ServiceManager.getInstance().isBreakActive());
		// Disabling the setting must end the break by the time updateSetting returns.
		setting.setEnable(false);
		service.updateSetting(setting);
		assertFalse(ServiceManager.getInstance().isBreakActive());
	}
}
