/*
 * Compares the provider's key generators, ciphers, MACs and digests with SunJCE, SUN and Bouncy
 * Castle. HSM keys hand out their raw bytes through getEncoded, and the reference providers run on
 * those same bytes. Helpers build the keys, feed input in 7-byte pieces, compute DESX by its
 * definition and give SunJCE AES results. Further tests cover re-initialization after failures,
 * output written into caller buffers, cipher streams and the translation of plain keys into HSM
 * keys.
 */
package br.com.teldalin.provider.netdfence;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.ixreza.Hsms;

class SymmetricProviderTest {
	/**
	 * 56 bytes, a multiple of 8 but not of 16. PKCS5 therefore adds a full 8-byte block for DES
	 * (64 bytes) and 8 bytes for AES (also 64).
	 */
	static final byte[] TEXT = "The quick brown fox jumps over the lazy dog, twice over!".getBytes();

	@BeforeAll
	static void setUp() throws Exception {
		Nd.setUp();
	}

	static SecretKey ndKey(String alg, int size) throws Exception {
		KeyGenerator g = KeyGenerator.getInstance(alg, "ND");
		// A size of 0 keeps the generator's default. The first test's table lists the default
		// lengths, e.g. DES 8, DESX 24, ARC4 16.
		if (size > 0)
			g.init(size);
		return g.generateKey();
	}

	/** Runs a cipher over the data in several update calls and a final one. */
	static byte[] pieces(Cipher c, byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 7-byte pieces never line up with an 8- or 16-byte block, which forces the cipher to
		// carry partial blocks. The null check is needed because Cipher.update returns null when
		// no block is complete yet.
		for (int i = 0; i < data.length; i += 7) {
			byte[] part = c.update(data, i, Math.min(7, data.length - i));
			if (part != null)
				out.write(part);
		}
		byte[] last = c.doFinal();
		if (last != null)
			out.write(last);
		return out.toByteArray();
	}

	@ParameterizedTest
	@CsvSource({ "AES,128,16", "AES,256,32", "DES,0,8", "DESede,192,24", "DESX,0,24", "ARC4,0,16", "HmacMD5,0,16",
			"HmacSHA1,0,20", "HmacSHA256,0,32", "HmacSHA384,0,48", "HmacSHA512,0,64" })
	void keyGeneratorsMakeHsmKeysThatExport(String alg, int size, int length) throws Exception {
		SecretKey k = ndKey(alg, size);
		assertTrue(k instanceof ND_SymKey);
		assertEquals(length, k.getEncoded().length);
	}

	@Test
	void keyGeneratorRefusesAnUnknownSize() throws Exception {
		assertThrows(InvalidParameterException.class, () -> KeyGenerator.getInstance("AES", "ND").init(100));
		assertThrows(InvalidParameterException.class, () -> KeyGenerator.getInstance("HmacSHA1", "ND").init(128));
	}

