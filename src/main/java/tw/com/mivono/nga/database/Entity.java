package tw.com.mivono.nga.database;

/**
 * DaoRegistry keys each DAO by the class name of the entity it returns.
 */
public interface Entity {
  public Object[] getValues();
}
