/*
 * Reads and writes the break settings table over a connection handed in by the caller. selectAll
 * builds Break models column by column in id order. insert and update bind the model's getValues
 * array, so its order (id, enable, useTime, breakTime) must match the column lists here.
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
import tw.com.mivono.nga.database.model.Break;

/**
 * 停歇設定資料表 break
 */
public class BreakDao implements Dao {
  private Connection connection;

  public BreakDao(Connection connection) {
    this.connection = connection;
  }

  @Override
  public Entity getEntity() {
    return new Break();
  }

  /**
   * Returns an empty list when the table has no rows or when the query fails before any row is
   * read.
   */
  public List selectAll() {
    List list = new ArrayList();
    try {
      PreparedStatement stmt = connection.prepareStatement("SELECT id, enable, useTime, breakTime FROM break ORDER BY id");
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        Break setting = new Break();
        setting.setId(rs.getInt(1));
        setting.setEnable(rs.getBoolean(2));
        setting.setUseTime(rs.getInt(3));
        setting.setBreakTime(rs.getInt(4));
        list.add(setting);
      }
      stmt.close();
    } catch (SQLException e) {
      log.warn("讀取停歇設定失敗", e);
    }
    return list;
  }

  /**
   * Binds getValues straight to the four placeholders, so the entity must be a Break whose value
   * order matches the column list; passes on H2Database.execute's result.
   */
  public boolean insert(Entity setting) {
    return H2Database.execute(connection, "INSERT INTO break (id, enable, useTime, breakTime) VALUES (?, ?, ?, ?)",
        setting.getValues());
  }

  /**
   * The SQL puts id last, so the values are reordered: v[1], v[2] and v[3] fill enable, useTime
   * and breakTime, and v[0], the id, binds the WHERE placeholder.
   */
  public boolean update(Break setting) {
    Object[] v = setting.getValues();
    return H2Database.execute(connection, "UPDATE break SET enable = ?, useTime = ?, breakTime = ? WHERE id = ?",
        v[1], v[2], v[3], v[0]);
  }
}
