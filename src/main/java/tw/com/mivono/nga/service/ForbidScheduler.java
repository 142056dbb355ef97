/*
 * Decides whether the current time falls in a forbidden slot and warns ahead of the next one.
 * Slots are Forbid rows loaded through ForbidDao, seeded with seven defaults when the table is
 * empty or a firstNGA flag file exists. isForbidden() walks the slots by weekday and time window
 * and records any shutdown minutes in remainingMinutes, which getRemainingMinutes() exposes.
 * scheduleDisconnect() works only when not forbidden and asks TrayManager to show a notice with
 * the minutes left before a slot. saveSlots() writes edits and reloads the list from the DAO.
 */
package tw.com.mivono.nga.service;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import tw.com.mivono.nga.Portal;
import tw.com.mivono.nga.database.Dao;
import tw.com.mivono.nga.database.DaoRegistry;
import tw.com.mivono.nga.database.Entity;
import tw.com.mivono.nga.database.dao.ForbidDao;
import tw.com.mivono.nga.database.model.Forbid;
import tw.com.mivono.nga.ntp.NtpClock;
import tw.com.mivono.nga.tray.TrayManager;

/**
 * 禁止時段排程器
 *
 */
public class ForbidScheduler {

    private Logger log;
    private ForbidDao forbidDao;
    /**
     * Raw list of Entity objects expected to be Forbid, replaced whole by each reload from the
     * DAO.
     */
    private List slots;
    /**
     * Used by calcStartDelay: only slots starting before this many minutes past midnight count as
     * tomorrow's early slots, and they are reported from this many minutes before their warning
     * begins.
     */
    private int warningMinutes = 10;
    /**
     * Shutdown minutes of the slot matched by the last checkForbidden call, or 0 when no match had
     * a positive value.
     */
    private int remainingMinutes = 0;

    public ForbidScheduler(DaoRegistry daoRegistry) {
        log = Portal.logger;
        Dao dao = (Dao) daoRegistry.getDaos().get(Forbid.class.getName());
        // When the registry holds no ForbidDao, forbidDao and slots stay null.
        if (dao instanceof ForbidDao) {
            this.forbidDao = (ForbidDao) dao;
            this.slots = forbidDao.selectAll();
            if (this.slots == null || this.slots.size() == 0) {
                log.warn("資料庫無初始forbid");
                resetSlots();
            } else {
                // The flag file is only checked and never removed here, so while it exists every
                // construction wipes and reseeds the table.
                File firstFlag = new File(Portal.regeditPath, "firstNGA");
                if (firstFlag.exists()) {
                    log.warn("重製forbid");
                    forbidDao.deleteAll();
                    resetSlots();
                }
            }
            // Reloading after seeding makes slots hold the entities as the DAO returns them rather
            // than the locally built ones.
            this.slots = forbidDao.selectAll();
        }
    }

    private void resetSlots() {
        log.info("初始資料庫forbid");
        slots = new ArrayList();
        // Ids run from 1 to 7. Only id 2 gets the weekday 00:00-06:00 pattern; the other six are
        // identical Sunday-to-Thursday 22:00-23:59 slots, and all have shutdown 0.
        for (int i = 1; i <= 7; i++) {
            Forbid f = new Forbid();
            f.setId(i);
            if (i == 2) {
                f.setMonday(true);
                f.setTuesday(true);
                f.setWednesday(true);
                f.setThursday(true);
                f.setFriday(true);

                f.setStartHour(0);
                f.setStartMinute(0);
                f.setEndHour(6);
                f.setEndMinute(0);
                f.setShutdown(0);

            } else {
                f.setSunday(true);
                f.setMonday(true);
                f.setTuesday(true);
                f.setWednesday(true);
                f.setThursday(true);

                f.setStartHour(22);
                f.setStartMinute(0);
                f.setEndHour(23);
                f.setEndMinute(59);
                f.setShutdown(0);

            }

            slots.add(f);
        }
        Iterator slotIterator = this.slots.iterator();
        while (slotIterator.hasNext()) {
            forbidDao.insert((Entity) slotIterator.next());
        }
    }

    public boolean isForbidden() {

        return checkForbidden();
    }

    public int getRemainingMinutes() {
        return remainingMinutes;
    }

