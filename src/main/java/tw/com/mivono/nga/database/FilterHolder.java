package tw.com.mivono.nga.database;

/**
 * The single UrlBlockFilter is built when this class is first loaded, so its file loading and
 * possible database download run on the first getFilter call.
 */
public class FilterHolder {
  private static RequestFilter filter;
  static {
    filter = new UrlBlockFilter();
  }

  public static RequestFilter getFilter() {
    return filter;
  }
}
