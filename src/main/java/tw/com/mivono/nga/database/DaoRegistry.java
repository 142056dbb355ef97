package tw.com.mivono.nga.database;

import java.sql.Connection;
import java.util.HashMap;

import org.apache.log4j.Logger;

import tw.com.mivono.nga.Portal;
import tw.com.mivono.nga.database.dao.BlockedLogDao;
import tw.com.mivono.nga.database.dao.BreakDao;
import tw.com.mivono.nga.database.dao.ForbidDao;

public class DaoRegistry {
  private Logger log = Portal.logger;
  private Connection connection;

  private HashMap daos;

  /**
   * connection stays null if the database could not be opened; the warning is only logged.
   */
  public DaoRegistry() {
    try {
      connection = H2Database.getConnection();
    } catch (Exception e1) {
      log.warn("初始DB錯誤", e1);
    }
  }

  public HashMap getDaos() {
    return daos;
  }

  public void registerDaos() {
    if (daos == null) {
      daos = new HashMap();
    }

    BlockedLogDao blockedLogDao = new BlockedLogDao();
    BreakDao breakDao = new BreakDao(connection);
    ForbidDao forbidDao  = new ForbidDao(connection);

    register(blockedLogDao);
    register(breakDao);
    register(forbidDao);
  }

  /**
   * Needs registerDaos to have created the map first. Keyed by the entity's class name, so a
   * second DAO for the same entity class replaces the first.
   */
  public void register(Dao dao) {
    Entity entity = dao.getEntity();
    if (entity == null) {
      throw new NullPointerException("未設定Dao所對應Entity");
    }
    daos.put(entity.getClass().getName(), dao);
  }
}
