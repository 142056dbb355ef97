/*
 * Holds the break setting: an on/off flag, a use time and a break time, with defaults for a
 * freshly created object.
 */
package tw.com.mivono.nga.database.model;

import tw.com.mivono.nga.database.Entity;

/**
 * 上網停歇設定, a row of the break table.
 */
public class Break implements Entity {
  private int id;
  /**
   * A new Break starts off, with use time 45 and break time 15; BreakDao.selectAll overwrites all
   * three from the row.
   */
  private boolean enable = false;
  private int useTime = 45;
  private int breakTime = 15;

  @Override
  public Object[] getValues() {
    // BreakDao.insert binds this order directly and BreakDao.update reindexes it by position.
    return new Object[] { id, enable, useTime, breakTime };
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

  public int getUseTime() {
    return useTime;
  }

  public void setUseTime(int useTime) {
    this.useTime = useTime;
  }

  public int getBreakTime() {
    return breakTime;
  }

  public void setBreakTime(int breakTime) {
    this.breakTime = breakTime;
  }
}
