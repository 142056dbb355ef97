/*
 * Derives DES keys from one fixed key string in two ways: buildDesKey copies its bytes into a raw
 * key spec, and buildSecretKey passes them through a DES SecretKeyFactory. EncryptedFileIO uses
 * the first for its file ciphers and the second for Base64 string decryption.
 */
package tw.com.mivono.nga;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DesKeyProvider {
	
    private String keyMaterial = "KEY_PLACEHOLDER";

    public Key buildDesKey() {
        // Only the first 8 bytes of the material are used; shorter material leaves the remaining
        // key bytes zero.
        byte[] keyBytes = new byte[8];
        byte[] material = this.keyMaterial.getBytes();
        for (int i = 0; i < material.length; i++) {
            if (i >= keyBytes.length) {
                break;
            }
            keyBytes[i] = material[i];
        }
        return new SecretKeySpec(keyBytes, "DES");
    }

    public SecretKey buildSecretKey() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] material = this.keyMaterial.getBytes();
        // DESKeySpec reads the first 8 bytes and throws InvalidKeyException when fewer are
        // available. Unlike buildDesKey, this path fails on short material. getBytes uses the
        // platform default charset.
        DESKeySpec keySpec = new DESKeySpec(material);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        return keyFactory.generateSecret(keySpec);
    }
}
