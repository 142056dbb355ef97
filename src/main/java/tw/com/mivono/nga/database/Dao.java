package tw.com.mivono.nga.database;

import org.apache.log4j.Logger;

public interface Dao {
  /**
   * Interface fields are implicitly static final, so every DAO shares the root logger.
   */
  public static Logger log = Logger.getRootLogger();

  public Entity getEntity();
}
