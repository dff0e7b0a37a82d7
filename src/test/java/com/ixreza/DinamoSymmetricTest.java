/*
 * Compares symmetric work in the HSM with the JDK: keys are created, exported, imported and
 * deleted, data is encrypted and decrypted, and hashes and MACs are computed both ways. Exported
 * key bytes feed JDK ciphers and MACs, so every HSM result has an independent one to match. Two
 * checks compare Hsms.handles() before and after, requiring that the operations leave that count
 * unchanged.
 */
package com.ixreza;

import static org.junit.jupiter.api.Assertions.*;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import br.com.teldalin.TacException;

class DinamoSymmetricTest {
	static final byte[] TEXT = "Some data for the HSM to work on, of any length.".getBytes();

	@Test
	void keysAreCreatedListedReadExportedImportedAndDeleted() throws Exception {
		Dinamo d = Hsms.newUser(Hsms.unique("keys"), "password1");
		d.createKey("aes", 9, true);
		d.createKey("locked", 7, false);
		// A user with just these two keys lists them in this order.
		assertEquals(Arrays.asList("aes", "locked"), Arrays.asList(d.listObjects()));
		assertEquals(9, d.getAlgId(d.getUserKey("aes")));
		// getUserKeyOffline also reaches the key created without export, and its id is the one
		// given at creation.
		assertEquals(7, d.getAlgId(d.getUserKeyOffline("locked", 0, true, false)));
		// Format 4 exports the raw key, 32 bytes for the key made with id 9.
		assertEquals(32, d.exportKey("aes", 4).length);
		assertEquals(5012, assertThrows(TacException.class, () -> d.exportKey("locked", 4)).getErrorNumber());

		// createKeyMaterial returns the requested 16 bytes, then imported as a key.
		byte[] raw = d.createKeyMaterial(16);
		assertEquals(16, raw.length);
		d.importKey("imported", 4, 7, raw, true);
		assertArrayEquals(raw, d.exportKey("imported", 4));
		// Importing under a name already in use is refused with 5022.
		assertEquals(5022, assertThrows(TacException.class, () -> d.importKey("imported", 4, 7, raw, true)).getErrorNumber());

		// deleteKey then throws 5004 for the gone key, while deleteKeyIfExists returns quietly for
		// the same name.
		d.deleteKey("imported");
		assertEquals(5004, assertThrows(TacException.class, () -> d.deleteKey("imported")).getErrorNumber());
		d.deleteKeyIfExists("imported");
		assertEquals(5004, assertThrows(TacException.class, () -> d.getUserKey("imported")).getErrorNumber());
		// The 35-character name exceeds 32 characters and is refused with 5023.
		assertEquals(5023, assertThrows(TacException.class,
				() -> d.createKey("a-name-longer-than-thirty-two-chars", 7)).getErrorNumber());
	}

	@Test
	void encryptAndDecryptWithDefaultsAndWithGivenSettings() throws Exception {
		Dinamo d = Hsms.newUser(Hsms.unique("enc"), "password1");
		d.createKey("k", 7, true);
		SecretKeySpec key = new SecretKeySpec(d.exportKey("k", 4), "AES");
		// The count is taken after setup, so the check at the end covers only the encrypt and
		// decrypt calls.
		int handles = Hsms.handles();

		// The two-argument encrypt matches AES/CBC with PKCS#5 padding and an IV of 16 zero bytes.
		byte[] c = d.encrypt("k", TEXT);
		Cipher sun = Cipher.getInstance("AES/CBC/PKCS5Padding");
		sun.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[16]));
		assertArrayEquals(sun.doFinal(TEXT), c);
		assertArrayEquals(TEXT, d.decrypt("k", c));

		byte[] iv = "0123456789abcdef".getBytes();
		// ECB without padding needs whole blocks, so the text is cut to 32 bytes, two AES blocks;
		// the IV is passed but ECB does not use it.
		byte[] block = Arrays.copyOf(TEXT, 32);
		// The last two arguments pick mode and padding: 0 and 1 match ECB without padding, 1 and 2
		// match CBC with PKCS#5 padding and the given IV.
		byte[] ecb = d.encrypt("k", block, iv, 0, 1);
		sun = Cipher.getInstance("AES/ECB/NoPadding");
		sun.init(Cipher.ENCRYPT_MODE, key);
		assertArrayEquals(sun.doFinal(block), ecb);
		assertArrayEquals(block, d.decrypt("k", ecb, iv, 0, 1));

		byte[] cbc = d.encrypt("k", TEXT, iv, 1, 2);
		sun = Cipher.getInstance("AES/CBC/PKCS5Padding");
		sun.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		assertArrayEquals(sun.doFinal(TEXT), cbc);
		assertArrayEquals(TEXT, d.decrypt("k", cbc, iv, 1, 2));
		// Mode 0 with padding 2 on a 20-byte input is refused with 1011 both ways.
		assertEquals(1011, assertThrows(TacException.class, () -> d.encrypt("k", Arrays.copyOf(TEXT, 20), iv, 0, 2)).getErrorNumber());
		assertEquals(1011, assertThrows(TacException.class, () -> d.decrypt("k", Arrays.copyOf(TEXT, 20), iv, 0, 2)).getErrorNumber());
		assertEquals(handles, Hsms.handles());
	}

	@Test
	void hashesAndMacsEqualTheJdk() throws Exception {
		Dinamo d = Hsms.newUser(Hsms.unique("hash"), "password1");
		// Hash id 4 equals SHA-256 here.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(TEXT), d.generateHash(4, TEXT));
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		// Hash id 3 gives 36 bytes: the 16-byte MD5 digest followed by the 20-byte SHA-1 digest.
		byte[] both = new byte[36];
		System.arraycopy(md5.digest(TEXT), 0, both, 0, 16);
		System.arraycopy(sha1.digest(TEXT), 0, both, 16, 20);
		assertArrayEquals(both, d.generateHash(3, TEXT));

		// initHash, updateHash and endHash run in this order; splitting the input at byte 10 gives
		// the same result as hashing it whole, and id 6 equals SHA-512.
		d.initHash(6);
		d.updateHash(Arrays.copyOf(TEXT, 10));
		d.updateHash(Arrays.copyOfRange(TEXT, 10, TEXT.length));
		assertArrayEquals(MessageDigest.getInstance("SHA-512").digest(TEXT), d.endHash());

		d.createKey("hmac", 94, true);
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(d.exportKey("hmac", 4), "HmacSHA256"));
		byte[] expected = mac.doFinal(TEXT);
		int handles = Hsms.handles();
		// The one-call MAC and the init, update, end sequence with id 94 must both equal
		// HMAC-SHA256 under the key's exported bytes.
		assertArrayEquals(expected, d.generateMAC(94, "hmac", TEXT));
		d.initMAC(94, "hmac");
		d.updateMAC(Arrays.copyOf(TEXT, 5));
		d.updateMAC(Arrays.copyOfRange(TEXT, 5, TEXT.length));
		assertArrayEquals(expected, d.endMAC());
		assertEquals(handles, Hsms.handles());
		// An unknown hash id is refused with 1017.
		assertEquals(1017, assertThrows(TacException.class, () -> d.generateHash(42, TEXT)).getErrorNumber());
	}
}
