/*
 * Keeps the weekly no-internet time slots in the forbid table over a connection supplied by the
 * caller. One COLUMNS string drives the select, the insert and the generated UPDATE SET clause.
 * Forbid.getValues supplies the bound values with id first and the rest in COLUMNS order.
 * selectAll maps rows by column name in id order, update moves id to the WHERE placeholder, and
 * deleteAll clears every slot.
 */
package tw.com.mivono.nga.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import tw.com.mivono.nga.database.Dao;
import tw.com.mivono.nga.database.Entity;
import tw.com.mivono.nga.database.H2Database;
import tw.com.mivono.nga.database.model.Forbid;

/**
 * 停止上網時段資料表 forbid
 */
public class ForbidDao implements Dao {
  /**
   * Fourteen names, id excluded; their order must equal Forbid.getValues after its first element.
   * The strathour spelling must match both the table and the name read in selectAll.
   */
  private static final String COLUMNS = "enable, monday, tuesday, wednesday, thursday, friday, saturday, sunday, "
      + "strathour, startminute, endhour, endminute, shutdown, beforestopconnect";
  private Connection connection;

  public ForbidDao(Connection connection) {
    this.connection = connection;
  }

  @Override
  public Entity getEntity() {
    return new Forbid();
  }

  public List selectAll() {
    List list = new ArrayList();
    try {
      PreparedStatement stmt = connection.prepareStatement("SELECT id, " + COLUMNS + " FROM forbid ORDER BY id");
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        Forbid slot = new Forbid();
        slot.setId(rs.getInt("id"));
        slot.setEnable(rs.getBoolean("enable"));
        slot.setMonday(rs.getBoolean("monday"));
        slot.setTuesday(rs.getBoolean("tuesday"));
        slot.setWednesday(rs.getBoolean("wednesday"));
        slot.setThursday(rs.getBoolean("thursday"));
        slot.setFriday(rs.getBoolean("friday"));
        slot.setSaturday(rs.getBoolean("saturday"));
        slot.setSunday(rs.getBoolean("sunday"));
        slot.setStartHour(rs.getInt("strathour"));
        slot.setStartMinute(rs.getInt("startminute"));
        slot.setEndHour(rs.getInt("endhour"));
        slot.setEndMinute(rs.getInt("endminute"));
        slot.setShutdown(rs.getInt("shutdown"));
        slot.setBeforeStopConnect(rs.getInt("beforestopconnect"));
        list.add(slot);
      }
      stmt.close();
    } catch (SQLException e) {
      log.warn("讀取停止上網時段失敗", e);
    }
    return list;
  }

  /**
   * Fifteen placeholders: id plus the fourteen COLUMNS, bound positionally from getValues.
   */
  public boolean insert(Entity slot) {
    return H2Database.execute(connection, "INSERT INTO forbid (id, " + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        slot.getValues());
  }

  /**
   * Every column but id is set from the slot; the row is found by its id.
   */
  public boolean update(Forbid slot) {
    // Rotates the values left by one: for fifteen values, v[1..14] go to values[0..13] and the id
    // v[0] goes to values[14], the WHERE placeholder.
    Object[] v = slot.getValues();
    Object[] values = new Object[v.length];
    System.arraycopy(v, 1, values, 0, v.length - 1);
    values[v.length - 1] = v[0];
    // replace turns "enable, monday, ..." into "enable = ?, monday = ?, ..."; the appended " = ?"
    // covers the last column, which has no comma after it.
    return H2Database.execute(connection, "UPDATE forbid SET " + COLUMNS.replace(",", " = ?,") + " = ? WHERE id = ?", values);
  }

  /**
   * Removes every slot and reports no result.
   */
  public void deleteAll() {
    H2Database.execute(connection, "DELETE FROM forbid");
  }
}
