/*
 * Opens and caches one AES-encrypted H2 database per day under logDir, each with a blockedlog
 * table of URL records. getConnection looks up the day in a static map and, when the entry is
 * missing or closed, runs the private constructor to open a connection and create the table. The
 * constructor, the table step and getConnection all share the static connection field.
 */
package tw.com.mivono.nga.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.log4j.Logger;

import tw.com.mivono.nga.Portal;

public class LogDatabase {

    public static String logDir = Portal.appDataPath + "/database/log";
    private static String jdbcUrl = "";
    private static String dbUser = "sa";
    /**
     * H2 with CIPHER splits this at the space: the part before it is the file-encryption password
     * and the rest is the user password.
     */
    private static String dbPassword = "FILE_PASSWORD USER_PASSWORD";
    private static Connection connection;
    private static Logger logger = Logger.getRootLogger();
    /**
     * Maps a day string to its open Connection.
     */
    private static HashMap connections = new HashMap();

    private LogDatabase(String day) {
        // H2 database driver
        try {
            Class.forName("org.h2.Driver");

            // Create database directory
            File f = new File(logDir);
            // The per-day folder is created only inside this branch, when logDir itself was just
            // created.
            if (!f.exists()) {
                f.mkdirs();
                f = new File(logDir, day);
                if (!f.exists()) {
                    f.mkdirs();
                    logger.info("LOG Folor:" + f.getAbsolutePath());
                }
            }

            // Open database connection
            jdbcUrl = "jdbc:h2:" + logDir + "/" + day + "/db;CIPHER=AES";
            // On failure nothing is put into the map, and the error is only logged.
            connection = DriverManager.getConnection(jdbcUrl, dbUser, dbPassword);
            connections.put(day, connection);
        } catch (Exception ex) {
            logger.warn("h2資料庫錯誤", ex);
        }
        // Runs on the static connection, which was just set for this day when the open succeeded.
        createBlockedLogTable();
    }

    private void createBlockedLogTable() {
        String sql = "CREATE TABLE IF NOT EXISTS blockedlog ("
                + "id INT PRIMARY KEY AUTO_INCREMENT,"
                + "datetime DATETIME not null,"
                + "url CLOB not null,"
                + "type VARCHAR(255),"
                + "blocked BOOLEAN not null"
                + ");";
        executeSql(sql);
    }

    private void executeSql(String sql) {
        PreparedStatement ps;
        try {
            ps = connection.prepareStatement(sql);
            int i = ps.executeUpdate();
            ps.close();
            // The update count decides which of the two info messages is logged.
            if (i > 0) {
                logger.info("建立成功");
            } else {
                logger.info("已經存在");
            }
        } catch (SQLException ex) {
            logger.warn("", ex);
        }
    }

    /**
     * If reopening fails, the map keeps its old value, so the result is null or the previously
     * closed connection.
     */
    public static Connection getConnection(String day) {
        connection = (Connection) connections.get(day);
        try {
            if (connection == null || connection.isClosed()) {
                new LogDatabase(day);
            }
        } catch (SQLException ex) {
            logger.warn("log db connect error", ex);
        }
        return (Connection) connections.get(day);
    }
}
