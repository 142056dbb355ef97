package tw.com.mivono.nga.database;

/**
 * Contract for filtering a request from its raw header bytes and building the redirect sent back
 * for a blocked one.
 */
public interface RequestFilter {
  public boolean isBlocked(byte[] request);
  /**
   * Only meaningful after isBlocked returned true for the same request.
   */
  public String getRedirectResponse();
}