    public void scheduleDisconnect(boolean forbidden) {
        // A slot already in force needs no advance notice.
        if (forbidden) {
            return;
        }
        // The NTP-synchronised time is preferred, and local time is used only when it returns
        // null.
        Date now = NtpClock.getSyncedTime();
        if (now == null) {
            now = new Date();
            log.info("無法取得網路時間，取本機時間");
        }
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(now);
        // Calendar numbers days from 1 (Sunday) to 7 (Saturday), matching the switch cases below.
        int today = nowCal.get(Calendar.DAY_OF_WEEK);

        Calendar tomorrowCal = Calendar.getInstance();
        tomorrowCal.setTime(now);
        tomorrowCal.add(Calendar.DATE, 1);

        // These are sentinels. remain starts at 1 so that any non-positive lead result replaces
        // it, preStartSlotMinutes of -1 means no tomorrow slot was found, and zeros in the minute
        // trackers mean not set yet.
        int remain = 1;
        int minutesUntilSlot = 0;
        int preStartSlotMinutes = -1;
        int willStopIn = 0;
        int leavingMinutes = 0;
        int beforeStopConnect = 0;
        for (Entity entity : (List<Entity>) slots) {
            if (entity instanceof Forbid) {
                Forbid slot = (Forbid) entity;
                // Slots with a lead time (beforeStopConnect) of 0 never produce a notice.
                if (slot.isEnable() && slot.getBeforeStopConnect() != 0){
                    int previousRemain = 0;
                    int minutesUntil = 0;
                    boolean skip = false;
                    switch (today) {
                        case 1:
                            if (!slot.isSunday()) {
                                skip = true;
                            }
                            break;
                        case 2:
                            if (!slot.isMonday()) {
                                skip = true;
                            }
                            break;
                        case 3:
                            if (!slot.isTuesday()) {
                                skip = true;
                            }
                            break;
                        case 4:
                            if (!slot.isWednesday()) {
                                skip = true;
                            }
                            break;
                        case 5:
                            if (!slot.isThursday()) {
                                skip = true;
                            }
                            break;
                        case 6:
                            if (!slot.isFriday()) {
                                skip = true;
                            }
                            break;
                        case 7:
                            if (!slot.isSaturday()) {
                                skip = true;
                            }
                            break;
                    }
                    int diff = calcStartDelay(nowCal, tomorrowCal, slot);
                    // A slot not active today is still kept when calcStartDelay finds it starting
                    // just after midnight tomorrow.
                    if (skip && diff == -1) {
                        continue;
                    }
                    minutesUntil = this.calcMinutesUntil(nowCal, slot);
                    // leavingMinutes becomes the smallest start-minus-now over all kept slots,
                    // which turns negative once a slot's start has passed today; a value of
                    // exactly 0 is treated as unset.
                    if (leavingMinutes == 0) {
                        leavingMinutes = minutesUntil;
                    } else {
                        leavingMinutes = leavingMinutes > minutesUntil ? minutesUntil : leavingMinutes;
                    }
                    // 隔天凌晨開始的時段，取提前量最大者
                    if (diff != -1 && diff > preStartSlotMinutes) {
                        // Such a slot feeds only the midnight branch after the loop, and
                        // willStopIn keeps its start as minutes after midnight.
                        preStartSlotMinutes = diff;
                        willStopIn = slot.getStartHour() * 60 + slot.getStartMinute();
                        continue;
                    } else if (minutesUntil > 0) {
                        if (minutesUntilSlot == 0) {
                            minutesUntilSlot = minutesUntil;
                        } else {
                            minutesUntilSlot = minutesUntilSlot > minutesUntil ? minutesUntil
                                    : minutesUntilSlot;
                        }

                        previousRemain = remain;
                        remain = calcRemaining(remain, nowCal, slot);
                        if (previousRemain != remain) {
                            // The lead of the slot that last lowered remain decides below whether
                            // the nearest start is within notice range.
                            beforeStopConnect = slot.getBeforeStopConnect();

                        }
                    }
                }
            }
        }
        int current = nowCal.get(Calendar.HOUR_OF_DAY) * 60 + nowCal.get(Calendar.MINUTE);
        // Minutes from now to the tomorrow slot's start: at 23:52 (1432) with a 00:05 start, 1440
        // - 1432 + 5 = 13.
        int missNext = 24 * 60 - current + willStopIn;

        // The tomorrow slot wins when leavingMinutes is negative or at least missNext, that is,
        // when no start later today is sooner.
        if (preStartSlotMinutes != -1 && (leavingMinutes < 0 || missNext <= leavingMinutes)) {
            // preStartSlotMinutes is lead minus start, so this gives the minute of today when the
            // notice begins. A 00:05 slot with a 15-minute lead gives 1440 - 10 = 1430 (23:50), so
            // at 23:52 the notice shows 13.
            int preStartFromTomorrow = 24 * 60 - preStartSlotMinutes;
            if (preStartFromTomorrow <= current ) {
                
                TrayManager.getInstance().showTimeWindowNotice(missNext);
            }

        } else if (remain <= 0 && beforeStopConnect >= leavingMinutes) {
            if (leavingMinutes > 0) {
                TrayManager.getInstance().showTimeWindowNotice(leavingMinutes);
            }else if (minutesUntilSlot != 0){
                TrayManager.getInstance().showTimeWindowNotice(minutesUntilSlot);
            }
        }
    }

