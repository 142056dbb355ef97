/*
 * Stores and reads browsing records in one log database per calendar day, chosen by formatting a
 * date as yyyy-MM-dd and asking LogDatabase for that connection. insert stamps the record with the
 * current time, and that stamp also picks the day's database the row goes into. selectByDate reads
 * every row of one day's database in id order. Both methods are synchronized on the DAO, and an
 * SQL error only becomes a logged warning.
 */
package tw.com.mivono.nga.database.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tw.com.mivono.nga.database.Dao;
import tw.com.mivono.nga.database.Entity;
import tw.com.mivono.nga.database.LogDatabase;
import tw.com.mivono.nga.database.model.BlockedLog;

/**
 * 瀏覽紀錄: one log database a day, named yyyy-MM-dd under LogDatabase.logDir.
 */
public class BlockedLogDao implements Dao {

  @Override
  public Entity getEntity() {
    return new BlockedLog();
  }

  /**
   * Only the local calendar day of the date matters, so any two times on the same day map to the
   * same database name.
   */
  private Connection connectionOf(Date day) {
    return LogDatabase.getConnection(new SimpleDateFormat("yyyy-MM-dd").format(day));
  }

  /**
   * Stamps the record with the time it is saved and stores it in that day's database.
   */
  public synchronized void insert(Entity entity) {
    BlockedLog record = (BlockedLog) entity;
    // Overwrites any datetime the caller set, so the stored column and the choice of database both
    // follow the moment of saving.
    record.setDatetime(new Date());
    try {
      PreparedStatement stmt = connectionOf(record.getDatetime())
          .prepareStatement("INSERT INTO blockedlog (datetime, url, type, blocked) VALUES (?, ?, ?, ?)");
      stmt.setTimestamp(1, new Timestamp(record.getDatetime().getTime()));
      stmt.setString(2, record.getUrl());
      stmt.setString(3, record.getType());
      stmt.setBoolean(4, record.isBlocked());
      stmt.executeUpdate();
      stmt.close();
    } catch (SQLException e) {
      log.warn("儲存瀏覽紀錄失敗", e);
    }
  }

  /**
   * Reads the whole table with no date filter, because each database already holds a single day;
   * gives an empty list for a day with no rows and the rows read so far if an SQL error stops the
   * scan.
   */
  public synchronized List selectByDate(Date day) {
    List list = new ArrayList();
    try {
      PreparedStatement stmt = connectionOf(day)
          .prepareStatement("SELECT id, datetime, url, type, blocked FROM blockedlog ORDER BY id");
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        BlockedLog record = new BlockedLog();
        record.setId(rs.getInt(1));
        record.setDatetime(new Date(rs.getTimestamp(2).getTime()));
        record.setUrl(rs.getString(3));
        record.setType(rs.getString(4));
        record.setBlocked(rs.getBoolean(5));
        list.add(record);
      }
      stmt.close();
    } catch (SQLException e) {
      log.warn("讀取瀏覽紀錄失敗", e);
    }
    return list;
  }
}
