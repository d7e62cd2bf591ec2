/*
 * Checks that SE's Base64 helpers give the same output for the same input, change the text, differ
 * between inputs and round-trip both ASCII and non-ASCII strings, and that the byte-level decrypt
 * reads only the requested slice of a longer buffer.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obvifen.sdk.common.utils.SE;

/** DBHelper finds accounts by the encrypted name, and AccountHelper decrypts a slice of a read buffer. */
@RunWith(RobolectricTestRunner.class)
public class SETest {

	@Test
	public void encryptIsDeterministicAndDecryptInvertsIt() {
		String enc = SE.DO_ENCRYPT_BASE64("player01");
		assertEquals(enc, SE.DO_ENCRYPT_BASE64("player01"));
		assertNotEquals("player01", enc);
		assertNotEquals(enc, SE.DO_ENCRYPT_BASE64("player02"));
		assertEquals("player01", SE.DO_DECRYPT_BASE64(enc));
		assertEquals("密码123", SE.DO_DECRYPT_BASE64(SE.DO_ENCRYPT_BASE64("密码123")));

		byte[] plain = "a||b".getBytes();
		byte[] enc2 = SE.getInstance().encrypt(plain);
		// Eight spare bytes follow the ciphertext; decrypt(buf, 0, enc2.length) must ignore them.
		byte[] buf = new byte[enc2.length + 8];
		System.arraycopy(enc2, 0, buf, 0, enc2.length);
		assertArrayEquals(plain, SE.getInstance().decrypt(buf, 0, enc2.length));
	}
}