    /**
     * Returns start-minus-lead-minus-now when it is zero or less and below current, and current
     * otherwise; zero or less means this slot's lead has begun.
     */
    private int calcRemaining(int current, Calendar nowCal, Forbid slot) {
        int start = slot.getStartHour() * 60 + slot.getStartMinute() - slot.getBeforeStopConnect();
        int now = nowCal.get(Calendar.HOUR_OF_DAY) * 60 + nowCal.get(Calendar.MINUTE);
        int diff = start - now;

        if (diff <= 0 && diff < current) {
            return diff;
        } else {
            return current;
        }

    }

    /**
     * Returns -1 unless four things hold: the slot starts within warningMinutes past midnight, it
     * is active on tomorrow's weekday, its lead reaches back past midnight, and now is within
     * warningMinutes of the notice start. Otherwise it returns lead minus start, so start 00:05
     * with lead 15 gives 10 from 23:40 on.
     */
    private int calcStartDelay(Calendar nowCal, Calendar tomorrowCal, Forbid slot) {
        int start = slot.getStartHour() * 60 + slot.getStartMinute();
        int current = nowCal.get(Calendar.HOUR_OF_DAY) * 60 + nowCal.get(Calendar.MINUTE);
        if (start >= warningMinutes) {
            return -1;

        }
        boolean activeTomorrow = false;
        switch (tomorrowCal.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                if (slot.isSunday()) {
                    activeTomorrow = true;
                }
                break;
            case 2:
                if (slot.isMonday()) {
                    activeTomorrow = true;
                }
                break;
            case 3:
                if (slot.isTuesday()) {
                    activeTomorrow = true;
                }
                break;
            case 4:
                if (slot.isWednesday()) {
                    activeTomorrow = true;
                }
                break;
            case 5:
                if (slot.isThursday()) {
                    activeTomorrow = true;
                }
                break;
            case 6:
                if (slot.isFriday()) {
                    activeTomorrow = true;
                }
                break;
            case 7:
                if (slot.isSaturday()) {
                    activeTomorrow = true;
                }
                break;

        }

        if (!activeTomorrow) {
            return -1;
        }
        int preStart = start - slot.getBeforeStopConnect();

        if (preStart <= 0) {
            if (current >= 24*60 - warningMinutes + preStart) {

                return slot.getBeforeStopConnect() - start;
            } else {
                return -1;
            }
        } else {
            return -1;
        }

    }

    /**
     * Same-day difference in minutes with no wrap past midnight, so a 06:00 start checked at 22:00
     * gives -960.
     */
    private int calcMinutesUntil(Calendar nowCal, Forbid slot) {
        int start = slot.getStartHour() * 60 + slot.getStartMinute();
        int now = nowCal.get(Calendar.HOUR_OF_DAY) * 60 + nowCal.get(Calendar.MINUTE);
        return start - now;
    }

    /**
     * Updates stop at the first failure, slots updated before it stay stored, and the in-memory
     * list is reloaded only when all succeed.
     */
    public boolean saveSlots(List slots) {

        boolean result = true;

        Iterator slotsIte = slots.iterator();
        while (slotsIte.hasNext()) {
            Forbid slot = (Forbid) slotsIte.next();
            result = forbidDao.update(slot);
            if (!result) {
                break;
            }
        }
        if (result) {
            this.slots = forbidDao.selectAll();
        } else {
            log.warn("更改禁止時段失敗");
        }
        return result;
    }

