package tw.com.mivono.nga.database;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.mivono.nga.Portal;

public class H2Database {
  private static String dbPath = Portal.appDataPath + "/database";
  /**
   * With CIPHER=AES, H2 takes the password as a file password and a user password separated by a
   * space.
   */
  private static String jdbcUrl = "jdbc:h2:" + dbPath + "/blacklist;CIPHER=AES";
  private static String user = "sa";
  private static String password = "FILE_PASSWORD USER_PASSWORD";

  private static Connection connection;
  private Logger log = Portal.logger;

  private H2Database() {
    // load the H2 JDBC driver
    try {
      Class.forName("org.h2.Driver");
      // The connection is static and shared by every caller of getConnection.
      H2Database.connection = DriverManager.getConnection(jdbcUrl, user, password);
    } catch (Exception e) {
      log.warn("h2資料庫錯誤", e);
    }
    createTables();
    // 檢查表格變動
    int count = countForbidColumns();
    if (count == 13) {
      addShutdownColumn();
      count = countForbidColumns();
    }
    // 2016.05.18 新增停止上網前通知
    if (count == 14) {
      addBeforeStopConnectColumn();
    }
  }

  /**
   * 檢查forbid表格有幾個欄位
   */
  public int countForbidColumns() {
    // Returns 0 when the table cannot be read, which triggers neither migration.
    int count = 0;
    PreparedStatement stmt;
    ResultSet rs;
    String sql = "SHOW COLUMNS FROM forbid";
    try {
      stmt = connection.prepareStatement(sql);
      rs = stmt.executeQuery();
      while (rs.next()) {
        count += 1;
      }
      stmt.close();
    } catch (Exception e) {
      log.warn("show" + e);
    }
    return count;
  }

  /**
   * 2016.05.18 加入停止上網之前通知
   */
  public void addBeforeStopConnectColumn() {
    PreparedStatement stmt;
    log.info("更新2016.05.18版本新增斷線前通知FORBID");
    String sql = "ALTER TABLE forbid ADD beforestopconnect INT DEFAULT '0' NOT\u3000NULL";
    try {
      stmt = connection.prepareStatement(sql);
      log.info(stmt.executeUpdate() > 0 ? "修改失敗" : "修改成功");
      stmt.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * 加入定時斷網關機
   */
  public void addShutdownColumn() {
    PreparedStatement stmt;
    log.info("更新FORBID");
    String sql = "ALTER TABLE forbid ADD shutdown INT DEFAULT '0' not null";
    try {
      stmt = connection.prepareStatement(sql);
      log.info(stmt.executeUpdate() > 0 ? "修改失敗" : "修改成功");
      stmt.close();
    } catch (SQLException e) {
      log.warn("", e);
    }
  }

  /**
   * IF NOT EXISTS leaves existing tables with their old columns, so older databases rely on the
   * migrations in the constructor.
   */
  private void createTables() {
    String sql = "CREATE TABLE IF NOT EXISTS break (" + "id INT PRIMARY KEY AUTO_INCREMENT,"
        + "enable BOOLEAN not null, " + "useTime INT not null ," + "breakTime INT not null" + ");";
    createTable("停歇資料庫", sql);

    sql = "CREATE TABLE IF NOT EXISTS forbid (" + "id INT PRIMARY KEY AUTO_INCREMENT," + "enable BOOLEAN not null, "
        + "monday BOOLEAN not null, " + "tuesday BOOLEAN not null, " + "wednesday BOOLEAN not null, "
        + "thursday BOOLEAN not null, " + "friday BOOLEAN not null, " + "saturday BOOLEAN not null, "
        + "sunday BOOLEAN not null, " + "strathour INT not null ," + "startminute INT not null ,"
        + "endhour INT not null ," + "endminute INT not null ," + "shutdown INT not null,"
        + "beforestopconnect INT not null" + ");";
    createTable("停止上網資料庫", sql);
  }

  private void createTable(String tableName, String sql) {
    PreparedStatement stmt;
    try {
      stmt = connection.prepareStatement(sql);
      log.info((stmt.executeUpdate() > 0 ? "建立成功" : "已經存在") + " :" + tableName);
      stmt.close();
    } catch (SQLException e) {
      log.warn("", e);
    }
  }

  public static Connection getConnection() throws SQLException {

    // A new instance is built only to reopen the static connection; if that fails, the old or null
    // value is returned.
    if (null == connection || connection.isClosed()) {
      new H2Database();
    }

    return connection;
  }

  /**
   * Binds the values in order through setParameter and runs the statement; true when a row
   * changed.
   */
  public static boolean execute(Connection connection, String sql, Object... values) {
    try {
      PreparedStatement stmt = connection.prepareStatement(sql);
      for (int i = 0; i < values.length; i++) {
        setParameter(stmt, values[i], i + 1);
      }
      boolean changed = stmt.executeUpdate() > 0;
      stmt.close();
      return changed;
    } catch (SQLException e) {
      Portal.logger.warn("", e);
      return false;
    }
  }

  /**
   * Only String, Integer, Boolean, Double and Float are bound; other types and null are skipped,
   * leaving the parameter unset.
   */
  public static void setParameter(Object prepared, Object value, int index) {
    PreparedStatement pstmt;
    CallableStatement cstmt;
    try {
      if (prepared instanceof PreparedStatement) {
        pstmt = (PreparedStatement) prepared;
        if (value instanceof String) {
          pstmt.setString(index, (String) value);
        } else if (value instanceof Integer) {
          pstmt.setInt(index, (int) value);
        } else if (value instanceof Boolean) {
          pstmt.setBoolean(index, (boolean) value);
        } else if (value instanceof Double) {
          pstmt.setDouble(index, (double) value);
        } else if (value instanceof Float) {
          pstmt.setFloat(index, (float) value);
        }
      } else if (prepared instanceof CallableStatement) {
        cstmt = (CallableStatement) prepared;
        if (value instanceof String) {
          cstmt.setString(index, (String) value);
        } else if (value instanceof Integer) {
          cstmt.setInt(index, (int) value);
        } else if (value instanceof Boolean) {
          cstmt.setBoolean(index, (boolean) value);
        } else if (value instanceof Double) {
          cstmt.setDouble(index, (double) value);
        } else if (value instanceof Float) {
          cstmt.setFloat(index, (float) value);
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }

  }

}
