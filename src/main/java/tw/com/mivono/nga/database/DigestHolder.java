package tw.com.mivono.nga.database;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class DigestHolder {
  private MessageDigest digest;

  public DigestHolder(String algorithm) {
    try {
      // If the algorithm is unavailable, digest stays null and the error is only printed.
      digest = MessageDigest.getInstance(algorithm);
    } catch (NoSuchAlgorithmException ex) {
      ex.printStackTrace();
    }
  }
}
