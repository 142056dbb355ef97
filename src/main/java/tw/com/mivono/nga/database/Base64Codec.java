package tw.com.mivono.nga.database;

import java.io.IOException;

import java.util.Base64;

public class Base64Codec {

  /**
   * Decodes as UTF-8; on a decoding error the result is "".
   */
  public String decodeBase64(String encode) {
    String out = "";
    try {
      byte[] bytes = Base64.getMimeDecoder().decode(encode);
      out = new String(bytes, "UTF-8");
    } catch (IOException | IllegalArgumentException e) {
      e.printStackTrace();
    }
    return out;
  }

  public String decodeShuffled(String encode) {

    String decode = decodeBase64(encode);

    String reversed = "";

    // 以10個字元為單位搬移前後段, 不足10個字元時整串反轉
    int x = decode.length() / 10;
    if (x > 0) {
      int start = decode.length() - ((x - 1) * 10 + decode.length() % 10);
      reversed = decode.substring(start, decode.length()) + decode.substring(0, start);
    } else {
      reversed = new StringBuilder(decode).reverse().toString();
    }

    return decodeBase64(reversed);
  }
}
