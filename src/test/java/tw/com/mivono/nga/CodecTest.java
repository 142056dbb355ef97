/*
 * Checks two decoders: Base64Codec.decodeShuffled, against text built by hand in the stored
 * layout, and EncryptedFileIO's file and string round trips.
 */
package tw.com.mivono.nga;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Base64;

import org.junit.Test;

import tw.com.mivono.nga.database.Base64Codec;

public class CodecTest {

	@Test
	public void decodesShuffledText() throws Exception {
		Base64.Encoder b64 = Base64.getEncoder();
		String inner = b64.encodeToString("secret-password".getBytes("UTF-8"));
		// the stored form moves the last ten characters to the front before encoding again
		String stored = b64.encodeToString((inner.substring(inner.length() - 10) + inner.substring(0, inner.length() - 10)).getBytes("UTF-8"));
		// Decoding has to undo both layers: strip the outer Base64, move the ten leading
		// characters back to the end, then decode the inner Base64.
		assertEquals("secret-password", new Base64Codec().decodeShuffled(stored));
		// under ten characters the text is reversed
		String shortStored = b64.encodeToString(new StringBuilder(b64.encodeToString("ab".getBytes())).reverse().toString().getBytes());
		// The inner text for "ab" is only four characters, fewer than ten, so this case reaches
		// the reversal branch.
		assertEquals("ab", new Base64Codec().decodeShuffled(shortStored));
	}

	@Test
	public void encryptedFileRoundTrip() throws Exception {
		File file = File.createTempFile("nga", ".enc");
		EncryptedFileIO io = new EncryptedFileIO();
		io.saveEncryptedUtf8("第一行\nsecond\n", file);
		// Reading line by line through the decrypting stream checks that line breaks and non-ASCII
		// UTF-8 text survive encryption.
		BufferedReader reader = new BufferedReader(new InputStreamReader(io.openDecryptingStream(file), "UTF-8"));
		assertEquals("第一行", reader.readLine());
		assertEquals("second", reader.readLine());
		reader.close();
		// decryptString must read the form TestSupport.encryptUrl produces, the same form
		// FilteringTest uses for the served block database.
		assertEquals("x.example", new EncryptedFileIO().decryptString(TestSupport.encryptUrl("x.example")));
	}
}
