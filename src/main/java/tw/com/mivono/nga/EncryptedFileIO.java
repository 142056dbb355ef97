/*
 * Reads and writes DES-encrypted files and decrypts Base64-encoded DES strings. The constructor
 * builds one encrypt cipher and one decrypt cipher from DesKeyProvider.buildDesKey, and every file
 * method reuses those two instances. The save methods encrypt a whole string in a single doFinal
 * call, while countDecryptedChars and openDecryptingStream wrap the shared decrypt cipher in a
 * CipherInputStream. decryptBytes and decryptString instead create a fresh cipher per call from
 * buildSecretKey. Because the file ciphers are shared fields, concurrent use of one instance
 * shares their state.
 */
package tw.com.mivono.nga;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import java.util.Base64;

public class EncryptedFileIO {

	private DesKeyProvider keyProvider = new DesKeyProvider();
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    /**
     * Platform default encoding, used only by saveEncrypted; saveEncryptedUtf8 encodes as UTF-8
     * instead.
     */
    private String charsetName = System.getProperty("file.encoding");
    
	public EncryptedFileIO() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		this.encryptCipher = Cipher.getInstance("DES");
        this.decryptCipher = Cipher.getInstance("DES");
        this.encryptCipher.init(Cipher.ENCRYPT_MODE, this.keyProvider.buildDesKey());
        this.decryptCipher.init(Cipher.DECRYPT_MODE, this.keyProvider.buildDesKey());
	}
	
    /**
     * Sums the lengths of all decrypted lines, excluding line terminators, and adds lastline's
     * length once at end of file. For example, decrypted text "ab\ncd" with lastline "x" gives 2 +
     * 2 + 1 = 5. On a missing file or read error it logs the error and returns whatever was
     * counted so far.
     */
    public int countDecryptedChars(File file, String lastline) {
        String str = "";
        InputStream in = null;
        BufferedReader reader = null;
        int count = 0;
        try {
            in = new CipherInputStream(new FileInputStream(file), this.decryptCipher);
            reader = new BufferedReader(new InputStreamReader(in));
            while (true) {
                str = reader.readLine();
                if (str == null) {
                	count+=lastline.length();
                	break;
                }
                count+=str.length();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Portal.logger.info("找不到資料庫");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return count;
    }
	
	/**
	 * doFinal encrypts the whole string and resets the shared cipher, so the next call starts
	 * clean. Any existing file is overwritten.
	 */
	public void saveEncrypted(String str, File file) throws IOException, BadPaddingException, IllegalBlockSizeException {
        byte[] ciphertext = this.encryptCipher.doFinal(str.getBytes(this.charsetName));
        ByteBuffer src = ByteBuffer.wrap(ciphertext);
        OutputStream fileOutput = new FileOutputStream(file);
        WritableByteChannel target = Channels.newChannel(fileOutput);
        target.write(src);
        target.close();
        fileOutput.close();
    }
	
	/**
	 * Same as saveEncrypted, but the text is always encoded as UTF-8 and the bytes are written
	 * straight to the stream.
	 */
	public void saveEncryptedUtf8(String str, File file) throws IOException, BadPaddingException, IllegalBlockSizeException {
        byte[] myByte = str.getBytes("UTF8");
        byte[] ciphertext = this.encryptCipher.doFinal(myByte);
        OutputStream fo = new FileOutputStream(file);
        fo.write(ciphertext);
        fo.close();
    }

	/**
	 * The caller must close the returned stream. It uses the shared decrypt cipher, so only one
	 * such stream should be read at a time.
	 */
	public InputStream openDecryptingStream(File file) throws FileNotFoundException {
        return new CipherInputStream(new FileInputStream(file), this.decryptCipher);
    }

	/**
	 * Uses a new cipher keyed through buildSecretKey rather than the shared decrypt cipher, so it
	 * throws InvalidKeyException when the key material is shorter than 8 bytes.
	 */
	public byte[] decryptBytes(byte[] encryptedBytes) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecureRandom sr = new SecureRandom();
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, this.keyProvider.buildSecretKey(), sr);
        return cipher.doFinal(encryptedBytes);
	}

	public String decryptString(String encryptedData) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // decodeBase64 yields null for null or malformed input, and doFinal then throws
        // IllegalArgumentException.
        byte[] rawbytes = decodeBase64(encryptedData);
        byte[] btDesBytes = decryptBytes(rawbytes);
        // The decrypted bytes become text in the platform default charset.
        return new String(btDesBytes);
	}
	


/**
 * The MIME decoder skips line breaks and other characters outside the Base64 alphabet. Malformed
 * input such as bad padding is logged and yields null, and null input also returns null.
 */
public static byte[] decodeBase64(String base64) {
	byte[] raw = null;
	if(base64 == null) return null;
	try {
		raw = Base64.getMimeDecoder().decode(base64);
	} catch (IllegalArgumentException e) {
		e.printStackTrace();
	}
	return raw;
}

}
