/*
 * Holds one browsing record as BlockedLogDao writes and reads it: id, time, url, category type and
 * whether it was blocked.
 */
package tw.com.mivono.nga.database.model;

import java.util.Date;

import tw.com.mivono.nga.database.Entity;

/**
 * 瀏覽紀錄, a row of the blockedlog table.
 */
public class BlockedLog implements Entity {
  private int id;
  private Date datetime;
  private String url;
  private String type;
  private boolean blocked;

  @Override
  public Object[] getValues() {
    // The order id, datetime, url, type, blocked matches the blockedlog columns; id and blocked
    // are boxed into the array.
    return new Object[] { id, datetime, url, type, blocked };
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public Date getDatetime() {
    return datetime;
  }

  public void setDatetime(Date datetime) {
    this.datetime = datetime;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public boolean isBlocked() {
    return blocked;
  }

  public void setBlocked(boolean blocked) {
    this.blocked = blocked;
  }
}