    private boolean checkForbidden() {
        // The weekday comes from the local clock here, while isInWindow compares times against
        // NtpClock.fetchTime().
        boolean forbidden = false;
        Date now = new Date();

        if (now == null) {
            log.info("無法取得網路時間");
            return true;
        }

        // A null list is seeded with defaults before the scan.
        if (slots == null) {
            resetSlots();
        }

        Iterator slotIterator = slots.iterator();
        while (slotIterator.hasNext()) {
            Entity e = (Entity) slotIterator.next();
            if (e instanceof Forbid) {
                if (isForbiddenAt((Forbid) e, now)) {
                    // The first matching slot with positive shutdown minutes ends the scan and
                    // sets remainingMinutes; matches without them only mark the result forbidden
                    // and leave remainingMinutes at 0.
                    if (((Forbid) e).getShutdown() > 0) {
                        this.remainingMinutes = ((Forbid) e).getShutdown();
                        return true;
                    } else {
                        forbidden = true;
                    }
                }
            }
        }
        this.remainingMinutes = 0;
        return forbidden;
    }

    /**
     * True when any Forbid in the list is enabled, regardless of its days or times.
     */
    public boolean hasEnabledSlot() {
        boolean found = false;
        if (slots == null) {
            resetSlots();
        }
        Iterator slotIterator = slots.iterator();
        while (slotIterator.hasNext()) {
            Entity e = (Entity) slotIterator.next();
            if (e instanceof Forbid) {
                if (((Forbid) e).isEnable()) {
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * A disabled slot is never forbidden; otherwise the slot must be set for today's weekday and
     * must then contain the current time.
     */
    private boolean isForbiddenAt(Forbid timeSlot, Date now) {
        boolean forbidden = false;
        if (!timeSlot.isEnable()) {
            return forbidden;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                forbidden = timeSlot.isSunday();
                break;
            case Calendar.MONDAY:
                forbidden = timeSlot.isMonday();
                break;

            case Calendar.TUESDAY:
                forbidden = timeSlot.isTuesday();
                break;

            case Calendar.WEDNESDAY:
                forbidden = timeSlot.isWednesday();
                break;

            case Calendar.THURSDAY:
                forbidden = timeSlot.isThursday();
                break;

            case Calendar.FRIDAY:
                forbidden = timeSlot.isFriday();
                break;

            case Calendar.SATURDAY:
                forbidden = timeSlot.isSaturday();
                break;

        }
        if (forbidden) {
            forbidden = isInWindow(timeSlot, now);
        }
        return forbidden;
    }

    private boolean isInWindow(Forbid timeSlot, Date now) {
        String strStartHour = String.valueOf(timeSlot.getStartHour());
        String strStartMinute = String.valueOf(timeSlot.getStartMinute());
        String strEndHour = String.valueOf(timeSlot.getEndHour());
        String strEndMinute = String.valueOf(timeSlot.getEndMinute());

        // The first ten characters of NtpClock.formatSyncedTime() supply the date, which the
        // pattern reads as yyyy-MM-dd; hour and minute are joined without zero padding.
        String strStartTime = NtpClock.formatSyncedTime().substring(0, 10)
                + " " + strStartHour + ":" + strStartMinute;
        String strEndTime = NtpClock.formatSyncedTime().substring(0, 10)
                + " " + strEndHour + ":" + strEndMinute;

        long halfDay = 1000 * 60 * 60 * 12;
        long oneDay = halfDay * 2;

        // Under "hh" (a 1-12 clock) with no AM/PM marker, "12" parses as midnight, so noon hours
        // get half a day added; 0 and 13-23 parse as written under lenient parsing.
        DateFormat sf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        Date startTime = null;
        Date endTime = null;
        Date clock = null;
        try {
            if (strStartHour.equals("12")) {
                startTime = new Date(sf.parse(strStartTime).getTime() + halfDay);
            } else {
                startTime = sf.parse(strStartTime);
            }
            if (strEndHour.equals("12")) {
                endTime = new Date(sf.parse(strEndTime).getTime() + halfDay);
            } else {
                endTime = sf.parse(strEndTime);
            }
            // An end earlier than the start means the window crosses midnight. For example,
            // 22:00-02:00 ends at 02:00 the next day, or, checked before 02:00, began at 22:00 the
            // day before.
            long endTime24 = endTime.getTime();
            endTime24 += oneDay;
            clock = NtpClock.fetchTime();
            if (endTime.before(startTime)) {
                if (clock.before(endTime)) {
                    startTime = new Date(startTime.getTime() - oneDay);
                } else {
                    endTime = new Date(endTime24);
                }
            }
        } catch (ParseException ex) {
            log.warn("禁止時間轉換錯誤", ex);
        }
        // Both ends are inclusive, so a 22:00-23:59 slot includes 23:59 itself.
        if (startTime.getTime() <= clock.getTime() && clock.getTime() <= endTime.getTime()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the live list field, not a copy.
     */
    public List getSlots() {
        return this.slots;
    }
}
