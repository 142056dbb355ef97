package tw.com.mivono.nga.database.h2;

/**
 * One entry of the downloaded block database: a url prefix and its category code.
 */
public class BlacklistItem {
  private String url;
  private String code;

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }
}