	@ParameterizedTest
	@CsvSource({ "AES,128,AES/CBC/PKCS5Padding", "AES,192,AES/ECB/PKCS5Padding", "AES,256,AES/CBC/NoPadding",
			"DES,0,DES/CBC/PKCS5Padding", "DES,0,DES/ECB/NoPadding", "DESede,128,DESede/CBC/PKCS5Padding",
			"DESede,192,DESede/ECB/PKCS5Padding" })
	void cipherMatchesSunJceOneShotAndInPieces(String alg, int size, String transformation) throws Exception {
		SecretKey k = ndKey(alg, size);
		// The IV is cut to the block size: all 16 characters for AES, "01234567" for the DES
		// family.
		int bs = alg.equals("AES") ? 16 : 8;
		byte[] iv = Arrays.copyOf("0123456789abcdef".getBytes(), bs);
		byte[] data = transformation.endsWith("NoPadding") ? Arrays.copyOf(TEXT, 48) : TEXT;
		boolean cbc = transformation.contains("CBC");
		Cipher sun = Cipher.getInstance(transformation, "SunJCE");
		String sunAlg = alg;
		byte[] raw = k.getEncoded();
		// A 16-byte two-key DESede key is widened to 24 bytes, and then its first 8 bytes are
		// copied into bytes 16 to 23, giving K1 K2 K1 for SunJCE. The second check reads the key
		// length again because raw is already 24 long.
		if (alg.equals("DESede") && raw.length == 16)
			raw = Arrays.copyOf(raw, 24);
		if (alg.equals("DESede") && k.getEncoded().length == 16)
			System.arraycopy(raw, 0, raw, 16, 8);
		SecretKeySpec plain = new SecretKeySpec(raw, sunAlg);
		// SunJCE refuses an IV in ECB mode, so it receives one only for CBC, while ND receives the
		// IV in both modes.
		if (cbc)
			sun.init(Cipher.ENCRYPT_MODE, plain, new IvParameterSpec(iv));
		else
			sun.init(Cipher.ENCRYPT_MODE, plain);
		byte[] expected = sun.doFinal(data);

		Cipher nd = Cipher.getInstance(transformation, "ND");
		nd.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
		assertArrayEquals(expected, nd.doFinal(data));
		// Re-initialized before each run so that every run starts again from the IV.
		nd.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
		assertArrayEquals(expected, pieces(nd, data));

		nd.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv));
		assertArrayEquals(data, nd.doFinal(expected));
		nd.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv));
		assertArrayEquals(data, pieces(nd, expected));
	}

	@Test
	void arc4MatchesSunJce() throws Exception {
		SecretKey k = ndKey("ARC4", 0);
		// SunJCE calls the cipher ARCFOUR, and ND is asked for RC4, which its alias maps to ARC4.
		Cipher sun = Cipher.getInstance("ARCFOUR", "SunJCE");
		sun.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k.getEncoded(), "ARCFOUR"));
		byte[] expected = sun.doFinal(TEXT);
		Cipher nd = Cipher.getInstance("RC4", "ND");
		nd.init(Cipher.ENCRYPT_MODE, k);
		assertArrayEquals(expected, pieces(nd, TEXT));
		nd.init(Cipher.DECRYPT_MODE, k);
		assertArrayEquals(TEXT, nd.doFinal(expected));
	}

	/** DESX by its definition: C = K2 xor DES_K(P xor K1), chained in CBC. */
	static byte[] desxCbc(byte[] key, byte[] iv, byte[] padded) throws Exception {
		Cipher des = Cipher.getInstance("DES/ECB/NoPadding", "SunJCE");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 8), "DES"));
		byte[] out = new byte[padded.length];
		byte[] chain = iv.clone();
		for (int i = 0; i < padded.length; i += 8) {
			byte[] b = new byte[8];
			for (int j = 0; j < 8; j++)
				b[j] = (byte) (padded[i + j] ^ chain[j] ^ key[8 + j]);
			b = des.doFinal(b);
			for (int j = 0; j < 8; j++)
				b[j] ^= key[16 + j];
			System.arraycopy(b, 0, out, i, 8);
			chain = b;
		}
		return out;
	}

	@Test
	void desxAndZeroPaddingFollowTheirDefinitions() throws Exception {
		byte[] iv = "ivivivIV".getBytes();
		SecretKey k = ndKey("DESX", 0);
		byte[] padded = Arrays.copyOf(TEXT, 64);
		// 64 - 56 = 8, so PKCS5 appends eight bytes of value 8.
		Arrays.fill(padded, TEXT.length, 64, (byte) (64 - TEXT.length));
		Cipher nd = Cipher.getInstance("DESX/CBC/PKCS5Padding", "ND");
		nd.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
		byte[] c = pieces(nd, TEXT);
		assertArrayEquals(desxCbc(k.getEncoded(), iv, padded), c);
		nd.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv));
		assertArrayEquals(TEXT, nd.doFinal(c));

		SecretKey aes = ndKey("AES", 128);
		Cipher zero = Cipher.getInstance("AES/ECB/ZeroPadding", "ND");
		zero.init(Cipher.ENCRYPT_MODE, aes);
		byte[] z = zero.doFinal(TEXT);
		Cipher sun = Cipher.getInstance("AES/ECB/NoPadding", "SunJCE");
		sun.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aes.getEncoded(), "AES"));
		// Zero padding is checked against SunJCE over TEXT extended with 8 zero bytes to 64.
		// Decryption gives back exactly TEXT because its last byte is not zero.
		assertArrayEquals(sun.doFinal(Arrays.copyOf(TEXT, 64)), z);
		zero.init(Cipher.DECRYPT_MODE, aes);
		assertArrayEquals(TEXT, zero.doFinal(z));
	}

	/** What SunJCE encrypts under the raw bytes of an HSM key, with the IV when one is given. */
	static byte[] sunAes(String transformation, SecretKey k, byte[] iv, byte[] data) throws Exception {
		Cipher sun = Cipher.getInstance(transformation, "SunJCE");
		if (iv == null)
			sun.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k.getEncoded(), "AES"));
		else
			sun.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k.getEncoded(), "AES"), new IvParameterSpec(iv));
		return sun.doFinal(data);
	}

	@Test
	void partialBlocksAndBadPaddingAreRefusedAndTheNextInitTakesItsOwnKey() throws Exception {
		SecretKey k = ndKey("AES", 128);
		SecretKey k2 = ndKey("AES", 128);
		byte[] iv = "0123456789abcdef".getBytes();
		Cipher nd = Cipher.getInstance("AES/CBC/NoPadding", "ND");
		nd.init(Cipher.ENCRYPT_MODE, k);
		// 21 bytes is not a multiple of 16, so NoPadding refuses it. The next init with k2 must
		// then encrypt under k2, not k.
		assertThrows(IllegalBlockSizeException.class, () -> nd.doFinal(new byte[21]));
		nd.init(Cipher.ENCRYPT_MODE, k2, new IvParameterSpec(iv));
		byte[] block = Arrays.copyOf(TEXT, 32);
		assertArrayEquals(sunAes("AES/CBC/NoPadding", k2, iv, block), nd.doFinal(block));

		Cipher raw = Cipher.getInstance("AES/ECB/NoPadding", "SunJCE");
		raw.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k.getEncoded(), "AES"));
		// 32 zero bytes decrypt to zeros, and a final byte of 0 is not valid PKCS5 padding.
		byte[] badlyPadded = raw.doFinal(new byte[32]);
		Cipher pkcs5 = Cipher.getInstance("AES/ECB/PKCS5Padding", "ND");
		pkcs5.init(Cipher.DECRYPT_MODE, k);
		assertThrows(BadPaddingException.class, () -> pkcs5.doFinal(badlyPadded));
		pkcs5.init(Cipher.DECRYPT_MODE, k2);
		assertArrayEquals(TEXT, pkcs5.doFinal(sunAes("AES/ECB/PKCS5Padding", k2, null, TEXT)));
	}

	@Test
	void anHsmKeyAfterAPlainKeyIsUsedItself() throws Exception {
		SecretKey k2 = ndKey("AES", 128);
		byte[] iv = "0123456789abcdef".getBytes();
		Cipher nd = Cipher.getInstance("AES/CBC/PKCS5Padding", "ND");
		SecretKeySpec plain = new SecretKeySpec(Arrays.copyOf(TEXT, 16), "AES");
		nd.init(Cipher.ENCRYPT_MODE, plain, new IvParameterSpec(iv));
		byte[] first = nd.doFinal(TEXT);
		assertArrayEquals(sunAes("AES/CBC/PKCS5Padding", plain, iv, TEXT), first);
		// doFinal resets the cipher to its IV, so a second call gives the same output. The init
		// that follows must switch from the plain key to the HSM key k2.
		assertArrayEquals(first, nd.doFinal(TEXT));
		nd.init(Cipher.ENCRYPT_MODE, k2, new IvParameterSpec(iv));
		assertArrayEquals(sunAes("AES/CBC/PKCS5Padding", k2, iv, TEXT), nd.doFinal(TEXT));
	}

	@Test
	void updatesIntoABufferCarryPartialBlocks() throws Exception {
		SecretKey k = ndKey("AES", 128);
		byte[] iv = "0123456789abcdef".getBytes();
		// 83 bytes pad to 96 (six AES blocks, 13 bytes of padding), which is why the buffer is 96
		// long.
		byte[] data = Arrays.copyOf(TEXT, 83);
		byte[] out = new byte[96];
		Cipher nd = Cipher.getInstance("AES/CBC/PKCS5Padding", "ND");
		nd.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
		int n = 0;
		for (int i = 0; i < data.length; i += 10)
			n += nd.update(data, i, Math.min(10, data.length - i), out, n);
		n += nd.doFinal(new byte[0], 0, 0, out, n);
		assertEquals(96, n);
		assertArrayEquals(sunAes("AES/CBC/PKCS5Padding", k, iv, data), out);
	}

	@Test
	void aFinalIntoABufferWithNoInputServesTheCipherStreams() throws Exception {
		SecretKey k = ndKey("AES", 128);
		byte[] iv = "0123456789abcdef".getBytes();
		byte[] data = new byte[1000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		Cipher nd = Cipher.getInstance("AES/CBC/PKCS5Padding", "ND");
		nd.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
		byte[] out = new byte[64];
		int n = nd.update(data, 0, 57, out, 0);
		// 57 bytes pad to 64, so the update and the empty-input final together must write 64
		// bytes.
		assertEquals(64, n + nd.doFinal(out, n));
		assertArrayEquals(sunAes("AES/CBC/PKCS5Padding", k, iv, Arrays.copyOf(data, 57)), out);

		byte[] expected = sunAes("AES/CBC/PKCS5Padding", k, iv, data);
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		nd.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
		// Closing the stream makes it call doFinal, which flushes the padded last block into sink.
		try (CipherOutputStream os = new CipherOutputStream(sink, nd)) {
			os.write(data);
		}
		assertArrayEquals(expected, sink.toByteArray());
		nd.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv));
		assertArrayEquals(data, new CipherInputStream(new ByteArrayInputStream(expected), nd).readAllBytes());
		nd.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv));
		// Under NoPadding, 32 zero bytes decrypt back to zeros. Their padding is invalid, and the
		// stream reports that as an IOException.
		byte[] badlyPadded = sunAes("AES/CBC/NoPadding", k, iv, new byte[32]);
		assertThrows(IOException.class,
				() -> new CipherInputStream(new ByteArrayInputStream(badlyPadded), nd).readAllBytes());
	}

	@ParameterizedTest
	@CsvSource({ "DES,8,DES/CBC/PKCS5Padding", "DESede,24,DESede/CBC/PKCS5Padding", "DESX,24,DESX/CBC/PKCS5Padding" })
	void plainKeysAreTranslatedIntoHsmKeys(String alg, int length, String transformation) throws Exception {
		// Cut to 8 or 24 bytes. An 8-byte IV serves all three algorithms because each has 8-byte
		// blocks.
		byte[] raw = Arrays.copyOf("an example key of 24 byte".getBytes(), length);
		byte[] iv = "12345678".getBytes();
		SecretKeySpec spec = new SecretKeySpec(raw, alg);
		Cipher nd = Cipher.getInstance(transformation, "ND");
		nd.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
		byte[] c = nd.doFinal(TEXT);
		// SunJCE offers no DESX, so the expected value comes from desxCbc with PKCS5 padding to
		// 64.
		if (alg.equals("DESX")) {
			byte[] padded = Arrays.copyOf(TEXT, 64);
			Arrays.fill(padded, TEXT.length, 64, (byte) (64 - TEXT.length));
			assertArrayEquals(desxCbc(raw, iv, padded), c);
		} else {
			Cipher sun = Cipher.getInstance(transformation, "SunJCE");
			sun.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
			assertArrayEquals(sun.doFinal(TEXT), c);
		}
		// Both factories turn the plain spec into an ND_SymKey holding the same raw bytes.
		Key translated = SecretKeyFactory.getInstance(alg, "ND").translateKey(spec);
		assertTrue(translated instanceof ND_SymKey);
		assertArrayEquals(raw, translated.getEncoded());
		assertTrue(java.security.KeyFactory.getInstance(alg, "ND").translateKey(spec) instanceof ND_SymKey);
		// One byte too long is refused both when a cipher is initialized and when a key is
		// translated.
		SecretKeySpec wrongLength = new SecretKeySpec(new byte[length + 1], alg);
		assertThrows(InvalidKeyException.class, () -> nd.init(Cipher.ENCRYPT_MODE, wrongLength));
		assertThrows(InvalidKeyException.class,
				() -> SecretKeyFactory.getInstance(alg, "ND").translateKey(wrongLength));
	}

	@ParameterizedTest
	@CsvSource({ "HmacMD5,16", "HmacSHA1,20", "HmacSHA256,32", "HmacSHA384,48", "HmacSHA512,64" })
	void hmacMatchesTheJdkWithHsmAndPlainKeys(String alg, int length) throws Exception {
		SecretKey k = ndKey(alg, 0);
		Mac jdk = Mac.getInstance(alg, "SunJCE");
		jdk.init(new SecretKeySpec(k.getEncoded(), alg));
		byte[] expected = jdk.doFinal(TEXT);
		Mac nd = Mac.getInstance(alg, "ND");
		nd.init(k);
		// Initializing twice with the same key must leave the count from Hsms.handles unchanged.
		int handles = Hsms.handles();
		nd.init(k);
		assertEquals(handles, Hsms.handles());
		nd.update(TEXT, 0, 10);
		nd.update(TEXT, 10, TEXT.length - 10);
		assertArrayEquals(expected, nd.doFinal());
		// doFinal resets the MAC, so a later one-shot call over TEXT gives the same value as the
		// split updates.
		assertArrayEquals(expected, nd.doFinal(TEXT));

		// A plain key as long as the digest output must give the same MAC as the JDK does.
		SecretKeySpec plain = new SecretKeySpec(Arrays.copyOf(TEXT, length), alg);
		nd.init(plain);
		jdk.init(plain);
		assertArrayEquals(jdk.doFinal(TEXT), nd.doFinal(TEXT));
	}

	@Test
	void cmacMatchesBouncyCastleAndRefusesOtherKeyFamilies() throws Exception {
		for (String[] c : new String[][] { { "AESCMAC", "AES" }, { "DESedeCMAC", "DESede" } }) {
			// AES keys of 256 bits and DESede keys of 192 bits are compared with Bouncy Castle's
			// CMAC over the same raw bytes.
			SecretKey k = ndKey(c[1], c[1].equals("AES") ? 256 : 192);
			Mac bc = Mac.getInstance(c[0], Nd.BC);
			bc.init(new SecretKeySpec(k.getEncoded(), c[1]));
			Mac nd = Mac.getInstance(c[0], "ND");
			nd.init(k);
			assertArrayEquals(bc.doFinal(TEXT), nd.doFinal(TEXT));
		}
		SecretKey des = ndKey("DESede", 192);
		// A DESede key for an AES CMAC, or an HmacSHA1 key for HmacSHA256, is refused at init.
		assertThrows(InvalidKeyException.class, () -> Mac.getInstance("AESCMAC", "ND").init(des));
		assertThrows(InvalidKeyException.class, () -> Mac.getInstance("HmacSHA256", "ND").init(ndKey("HmacSHA1", 0)));
	}

	@Test
	void digestsMatchTheSunProvider() throws Exception {
		// Each digest is compared byte for byte with the SUN provider over the same TEXT.
		for (String alg : new String[] { "MD5", "SHA-1", "SHA-256", "SHA-384", "SHA-512" })
			assertArrayEquals(MessageDigest.getInstance(alg, "SUN").digest(TEXT),
					MessageDigest.getInstance(alg, "ND").digest(TEXT), alg);
	}
}
