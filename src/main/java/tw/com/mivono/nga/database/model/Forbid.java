/*
 * Holds one weekly no-internet slot: an enable flag, one flag per weekday, a start and an end time
 * each split into hour and minute, and two further int settings. ForbidDao fills it by column name
 * and stores it through getValues. getValues fixes the positional order the DAO's SQL depends on.
 */
package tw.com.mivono.nga.database.model;

import tw.com.mivono.nga.database.Entity;

/**
 * 停止上網時段, a row of the forbid table.
 */
public class Forbid implements Entity {
  private int id;
  /**
   * Switch for the whole slot, stored in its own column apart from the seven weekday flags.
   */
  private boolean enable;
  /**
   * One flag per weekday, each its own column, so a slot can cover any set of days.
   */
  private boolean monday;
  private boolean tuesday;
  private boolean wednesday;
  private boolean thursday;
  private boolean friday;
  private boolean saturday;
  private boolean sunday;
  /**
   * Hours and minutes are stored as given; this class enforces no range and no order between start
   * and end.
   */
  private int startHour;
  private int startMinute;
  private int endHour;
  private int endMinute;
  /**
   * Both are plain ints stored in the forbid columns shutdown and beforestopconnect; this class
   * only carries them.
   */
  private int shutdown;
  private int beforeStopConnect;

  @Override
  public Object[] getValues() {
    // Fifteen values: id first, then the fourteen fields in exactly the order of
    // ForbidDao.COLUMNS; ForbidDao.update moves element 0 to the end, so a new field must be added
    // in both places.
    return new Object[] { id, enable, monday, tuesday, wednesday, thursday, friday, saturday, sunday, startHour, startMinute, endHour, endMinute, shutdown, beforeStopConnect };
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public boolean isEnable() {
    return enable;
  }

  public void setEnable(boolean enable) {
    this.enable = enable;
  }

  public boolean isMonday() {
    return monday;
  }

  public void setMonday(boolean monday) {
    this.monday = monday;
  }

  public boolean isTuesday() {
    return tuesday;
  }

  public void setTuesday(boolean tuesday) {
    this.tuesday = tuesday;
  }

  public boolean isWednesday() {
    return wednesday;
  }

  public void setWednesday(boolean wednesday) {
    this.wednesday = wednesday;
  }

  public boolean isThursday() {
    return thursday;
  }

  public void setThursday(boolean thursday) {
    this.thursday = thursday;
  }

  public boolean isFriday() {
    return friday;
  }

  public void setFriday(boolean friday) {
    this.friday = friday;
  }

  public boolean isSaturday() {
    return saturday;
  }

  public void setSaturday(boolean saturday) {
    this.saturday = saturday;
  }

  public boolean isSunday() {
    return sunday;
  }

  public void setSunday(boolean sunday) {
    this.sunday = sunday;
  }

  public int getStartHour() {
    return startHour;
  }

  public void setStartHour(int startHour) {
    this.startHour = startHour;
  }

  public int getStartMinute() {
    return startMinute;
  }

  public void setStartMinute(int startMinute) {
    this.startMinute = startMinute;
  }

  public int getEndHour() {
    return endHour;
  }

  public void setEndHour(int endHour) {
    this.endHour = endHour;
  }

  public int getEndMinute() {
    return endMinute;
  }

  public void setEndMinute(int endMinute) {
    this.endMinute = endMinute;
  }

  public int getShutdown() {
    return shutdown;
  }

  public void setShutdown(int shutdown) {
    this.shutdown = shutdown;
  }

  public int getBeforeStopConnect() {
    return beforeStopConnect;
  }

  public void setBeforeStopConnect(int beforeStopConnect) {
    this.beforeStopConnect = beforeStopConnect;
  }
}
